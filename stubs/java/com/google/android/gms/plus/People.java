// Stand-in for Google+'s People results.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class People {
    /**
     * Has no getNextPageToken, unlike the real result.
     */
    public static class LoadPeopleResult {
        private final Status mStatus;
        private final PersonBuffer mPersonBuffer;

        public LoadPeopleResult(Status status, PersonBuffer personBuffer) {
            mStatus = status;
            mPersonBuffer = personBuffer;
        }

        public Status getStatus() {
            return mStatus;
        }

        public PersonBuffer getPersonBuffer() {
            return mPersonBuffer;
        }
    }
}
