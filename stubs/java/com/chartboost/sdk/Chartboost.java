// Stand-in for the Chartboost SDK and its ad server (an ad service is not rebuilt). It caches,
// displays and dismisses impressions by location and tells the delegate each step on the main
// looper. A rewarded video plays for VIDEO_MILLIS and then completes with REWARD; a back press
// dismisses whatever shows. It keeps what it showed (shown) and the lifecycle calls it got.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Chartboost {
    public static final long VIDEO_MILLIS = 15000;
    public static final int REWARD = 1;

    public static final List<String> shown = new ArrayList<String>();
    public static final List<String> lifecycle = new ArrayList<String>();

    private static final Handler ms_handler = new Handler(Looper.getMainLooper());
    private static final Set<String> ms_cachedVideos = new HashSet<String>();
    private static final Set<String> ms_cachedInterstitials = new HashSet<String>();
    private static ChartboostDelegate ms_delegate;
    private static String ms_showingVideo;
    private static String ms_showingInterstitial;
    private static Runnable ms_videoEnd;

    /**
     * Ignores the activity, app id and signature and starts nothing, whereas the real SDK begins
     * its session with them.
     */
    public static void startWithAppId(Activity activity, String id, String signature) {
    }

    /**
     * Only stored: every cache, show and back press below calls the delegate without a null check,
     * whereas the real SDK treats the delegate as optional, so one must be set first.
     */
    public static void setDelegate(ChartboostDelegate delegate) {
        ms_delegate = delegate;
    }

    /**
     * A no-op here, as is setLoggingLevel; the real calls change how impressions are shown and how
     * much is logged.
     */
    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void onCreate(Activity activity) { lifecycle.add("create"); }
    public static void onStart(Activity activity) { lifecycle.add("start"); }
    public static void onResume(Activity activity) { lifecycle.add("resume"); }
    public static void onPause(Activity activity) { lifecycle.add("pause"); }
    public static void onStop(Activity activity) { lifecycle.add("stop"); }

    /**
     * Always succeeds one main-looper turn later, whereas the real SDK fetches an ad and may
     * report didFailToLoadRewardedVideo instead.
     */
    public static void cacheRewardedVideo(final String location) {
        ms_handler.post(new Runnable() {
            public void run() {
                ms_cachedVideos.add(location);
                ms_delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return ms_cachedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!ms_cachedVideos.contains(location)) {
            ms_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (ms_delegate.shouldDisplayRewardedVideo(location)) {
            ms_cachedVideos.remove(location);
            ms_showingVideo = location;
            shown.add("video:" + location);
            ms_delegate.willDisplayVideo(location);
            ms_delegate.didDisplayRewardedVideo(location);
            ms_videoEnd = new Runnable() {
                public void run() {
                    ms_showingVideo = null;
                    ms_delegate.didCompleteRewardedVideo(location, REWARD);
                    ms_delegate.didCloseRewardedVideo(location);
                    ms_delegate.didDismissRewardedVideo(location);
                }
            };
            ms_handler.postDelayed(ms_videoEnd, VIDEO_MILLIS);
        }
    }

    public static void cacheInterstitial(final String location) {
        ms_handler.post(new Runnable() {
            public void run() {
                if (ms_delegate.shouldRequestInterstitial(location)) {
                    ms_cachedInterstitials.add(location);
                    ms_delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return ms_cachedInterstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!ms_cachedInterstitials.contains(location)) {
            ms_delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (ms_delegate.shouldDisplayInterstitial(location)) {
            ms_cachedInterstitials.remove(location);
            ms_showingInterstitial = location;
            shown.add("interstitial:" + location);
            ms_delegate.didDisplayInterstitial(location);
        }
    }

    /** Dismisses the impression that shows, if any: true when one was dismissed. */
    public static boolean onBackPressed() {
        if (ms_showingVideo != null) {
            String location = ms_showingVideo;
            ms_showingVideo = null;
            ms_handler.removeCallbacks(ms_videoEnd);
            ms_delegate.didDismissRewardedVideo(location);
            return true;
        }
        if (ms_showingInterstitial != null) {
            String location = ms_showingInterstitial;
            ms_showingInterstitial = null;
            ms_delegate.didDismissInterstitial(location);
            return true;
        }
        return false;
    }
}
