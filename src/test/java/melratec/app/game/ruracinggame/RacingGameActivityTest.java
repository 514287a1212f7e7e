/*
 * Robolectric tests of the game activity, built through its concrete subclass. They check the
 * order in which lifecycle callbacks reach registered listeners, the immersive flags after resume,
 * the home intent on an unclaimed back press and on minimise, the chaining of the
 * uncaught-exception handler, which URI the store entry opens, and TV and Amazon device detection.
 * listener() records callbacks into a shared log, installAppFor makes a VIEW URI resolvable so the
 * activity sees an app for it, and opened reads the last intent started through the application.
 */
package melratec.app.game.ruracinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melratec.app.game.rushrally2.RushRally2Activity;
import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuCoreHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RacingGameActivityTest {
    /**
     * Package id embedded in each store URI the tests expect.
     */
    static final String PKG = "melratec.app.game.rushrally2";

    /** Logs each callback as name + event; consumes the back press when asked to. */
    static RuActivityListener listener(final String name, final StringBuilder log, final boolean consumeBack) {
        // Each callback appends its name and event and a space; the result callback also adds the
        // request code, for example "A:result7 ".
        return new RuActivityListener() {
            public boolean onActivityBackPressed() { log.append(name).append(":back "); return consumeBack; }
            public void onActivitySaveInstanceState(Bundle outState) { log.append(name).append(":save "); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) { log.append(name).append(":result" + requestCode + " "); return false; }
            public void onActivityStart() { log.append(name).append(":start "); }
            public void onActivityResume() { log.append(name).append(":resume "); }
            public void onActivityPause() { log.append(name).append(":pause "); }
            public void onActivityStop() { log.append(name).append(":stop "); }
            public void onActivityDestroy() { log.append(name).append(":destroy "); }
        };
    }

    @Test
    public void everyCallbackReachesTheListenersInOrder() {
        // Only create has run, and the list holds the four built-in services in registration
        // order.
        ActivityController<RushRally2Activity> game = Robolectric.buildActivity(RushRally2Activity.class).create();
        RacingGameActivity activity = game.get();
        assertEquals("RuGooglePlay SocialService GamePurchases RuChartBoost ",
                activity.m_activityListeners.stream().map(l -> l.getClass().getSimpleName() + " ").reduce("", String::concat));
        StringBuilder log = new StringBuilder();
        // The test listeners go after the built-ins; the log still reaches B, so the activity
        // passes over the null entry.
        activity.m_activityListeners.add(listener("A", log, false));
        activity.m_activityListeners.add(null);
        activity.m_activityListeners.add(listener("B", log, true));

        // After resume the decor view must carry all three immersive flags; only those bits are
        // compared.
        game.start().resume();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        // Null data is passed on, and both listeners see request code 7.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // A returns false and B returns true, yet both are logged; because B claims the press, no
        // home intent starts, as checked below.
        activity.onBackPressed();
        game.pause().saveInstanceState(new Bundle()).stop().destroy();
        // Each event reaches A before B, from start through destroy.
        assertEquals("A:start B:start A:resume B:resume A:result7 B:result7 A:back B:back A:pause B:pause "
                + "A:save B:save A:stop B:stop A:destroy B:destroy ", log.toString());
        assertTrue(activity.m_activityListeners.isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnclaimedBackPressAndMinimiseGoHome() {
        // setup runs create through resume; with only the built-in listeners, nobody claims the
        // back press.
        RushRally2Activity activity = Robolectric.buildActivity(RushRally2Activity.class).setup().get();
        activity.onBackPressed();
        // An unclaimed back press starts the home screen instead of finishing the activity.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // SetMinimised starts from the application context, so its home intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(RacingGameActivity.SetMinimised(activity.getApplication()));
        home = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && (home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anUncaughtExceptionGoesOnToThePreviousHandler() {
        // The test's handler is installed before the activity is created, and the previous one is
        // restored in finally so other tests keep theirs.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
        try {
            Robolectric.buildActivity(RushRally2Activity.class).create();
            RuntimeException crash = new RuntimeException("crash");
            // After create the default handler is the activity's; the test's handler must receive
            // exactly the crash it was given.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList(crash), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    static String opened(Context context) {
        // Starts go through the application context, so the intent is read there.
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity().getDataString();
    }

    static void installAppFor(Context context, String uri) {
        // Adds a resolve entry so the package manager reports an app for exactly this VIEW URI.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
    }

    @Test
    public void theStoreEntryOpensInTheStoreAppElseOnTheWeb() {
        RushRally2Activity activity = Robolectric.buildActivity(RushRally2Activity.class).setup().get();
        // Starting an unresolvable intent now fails, so only URIs registered with installAppFor
        // can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        installAppFor(activity, "http://play.google.com/store/apps/details?id=" + PKG);
        installAppFor(activity, "http://www.amazon.com/gp/mas/dl/android?p=" + PKG);
        // With the Play web link and the Amazon web link both resolvable, the Play web link is
        // chosen.
        assertTrue(RacingGameActivity.StartRateUs(activity));
        assertEquals("http://play.google.com/store/apps/details?id=" + PKG, opened(activity));

        // Once a market: URI resolves, it is preferred over the web link.
        installAppFor(activity, "market://details?id=" + PKG);
        RacingGameActivity.StartRateUs(activity);
        assertEquals("market://details?id=" + PKG, opened(activity));

        // The live Amazon store opens its web link while no amzn: URI resolves; sandbox mode is
        // restored right after the call.
        PurchasingService.IS_SANDBOX_MODE = false;
        assertTrue(activity.GetIsAmazonLiveStore());
        RacingGameActivity.OpenAppStoreEntry(activity, PKG);
        PurchasingService.IS_SANDBOX_MODE = true;
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PKG, opened(activity));

        // With the Amazon manufacturer and a resolvable amzn: URI, the app link wins.
        ShadowBuild.setManufacturer("Amazon");
        installAppFor(activity, "amzn://apps/android?p=" + PKG);
        assertTrue(RacingGameActivity.OpenAppStoreEntry(activity, PKG));
        assertEquals("amzn://apps/android?p=" + PKG, opened(activity));
    }

    @Test
    public void recognisesTelevisionsAndAmazonDevices() {
        Context context = Robolectric.buildActivity(RushRally2Activity.class).create().get();
        // A fresh context is neither a TV nor an Amazon device.
        assertFalse(RuCoreHelpers.GetIsAndroidTV(context) || RuCoreHelpers.GetIsAmazonModel(context));
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(RuCoreHelpers.GetIsAndroidTV(context));

        // This installer package marks the device as Amazon; with a null context the result
        // follows the manufacturer, false at first and true once it is set to Amazon.
        context.getPackageManager().setInstallerPackageName(PKG, "com.android.venezia");
        assertTrue(RuCoreHelpers.GetIsAmazonModel(context));
        assertTrue(RuCoreHelpers.GetIsAmazonModel(null) == false);
        ShadowBuild.setManufacturer("Amazon");
        assertTrue(RuCoreHelpers.GetIsAmazonModel(null));
    }
}
