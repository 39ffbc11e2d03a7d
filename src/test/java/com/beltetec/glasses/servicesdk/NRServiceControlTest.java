/*
 * Tests NRServiceControl with one AIR device attached and GlassesInitSetting initialised. Setup
 * sets a licence string, starts the SDK, and records start results and error codes in lists. The
 * tests check three things. With the licence refused, the start fails and every setter and getter
 * refuses with fixed values. A control given no licence also fails to start. With the started flag
 * forced by reflection, each setting written to the glasses reads back, until stopSdk.
 */
package com.beltetec.glasses.servicesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltetec.GlassesRig;
import com.beltetec.glasses.servicesdk.type.Glasses2D3D;
import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NRServiceControlTest {

    private final GlassesRig rig = new GlassesRig();
    private final List<Boolean> started = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private NRServiceControl control;

    /**
     * The start runs entirely in setup, so the device and GlassesInitSetting have to be ready
     * before the control is built; the tests only inspect what the start left behind.
     */
    @Before
    public void startWithThePlaceholderLicence() {
        rig.attach(GlassesRig.device(GlassesRig.XREAL, GlassesRig.AIR), true);
        GlassesInitSetting.getInstance().init(rig.app);
        control = new NRServiceControl(rig.app, null);
        control.addISDKErrorCode(errors::add);
        control.setLicense("YOUR_XREAL_SDK_LICENSE_KEY");
        control.startSdk(started::add);
    }

    @Test
    public void theLicenceIsRefusedSoTheStartFailsAndEveryCallRefuses() {
        assertEquals(List.of(false), started);
        // The refused licence reports a single error code, 3, alongside the single false start
        // result.
        assertEquals(List.of(3), errors);
        assertFalse(control.isStartSdk());

        assertFalse(control.set2D3D(Glasses2D3D.DEFAULT_3D_1080_60_HZ));
        // Refused getters return sentinels instead of throwing: -1 for numbers, an empty ID, an
        // empty mode list and four -1 entries for the LED mode.
        assertEquals(-1, control.get2D3D());
        assertFalse(control.setBrightness(3));
        assertEquals(-1, control.getBrightness());
        assertFalse(control.setDisplayState(1));
        assertFalse(control.setSleepTime(5));
        assertEquals(-1, control.getSleepTime());
        assertEquals("", control.getGlassesID());
        assertEquals(List.of(), control.getSupportedDisplayMode());
        assertArrayEquals(new int[]{-1, -1, -1, -1}, control.getLedRgbMode());
    }

    @Test
    public void withoutALicenceTheStartFailsAsWell() {
        // The list still holds setup's false, so this second control's failed start makes it two.
        NRServiceControl unlicensed = new NRServiceControl(rig.app, null);
        unlicensed.startSdk(started::add);
        assertEquals(List.of(false, false), started);
    }

    /**
     * Begins behind the licence check: no key passes it, so the test itself puts the control in
     * the started state that only an accepted licence gives.
     */
    @Test
    public void behindTheStartWhatIsSetIsReadBackFromTheGlasses() {
        // Sets the private isStartSdk field directly; without it the same calls refuse, as the
        // first test shows.
        ReflectionHelpers.setField(control, "isStartSdk", true);

        assertTrue(control.set2D3D(Glasses2D3D.DEFAULT_3D_1080_60_HZ));
        assertEquals(Glasses2D3D.DEFAULT_3D_1080_60_HZ, control.get2D3D());
        assertTrue(control.setBrightness(6));
        assertEquals(6, control.getBrightness());
        assertTrue(control.setDisplayState(0));
        assertTrue(control.setSleepTime(5));
        assertEquals(5, control.getSleepTime());
        assertTrue(control.setLedRgbMode(new int[]{200, 0, 255, 1}));
        assertArrayEquals(new int[]{200, 0, 255, 1}, control.getLedRgbMode());
        // An entry of 256 is refused, while 255 was accepted in the mode above.
        assertFalse(control.setLedRgbMode(new int[]{256, 0, 0, 0}));
        // For the attached AIR device the supported display modes read back as 2, 3 and 4.
        assertEquals(List.of(2, 3, 4), control.getSupportedDisplayMode());

        // After stopSdk a setter that succeeded above returns false again.
        control.stopSdk();
        assertFalse(control.setBrightness(1));
    }
}
