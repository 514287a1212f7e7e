// Stand-in for Play Games' Invitation: an invitation to a real-time room, as the inbox and the
// connection hint hand it over.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class built from an id and an inviter, whereas Play Games' Invitation is an interface.
 */
public class Invitation implements Parcelable {
    private final String mInvitationId;
    private final Participant mInviter;

    public Invitation(String invitationId, Participant inviter) {
        mInvitationId = invitationId;
        mInviter = inviter;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public Participant getInviter() {
        return mInviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mInvitationId);
        out.writeString(mInviter.getParticipantId());
        out.writeString(mInviter.getDisplayName());
        out.writeString(mInviter.getPlayerId());
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            String id = in.readString();
            return new Invitation(id, new Participant(in.readString(), in.readString(), in.readString()));
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
