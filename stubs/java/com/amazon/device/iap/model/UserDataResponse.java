// Stand-in for Amazon IAP's UserDataResponse.
package com.amazon.device.iap.model;

public class UserDataResponse {
    /**
     * Only SUCCESSFUL exists here; Amazon's enum also has FAILED and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL }

    private final RequestStatus mStatus;
    private final UserData mUserData;

    public UserDataResponse(RequestStatus status, UserData userData) {
        mStatus = status;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }
}
