// The README's start command: launches RushRally2Activity on the Robolectric device through create,
// start, resume, a back press, pause, stop and destroy, and prints what the engine stand-in heard.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import melratec.app.game.rushrally2.RushRally2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchGame {
    private static void step(String name, Runnable action) {
        System.out.println("host: " + name);
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launch() {
        final ActivityController<RushRally2Activity> game = Robolectric.buildActivity(RushRally2Activity.class);
        step("create", () -> game.create());
        step("start", () -> game.start());
        step("resume", () -> game.resume().visible());
        step("back press", () -> game.get().onBackPressed());
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        System.out.println("host: started " + next);
        step("pause", () -> game.pause());
        step("stop", () -> game.stop());
        step("destroy", () -> game.destroy());
    }
}
