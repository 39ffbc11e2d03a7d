/*
 * Tests XREALManager through init, a status listener and start, against GlassesRig devices. With
 * the licence string used here the SDK start fails, and a non-glasses device reports
 * notSupportGlasses. After a refused permission, unplugging reports a disconnect and plugging in
 * again restarts the SDK. Statuses and start results are appended to lists, so each test asserts
 * the whole sequence in order.
 */
package com.beltetec.mergeaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.hardware.usb.UsbDevice;

import com.beltetec.GlassesRig;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.mergeaar.callback.IGlassesStatus.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * XREALManager driven as SystemInfoService drives it: type, init with its placeholder licence,
 * the status listener, start when a device is attached and again on each attach.
 */
@RunWith(RobolectricTestRunner.class)
public class XREALManagerTest {

    private final GlassesRig rig = new GlassesRig();
    private final UsbDevice air = GlassesRig.device(GlassesRig.XREAL, GlassesRig.AIR);
    private final List<Status> statuses = new ArrayList<>();
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Fetched after the rig has cleared the singleton, so each test gets a manager with no earlier
     * listener or status.
     */
    private final XREALManager xreal = XREALManager.getInstance();

    private void initialize() {
        // Before any start the type reads NO_GLASSES even with a device attached; the first test
        // reads AIR_GLASSES only after start.
        assertEquals(GlassesType.NO_GLASSES, xreal.getGlassesType());
        xreal.init("YOUR_XREAL_SDK_LICENSE_KEY");
        xreal.setIGlassesStatus(statuses::add);
    }

    private void start() {
        xreal.start(results::add);
        // The start's work runs on the glasses thread and the main looper, so statuses are read
        // only after settle.
        GlassesRig.settle();
    }

    @Test
    public void withThePlaceholderLicenceTheSdkStartFails() {
        rig.attach(air, true);
        initialize();
        start();
        assertEquals(List.of(Status.sdkFailed), statuses);
        assertEquals(List.of(false), results);
        assertFalse(xreal.isSdkSuccess());
        assertEquals(GlassesType.AIR_GLASSES, xreal.getGlassesType());
        // With the SDK failed the serial is empty, each mode switch below reports false, and
        // is3DDisplay returns -1.
        assertEquals("", xreal.getSN());

        List<Boolean> switched = new ArrayList<>();
        xreal.switchTo2D(switched::add);
        xreal.switchTo3D(switched::add);
        xreal.switchTo2DSBS(switched::add);
        assertEquals(List.of(false, false, false), switched);
        assertEquals(-1, xreal.is3DDisplay());
    }

    @Test
    public void withoutGlassesTheyAreNotSupported() {
        // This pair is no glasses, so the status is notSupportGlasses rather than sdkFailed; the
        // start result is false just the same.
        rig.attach(GlassesRig.device(0x04d2, 0x0001), true);
        initialize();
        start();
        assertEquals(List.of(Status.notSupportGlasses), statuses);
        assertEquals(List.of(false), results);
    }

    @Test
    public void aRefusedPermissionFailsUnplugDisconnectsAndTheNextPlugInStartsAgain() throws Exception {
        // Attached without permission, so start has to ask; answerPermission fails the test if it
        // did not.
        rig.attach(air, false);
        initialize();
        start();
        rig.answerPermission(air, false);
        assertEquals(List.of(Status.sdkFailed), statuses);

        rig.plugOut(air);
        // The unplug adds disconnect as the second status.
        assertEquals(Status.disconnect, statuses.get(1));

        rig.plugIn(air, true);
        start();
        // Each of the three starts (the first, the one on plug in and the explicit one) adds one
        // sdkFailed status and one false result.
        assertEquals(List.of(Status.sdkFailed, Status.disconnect, Status.sdkFailed, Status.sdkFailed), statuses);
        assertEquals(List.of(false, false, false), results);
    }
}
