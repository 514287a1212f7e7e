// Stand-in for Play Games' Participant: one player's place in a room.
package com.google.android.gms.games.multiplayer;

/**
 * A plain class here, while Play Games' Participant is an interface.
 */
public class Participant {
    private final String mParticipantId;
    private final String mDisplayName;
    private final String mPlayerId;

    public Participant(String participantId, String displayName, String playerId) {
        mParticipantId = participantId;
        mDisplayName = displayName;
        mPlayerId = playerId;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
