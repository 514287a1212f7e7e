/*
 * Robolectric tests for how RuInputGamepad finds game pads among the devices InputManager reports,
 * claims them for player slots and reports their axes and ranges. Devices are added to and removed
 * from Robolectric's ShadowInputManager, and results are read back through the ids and arrays the
 * class returns, with -1 or null for what it doesn't have.
 */
package melratec.rusdk.ruinput;

import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.MotionEvent.AXIS_RTRIGGER;
import static android.view.MotionEvent.AXIS_X;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import melratec.app.game.rushrally2.RushRally2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class RuInputGamepadTest {
    /**
     * The activity supplies a context whose InputManager shadow the tests fill with devices.
     */
    private static ShadowInputManager host() {
        return shadowOf(Robolectric.buildActivity(RushRally2Activity.class).create().get().getSystemService(InputManager.class));
    }

    /**
     * Builds a device with the given sources, an X axis ranged -1 to 1 on axisSource, and a right
     * trigger ranged 0 to 255 on the joystick source.
     */
    private static InputDevice pad(int id, int sources, int axisSource) {
        return new InputDevice.Builder().setId(id).setSources(sources)
                .addMotionRange(AXIS_X, axisSource, -1, 1, 0, 0, 0)
                .addMotionRange(AXIS_RTRIGGER, SOURCE_JOYSTICK, 0, 255, 0, 0, 0).build();
    }

    @Test
    public void theGameClaimsAnAttachedPadAndReadsItsAxes() {
        host().addInputDevice(pad(7, SOURCE_JOYSTICK | SOURCE_GAMEPAD, SOURCE_JOYSTICK));
        RuInputGamepad pads = new RuInputGamepad();
        // Both axes are on the joystick source here, so both appear, in range order with their
        // minimums and maximums.
        assertEquals(1, pads.UpdateGamepadsAvailable());
        assertEquals(7, pads.AssignUnusedDevice(0));
        assertArrayEquals(new int[] {AXIS_X, AXIS_RTRIGGER}, pads.GetAxisIndices(7));
        assertArrayEquals(new float[] {-1, 0}, pads.GetAxisMins(7), 0);
        assertArrayEquals(new float[] {1, 255}, pads.GetAxisMaxes(7), 0);
    }

    @Test
    public void padsWithJoystickAxesComeFirstAndClaimsOutliveUpdates() {
        ShadowInputManager host = host();
        // Device 1 is a joystick with no axes, 2 has only the gamepad source, and 3 is a joystick
        // whose X axis belongs to the touchpad; the count of 2 leaves device 2 out.
        host.addInputDevice(new InputDevice.Builder().setId(1).setSources(SOURCE_JOYSTICK).build());
        host.addInputDevice(pad(2, SOURCE_GAMEPAD, SOURCE_JOYSTICK));
        host.addInputDevice(pad(3, SOURCE_JOYSTICK, InputDevice.SOURCE_TOUCHPAD));
        RuInputGamepad pads = new RuInputGamepad();
        assertEquals(2, pads.UpdateGamepadsAvailable());
        // Device 3, which has a joystick axis, is assigned before device 1, which has none; with
        // both claimed, slot 2 gets -1.
        assertEquals(3, pads.AssignUnusedDevice(0));
        assertEquals(1, pads.AssignUnusedDevice(1));
        assertEquals(-1, pads.AssignUnusedDevice(2));
        // Only device 3's trigger is on the joystick source, so its X axis is left out.
        assertArrayEquals(new int[] {AXIS_RTRIGGER}, pads.GetAxisIndices(3));
        // Device 2 was never taken, so it has no axes, ranges or existence for the class.
        assertNull(pads.GetAxisIndices(2));
        assertNull(pads.GetAxisMins(2));
        assertNull(pads.GetAxisMaxes(2));
        assertFalse(pads.GetDeviceExists(2));

        host.removeInputDevice(3);
        host.addInputDevice(pad(4, SOURCE_JOYSTICK, SOURCE_JOYSTICK));
        // Claims survive the update: the removed device 3 no longer exists, device 1 keeps its
        // claim, and the new device 4 is free for slot 2.
        assertEquals(1, pads.UpdateGamepadsAvailable());
        assertFalse(pads.GetDeviceExists(3));
        assertTrue(pads.GetDeviceExists(1));
        assertEquals(4, pads.AssignUnusedDevice(2));
    }
}
