// Stand-in for Google+ (not served on Maven Central; a sign-in service is not rebuilt): the signed-in
// player as a Person, and the people a run put in visiblePeople.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class Plus {
    public static final String API = "Plus.API";

    public static class PeopleApi {
        public static final List<Person> visiblePeople = new ArrayList<Person>();

        /** The signed-in player, or null while the client is not connected. */
        public static Person getCurrentPerson(GoogleApiClient apiClient) {
            if (!apiClient.isConnected())
                return null;
            return new Person(GoogleApiClient.playerId, GoogleApiClient.playerName, GoogleApiClient.playerImageUrl);
        }

        public static PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient apiClient, String pageToken) {
            Status status = new Status(apiClient.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
            return new PendingResult<People.LoadPeopleResult>(
                    new People.LoadPeopleResult(status, new PersonBuffer(new ArrayList<Person>(visiblePeople))));
        }
    }
}
