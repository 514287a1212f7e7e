/*
 * Ties the Chartboost ad SDK to the host activity's lifecycle through RuActivityListener, and
 * offers static helpers to check, cache and show a rewarded video at location "Achievements" and
 * an interstitial at "Default". The constructor starts the SDK, turns on logging, installs the
 * delegate, sets impressions to use activities, and then forwards onCreate; the host forwards
 * later lifecycle events. The delegate mostly logs, approves every display and request, and
 * reports a completed rewarded video to native code through onCompletedVideo.
 */
package melratec.rusdk.ruchartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import melratec.rusdk.rucore.RuActivityListener;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class RuChartBoost implements RuActivityListener {
    private static final String TAG = "RuChartBoost";
    /**
     * This activity is passed to every Chartboost lifecycle call.
     */
    private Activity m_activity;
    /**
     * Gates DebugOutput. The constructor always sets it to true through EnableDebugLog.
     */
    private boolean m_bDebugLog = false;

    public RuChartBoost(Activity activity, String a_appId, String a_appSignature) {
        m_activity = activity;

        // The listener interface has no create callback, so the constructor forwards onCreate
        // itself, after startup, the delegate and the settings are in place.
        Chartboost.startWithAppId(m_activity, a_appId, a_appSignature);

        // Turns on both the SDK's own logging at level ALL and this class's log lines.
        EnableDebugLog(true);

        Chartboost.setDelegate(delegate);

        Chartboost.setImpressionsUseActivities(true);

        Chartboost.onCreate(m_activity);
    }

    private void DebugOutput(String a_val) {
        if (m_bDebugLog) {
            Log.i(TAG, a_val);
        }
    }

    /**
     * Each callback logs its location and writes null as "null". Every should* method returns
     * true, so no request or display is ever refused.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            DebugOutput("DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
        }

        @Override
        public void didCacheMoreApps(String location) {
            DebugOutput("DID CACHE MORE APPS: " + (location == null ? "null" : location));
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            DebugOutput(String.format("DID CACHE REWARDED VIDEO: '%s'", location == null ? "null" : location));
        }

        @Override
        public void didClickInterstitial(String location) {
            DebugOutput("DID CLICK INTERSTITIAL: " + (location == null ? "null" : location));
        }

        @Override
        public void didClickMoreApps(String location) {
            DebugOutput("DID CLICK MORE APPS: " + (location == null ? "null" : location));
        }

        @Override
        public void didClickRewardedVideo(String location) {
            DebugOutput(String.format("DID CLICK REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didCloseInterstitial(String location) {
            DebugOutput("DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
        }

        @Override
        public void didCloseMoreApps(String location) {
            DebugOutput("DID CLOSE MORE APPS: " + (location == null ? "null" : location));
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            DebugOutput(String.format("DID CLOSE REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount is only logged. Native code is notified with no arguments.
            DebugOutput(String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location == null ? "null" : location, reward));
            onCompletedVideo();
        }

        @Override
        public void didDismissInterstitial(String location) {
            DebugOutput("DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
        }

        @Override
        public void didDismissMoreApps(String location) {
            DebugOutput("DID DISMISS MORE APPS " + (location == null ? "null" : location));
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            DebugOutput(String.format("DID DISMISS REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didDisplayInterstitial(String location) {
            DebugOutput("DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
        }

        @Override
        public void didDisplayMoreApps(String location) {
            DebugOutput("DID DISPLAY MORE APPS: " + (location == null ? "null" : location));
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            DebugOutput(String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            // Calls error.name(), so the SDK is relied on to pass a non-null error.
            DebugOutput("DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location)
                    + " Error: " + error.name());
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            DebugOutput("DID FAIL TO LOAD MOREAPPS "
                    + (location == null ? "null" : location)
                    + " Error: " + error.name());
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            DebugOutput(String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location == null ? "null" : location, error.name()));
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            DebugOutput("DID FAILED TO RECORD CLICK " + (location == null ? "null" : location) + ", error: " + error.name());
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            DebugOutput("SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            DebugOutput("SHOULD DISPLAY MORE APPS: " + (location == null ? "null" : location));
            return true;
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            DebugOutput(String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            DebugOutput("SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps(String location) {
            DebugOutput("SHOULD REQUEST MORE APPS: " + (location == null ? "null" : location));
            return true;
        }

        @Override
        public void willDisplayVideo(String location) {
            DebugOutput(String.format("WILL DISPLAY VIDEO '%s", location));
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    // Activity Listener...
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
       // Returns false because this class handles no activity results.
       return false;
    }

    @Override
    public void onActivityStart() {
        Chartboost.onStart(m_activity);
    }

    @Override
    public void onActivityPause() {
        Chartboost.onPause(m_activity);
    }

    @Override
    public void onActivityResume() {
        Chartboost.onResume(m_activity);
    }

    @Override
    public void onActivityStop() {
        Chartboost.onStop(m_activity);
    }

    /**
     * Nothing is saved here.
     */
    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void onActivityDestroy() {
    }

    @Override
    public boolean onActivityBackPressed() {
        // true when Chartboost dismissed an impression
        return Chartboost.onBackPressed();
    }

    /**
     * Location names are fixed: "Achievements" for rewarded video and "Default" for interstitials.
     * The context parameter is unused here.
     */
    public static boolean GetHasVideo(Context context) {
        return Chartboost.hasRewardedVideo("Achievements");
    }

    public static void ShowVideo(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.showRewardedVideo("Achievements");
            }
        });
    }

    public static void PreloadVideo(Context context) {
        Chartboost.cacheRewardedVideo("Achievements");
    }

    /**
     * Caches an interstitial at "Default"; GetHasBanner and ShowBanner use the same location.
     */
    public static void PreloadBanner(Context context) {
        Chartboost.cacheInterstitial("Default");
    }

    public static boolean GetHasBanner(Context context) {
        return Chartboost.hasInterstitial("Default");
    }

    public static void ShowBanner(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.showInterstitial("Default");
            }
        });
    }

    /**
     * Implemented in the native library. The delegate calls it when a rewarded video completes.
     */
    public static native void onCompletedVideo();

    /**
     * Sets both the SDK logging level and the flag that gates DebugOutput.
     */
    public void EnableDebugLog(boolean a_enable) {
        if (a_enable)
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        else
            Chartboost.setLoggingLevel(CBLogging.Level.NONE);

        m_bDebugLog = a_enable;
    }
}
