// Stand-in for Amazon IAP's Product.
package com.amazon.device.iap.model;

/**
 * Amazon's Product also carries a description, a product type and an icon URL; this stub keeps
 * only the SKU, title and price.
 */
public class Product {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public Product(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
