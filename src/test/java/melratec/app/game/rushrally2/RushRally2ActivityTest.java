/*
 * A Robolectric test builds the game activity, checks what it registered on start, then runs it
 * through to destroy and checks which lifecycle calls reached the static Chartboost list.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.game.plugin.protocol;

import engine.EngineRecorder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.banner_2;
import utils.gamebox.req.ProtocolBase;

@RunWith(RobolectricTestRunner.class)
public class RushRally2ActivityTest {
    @Test
    public void theGameStartsAndRunsItsWholeLifecycle() {
        // Both recorders are static and keep entries from earlier runs in the same JVM, so they
        // are emptied before the activity is built.
        EngineRecorder.clear();
        Chartboost.lifecycle.clear();
        ActivityController<RushRally2Activity> game = Robolectric.buildActivity(RushRally2Activity.class).create().start();
        // Idling the main looper runs the work the activity posted during create and start, so the
        // checks below can see it.
        shadowOf(Looper.getMainLooper()).idle();
        RushRally2Activity activity = game.get();

        assertTrue(banner_2.shownOn.contains(activity) && protocol.registeredWith.contains(activity));
        // The activity must be the newest entry in the request list, not merely somewhere in it.
        assertEquals(activity, ProtocolBase.requestsFrom.get(ProtocolBase.requestsFrom.size() - 1));
        // no sign-in attempt on start: the engine hears that the player is signed out
        assertEquals("RuGooglePlay.onSignOutResult", EngineRecorder.calls().get(0).name);

        game.resume().pause().stop().destroy();
        // Destroy adds no entry, so after the full run the list holds exactly the five earlier
        // callbacks in order.
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop"), Chartboost.lifecycle);
        assertTrue(activity.isDestroyed());
    }
}
