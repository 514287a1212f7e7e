// Stand-in for Play Games' RealTimeMessage.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Lacks isReliable and the Parcelable support of the real class.
 */
public class RealTimeMessage {
    private final String mSenderParticipantId;
    private final byte[] mMessageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        mSenderParticipantId = senderParticipantId;
        mMessageData = messageData;
    }

    public String getSenderParticipantId() {
        return mSenderParticipantId;
    }

    public byte[] getMessageData() {
        return mMessageData;
    }
}
