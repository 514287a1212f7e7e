// Stand-in for Amazon IAP's PurchaseResponse.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    /**
     * Lacks Amazon's INVALID_SKU and NOT_SUPPORTED statuses.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final RequestStatus mStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestStatus status, Receipt receipt) {
        mStatus = status;
        mReceipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
