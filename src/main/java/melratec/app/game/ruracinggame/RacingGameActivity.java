/*
 * A NativeActivity host that passes its lifecycle callbacks to a list of RuActivityListener
 * objects, keeps the system bars hidden, and offers static helpers that send the user to the home
 * screen or to a store page. onCreate installs a crash-logging handler, then registers the Google
 * Play client and the social service as listeners; subclasses add more listeners after calling
 * super.onCreate. Each lifecycle override except onBackPressed calls super first, then forwards to
 * every non-null listener in registration order. OpenAppStoreEntry chooses the Amazon or Google
 * Play store, tries the store app first, and falls back to the web page.
 */
package melratec.app.game.ruracinggame;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuCoreHelpers;
import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.ruinapppurchases.GamePurchases;
import melratec.rusdk.rusocial.SocialService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RacingGameActivity extends NativeActivity {

    /**
     * Holds listeners in registration order, so the Google Play client is called first, then the
     * social service, then whatever a subclass adds. Null entries are skipped in every loop. The
     * list is protected so subclasses can append to it, and onDestroy clears it.
     */
    protected List<RuActivityListener> m_activityListeners = new ArrayList<RuActivityListener>();

    /**
     * The "RuApp_" prefix groups these log records under a shared name.
     */
    private static final Logger LOGGER = Logger.getLogger("RuApp_" + RacingGameActivity.class.getName());

    @Override
    public void onBackPressed() {
        // Listeners are asked in order, and the first one that returns true ends the loop, so
        // later listeners never see that press. If no listener claims it, super.onBackPressed is
        // not called: the user is sent to the home screen and the activity is not finished.
        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                // a listener that handled the back press stops further handling
                if (listener.onActivityBackPressed()) {
                    return;
                }
            }
        }

        // Make new Launcher Intent
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);

        startActivity(startMain);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first, so the framework has written its own state before listeners add their
        // entries to outState.
        super.onSaveInstanceState(outState);

        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivitySaveInstanceState(outState);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its requestCode, so each listener must filter for its
        // own requests. Any boolean a listener returns is ignored here.
        super.onActivityResult(requestCode, resultCode, data);

        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    ;

    @Override
    public void onStart() {
        super.onStart();
        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityResume();
            }
        }

        // The bar mode is chosen by API level. Levels 11 to 13 only dim the bars (low profile),
        // levels 14 to 18 also hide the status bar, and level 19 and up use sticky immersive mode.
        // Below 11 nothing changes. The flags are applied again on every resume.
        int sdk = android.os.Build.VERSION.SDK_INT;

        if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB && sdk < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;

            decorView.setSystemUiVisibility(uiOptions);

        } else if (sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdk < android.os.Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);

        } else if (sdk >= android.os.Build.VERSION_CODES.KITKAT) {
            setImmersiveSticky();
        }
    }

    ;

    @Override
    public void onPause() {
        super.onPause();

        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityPause();
            }
        }
    }

    ;

    @Override
    public void onStop() {
        super.onStop();
        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityStop();
            }
        }
    }

    ;

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (RuActivityListener listener : m_activityListeners) {
            if (null != listener) {
                listener.onActivityDestroy();
            }
        }

        // The list is cleared only after every listener has seen the destroy callback, so later
        // loops in this instance reach no one.
        m_activityListeners.clear();
    }

    ;

    /**
     * The LAYOUT_* flags let content draw under the bars so the layout does not jump when they
     * hide. HIDE_NAVIGATION and FULLSCREEN hide the bars, and IMMERSIVE_STICKY lets a swipe show
     * them briefly before they hide again.
     */
    void setImmersiveSticky() {
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * NEW_TASK is set because the context might not be an Activity. Returns true on every path.
     */
    static public boolean SetMinimised(Context context) {
        Intent back = new Intent(Intent.ACTION_MAIN);
        back.addCategory(Intent.CATEGORY_HOME);
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(back);
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static public boolean OpenAppStoreEntry(Context context, String appPackage) {
        // Returns true on every path, including early exits after a failure, so the caller cannot
        // tell whether a page opened. If the model check throws, the method returns before any
        // intent is started.
        boolean isAmazonModel = false;

        try {
            isAmazonModel = RuCoreHelpers.GetIsAmazonModel(context);
        } catch (Exception e) {
            return true;
        }

        // This second check asks the purchase backend. Class.cast throws when the context is not a
        // RacingGameActivity; that is caught and the store stays Google Play.
        if (!isAmazonModel) {
            try {
                RacingGameActivity racingGameActivity = RacingGameActivity.class.cast(context);
                if (null != racingGameActivity) {
                    isAmazonModel = racingGameActivity.GetIsAmazonLiveStore();
                }
            } catch (Exception e) {
            }
        }

        Intent marketIntent = null;
        try {
            marketIntent = new Intent(Intent.ACTION_VIEW);
        } catch (Exception e) {
            return true;
        }
        boolean opened = false;

        if (isAmazonModel) {
            try {
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackage));
                context.startActivity(marketIntent);
                opened = true;
            } catch (ActivityNotFoundException e0) {
                opened = false;
            } catch (Exception e) {
                return true;
            }
        } else {
            try {
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                context.startActivity(marketIntent);
                opened = true;
            } catch (ActivityNotFoundException e0) {
                opened = false;
            } catch (Exception e) {
                return true;
            }
        }

        if (opened) {
            return true;
        }

        // no store app available, fall back to the web page
        if (isAmazonModel) {
            // A failure to open the web page is swallowed, and the result is still true.
            try {

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackage)));
            } catch (Exception e) {
            }
        } else {
            try {

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
            } catch (Exception e) {
            }
        }
        return true;

    }

    /**
     * Opens the store entry for this app's own package. Any exception is swallowed, and the result
     * is always true.
     */
    static public boolean StartRateUs(Context context) {

        try {
            String myAppPackageName = context.getPackageName();
            OpenAppStoreEntry(context, myAppPackageName);
        } catch (Exception e) {
        }

        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean GetIsAmazonLiveStore() {
        // Get() is called twice, and the result is false whenever it returns null.
        return (null != GamePurchases.Get()) ? GamePurchases.Get().GetIsAmazonLiveStore() : false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate so that failures during native setup are logged too. Each
        // uncaught exception is logged, then handed on to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new java.lang.Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                // The stack trace is printed into a StringWriter so it can be logged as one
                // string.
                ex.printStackTrace(printWriter);
                String stacktrace = result.toString();

                LOGGER.info("UncaughtException() " + ex.getMessage());
                LOGGER.info("UncaughtExceptionStack() " + stacktrace);
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, ex);
            }
        });

        super.onCreate(savedInstanceState);
        // Created only after super.onCreate. Registering these two here fixes them ahead of any
        // listener a subclass adds.
        RuGooglePlay googlePlayClient = new RuGooglePlay(this);
        SocialService.getInstance().create(this.getApplicationContext(), this);


        m_activityListeners.add(googlePlayClient);
        m_activityListeners.add(SocialService.getInstance());

        // From API 19 on, immersive mode is applied at once and again on every system UI
        // visibility change, so the bars hide again each time they are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveSticky();
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            setImmersiveSticky();
                        }
                    });
        }


    }
    ///////////////////////////////////////////////////////////////////////////////////////////
}
