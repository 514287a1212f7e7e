/*
 * Robolectric tests for the Chartboost calls the game makes: preloading and showing a video or an
 * interstitial, the completion report the engine gets once the video's playing time has passed on
 * the main looper, and how back presses are routed while an ad shows. Each test starts from a
 * set-up activity with the engine recorder and the shown list emptied, so its assertions see only
 * its own calls.
 */
package melratec.rusdk.ruchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import engine.EngineRecorder;

import java.time.Duration;
import java.util.Arrays;

import melratec.app.game.rushrally2.RushRally2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuChartBoostTest {
    RushRally2Activity activity;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void watchVideoToTheEnd() {
        // Advances the main looper's clock by VIDEO_MILLIS so that tasks delayed until the video
        // ends, such as the completion report, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Chartboost.VIDEO_MILLIS));
    }

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(RushRally2Activity.class).setup().get();
        idle();
        // Emptied after idling so that engine calls made during startup are not counted by the
        // tests.
        EngineRecorder.clear();
        Chartboost.shown.clear();
    }

    @Test
    public void aPreloadedVideoShowsAndItsCompletionReachesTheGame() {
        assertFalse(RuChartBoost.GetHasVideo(activity));
        RuChartBoost.PreloadVideo(activity);
        idle();
        assertTrue(RuChartBoost.GetHasVideo(activity));
        RuChartBoost.ShowVideo(activity);
        idle();
        assertEquals(Arrays.asList("video:Achievements"), Chartboost.shown);
        assertNull(EngineRecorder.last("RuChartBoost.onCompletedVideo"));
        // The completion reaches the engine only after the full video time has passed, and the
        // video is then used up, so GetHasVideo turns false again.
        watchVideoToTheEnd();
        assertNotNull(EngineRecorder.last("RuChartBoost.onCompletedVideo"));
        assertFalse(RuChartBoost.GetHasVideo(activity));
    }

    @Test
    public void aBackPressDismissesWhatShowsElseTheGameGoesHome() {
        RuChartBoost.PreloadBanner(activity);
        idle();
        assertTrue(RuChartBoost.GetHasBanner(activity));
        RuChartBoost.ShowBanner(activity);
        idle();
        assertEquals(Arrays.asList("interstitial:Default"), Chartboost.shown);
        // While an ad is showing, back dismisses it and starts no activity.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        RuChartBoost.PreloadVideo(activity);
        idle();
        RuChartBoost.ShowVideo(activity);
        idle();
        // Back during the video closes it early, so even after the full playing time no completion
        // is reported.
        activity.onBackPressed();
        watchVideoToTheEnd();
        assertNull(EngineRecorder.last("RuChartBoost.onCompletedVideo"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With nothing showing, back falls through to starting the home-screen intent.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
