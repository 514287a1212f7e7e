// Stand-in for Amazon IAP's PurchasingService and the Appstore behind it (the served SDK 3.0.x has
// no IS_SANDBOX_MODE). It answers unpaid, on the main looper: every purchase fails, and it knows
// only the products and receipts a test's own call put in products and receipts.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingService {
    /** The stand-in is no live store: it runs as Amazon's sandbox. */
    public static boolean IS_SANDBOX_MODE = true;
    public static final Map<String, Product> products = new LinkedHashMap<String, Product>();
    public static final List<Receipt> receipts = new ArrayList<Receipt>();
    public static final List<String> purchaseAttempts = new ArrayList<String>();

    private static PurchasingListener ms_listener;

    /**
     * Only stores the listener and ignores the context, which Amazon's service uses to set up its
     * connection to the Appstore.
     */
    public static void registerListener(Context context, PurchasingListener listener) {
        ms_listener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Always answers SUCCESSFUL with one fixed user id and marketplace, whereas Amazon's service
     * reports the signed-in Appstore user.
     */
    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                ms_listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
                        new UserData("local-user", "local")));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (products.containsKey(sku))
                found.put(sku, products.get(sku));
            else
                unavailable.add(sku);
        }
        post(new Runnable() {
            public void run() {
                ms_listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        purchaseAttempts.add(sku);
        post(new Runnable() {
            public void run() {
                ms_listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
        return id;
    }

    /**
     * Ignores reset and always reports hasMore as false, sending every stored receipt in one
     * answer; Amazon's service pages its answers and uses reset to restart from the beginning.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> owned = new ArrayList<Receipt>(receipts);
        post(new Runnable() {
            public void run() {
                ms_listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, owned, false));
            }
        });
        return id;
    }
}
