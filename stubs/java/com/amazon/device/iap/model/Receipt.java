// Stand-in for Amazon IAP's Receipt.
package com.amazon.device.iap.model;

/**
 * Amazon's Receipt also carries a receipt id, a product type and purchase and cancel dates; this
 * stub keeps only the SKU and a canceled flag.
 */
public class Receipt {
    private final String mSku;
    private final boolean mCanceled;

    public Receipt(String sku, boolean canceled) {
        mSku = sku;
        mCanceled = canceled;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
