/*
 * Robolectric tests for in-app purchases, where GamePurchases works with a Play billing service
 * bound through the package manager and with an Amazon PurchasingService filled from static lists.
 * A test creates the game with or without a billing service and may then swap in an IabHelper
 * built on an RSA public key made by the test, so signatures from sign() verify. Each check
 * compares the engine calls GamePurchases made, flattened by heard() into one string in call
 * order. heard() also empties the recorder, so each call to it returns only what arrived since the
 * one before.
 */
package melratec.rusdk.ruinapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.android.vending.billing.PlayBillingService;

import engine.EngineRecorder;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import melratec.app.game.rushrally2.RushRally2Activity;
import melratec.rusdk.ruinapppurchases.iaputil.IabHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamePurchasesTest {
    static final String CAR = "{\"productId\":\"car\"}";
    /**
     * One RSA pair for the class: its private half signs purchase data, and its public half,
     * Base64-encoded, becomes the IabHelper key in useOwnKey.
     */
    static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns Base64, the form put in
     * INAPP_DATA_SIGNATURE.
     */
    static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** The game, created; a given billing service answers the bind intent, the host's part. */
    static ActivityController<RushRally2Activity> create(PlayBillingService service) {
        PurchasingService.products.clear();
        PurchasingService.receipts.clear();
        PurchasingService.purchaseAttempts.clear();
        // Without a service nothing answers IabHelper's bind intent; with one, the package manager
        // resolves that intent to the vending package and binding it hands back the given service.
        if (service != null) {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.VENDING_PACKAGE);
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = IabHelper.VENDING_PACKAGE;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(IabHelper.VENDING_PACKAGE, "B"), service);
        }
        ActivityController<RushRally2Activity> game = Robolectric.buildActivity(RushRally2Activity.class).create();
        // Drains the looper and drops what the engine heard during create, so a test's first
        // heard() starts empty.
        heard();
        return game;
    }

    static void useOwnKey(GamePurchases gp) {
        // Swaps in a helper that checks purchases against this test's public key; its setup must
        // report success.
        gp.m_Helper = new IabHelper(gp.m_act, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        gp.m_Helper.startSetup(result -> assertTrue(result.isSuccess()));
        heard();
    }

    /** What the engine heard from GamePurchases since the last look. */
    static String heard() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder s = new StringBuilder();
        for (EngineRecorder.Call c : EngineRecorder.calls()) {
            if (c.name.startsWith("GamePurchases."))
                s.append(c.name.substring(14)).append(Arrays.toString(c.args));
        }
        EngineRecorder.clear();
        return s.toString();
    }

    @Test
    public void setupNeedsTheBillingServiceAndPurchasesAreRefusedUnpaid() {
        create(null);
        assertFalse(GamePurchases.Get().m_bSetup);
        // Without setup the purchase is refused at once, reported as false with an empty product.
        GamePurchases.Get().AttemptPurchase("car");
        assertEquals("onInAppPurchaseResult[false, ]", heard());

        create(new PlayBillingService());
        assertTrue(GamePurchases.Get().m_bSetup);
        // With setup done the purchase still reports false here, and the attempt also reaches
        // PurchasingService as car.
        GamePurchases.Get().AttemptPurchase("car");
        assertEquals("onInAppPurchaseResult[false, ]", heard());
        assertEquals(Arrays.asList("car"), PurchasingService.purchaseAttempts);
    }

    @Test
    public void onlyAPurchaseResultSignedWithTheKeyIsAPurchase() throws Exception {
        RushRally2Activity game = create(new PlayBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = new Bundle();
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        }).get();
        useOwnKey(GamePurchases.Get());
        // Rows of result code, signature and expected engine arguments: only RESULT_OK with a
        // signature over exactly CAR is a purchase; a signature over CAR plus a space fails to
        // verify, and a cancel fails whatever the signature.
        Object[][] results = {{Activity.RESULT_OK, sign(CAR), "true, car"}, {Activity.RESULT_OK, sign(CAR + " "), "false, "},
                {Activity.RESULT_CANCELED, sign(CAR), "false, "}};
        for (Object[] r : results) {
            GamePurchases.Get().AttemptPurchase("car");
            int request = shadowOf(game).getLastIntentSenderRequest().requestCode;
            Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", CAR).putExtra("INAPP_DATA_SIGNATURE", (String) r[1]);
            // A result for any other request code is ignored, so the engine hears nothing.
            shadowOf(game).callOnActivityResult(request + 1, Activity.RESULT_OK, data);
            assertEquals("", heard());
            shadowOf(game).callOnActivityResult(request, (Integer) r[0], data);
            assertEquals("onInAppPurchaseResult[" + r[2] + "]", heard());
        }
    }

    @Test
    public void refreshReportsEachStoresProductsAndWhatIsOwned() throws Exception {
        PlayBillingService play = new PlayBillingService();
        play.addProduct("car", "Car", "$1");
        play.addProduct("bike", "Bike", "$2");
        play.addOwnedPurchase(CAR, sign(CAR));
        // The bike purchase carries the signature made over car's data, so it can't verify against
        // bike's.
        play.addOwnedPurchase("{\"productId\":\"bike\"}", sign(CAR));
        ActivityController<RushRally2Activity> game = create(play);
        // The CR LF in this price reaches the engine as two spaces, giving "1.99  €".
        PurchasingService.products.put("car", new Product("car", "Car", "1.99\r\n€"));
        PurchasingService.receipts.addAll(Arrays.asList(new Receipt("car", false), new Receipt("bike", true)));
        GamePurchases gp = GamePurchases.Get();
        gp.m_skusToFind.addAll(Arrays.asList("car", "bike"));
        game.start().resume();
        // On resume only car, the one product PurchasingService holds, is reported, with its title
        // and cleaned price.
        assertEquals("onInAppPurchaseUpdateInventoryItemLeavePurchase[car, Car, 1.99  €]", heard());

        // Amazon's part: every sought SKU is first reported not owned, then each receipt in order
        // with its flag inverted (car false → true, bike true → false), closed by FinishInventory.
        String amazon = "onInAppPurchaseUpdate[false, car]onInAppPurchaseUpdate[false, bike]"
                + "onInAppPurchaseUpdate[true, car]onInAppPurchaseUpdate[false, bike]onInAppPurchaseFinishInventory[]";
        gp.AttemptRefreshPurchaseList();
        // With the helper made at create, neither owned Play purchase counts as owned.
        assertEquals(amazon + "onInAppPurchaseUpdateInventoryItem[car, Car, $1, false]"
                + "onInAppPurchaseUpdateInventoryItem[bike, Bike, $2, false]onInAppPurchaseFinishInventory[]", heard());
        useOwnKey(gp);
        gp.AttemptRefreshPurchaseList();
        // With the test key, car's signature verifies and car shows owned, while bike's signature
        // is over other data and bike stays not owned.
        assertEquals(amazon + "onInAppPurchaseUpdateInventoryItem[car, Car, $1, true]"
                + "onInAppPurchaseUpdateInventoryItem[bike, Bike, $2, false]onInAppPurchaseFinishInventory[]", heard());
    }
}
