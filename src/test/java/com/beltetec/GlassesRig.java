/*
 * Test fixture that puts fake USB glasses under Robolectric. It adds devices to and removes them
 * from the shadow UsbManager, and sends the attach and detach broadcasts. It answers permission
 * requests through the PendingIntent that the code under test registered, and it adds external
 * displays. Building a rig clears the sInstance field of five singleton classes. The plug and
 * permission helpers end with settle, so the glasses thread and the main looper have drained
 * before a test asserts anything.
 */
package com.beltetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.Display;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.glassesdisplayplugevent.helper.GlassesThreadHelper;
import com.beltetec.glassesdisplayplugevent.plug.UsbAttachDetachHelper;
import com.beltetec.mergeaar.XREALManager;
import com.beltetec.nebula.controlmanager.GlassesManager;
import com.beltetec.nebula.controlmanager.control.helper.UsbPermissionHelper;
import com.beltetec.nebula.controlmanager.control.receiver.UsbPermissionReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Glasses on this machine for the tests: USB devices through Robolectric's UsbManager, the
 * system's broadcasts and permission answers, HDMI displays, and fresh singletons per test.
 */
public class GlassesRig {

    /**
     * The tests pair XREAL as vendor id with one of the other three as product id; other pairs are
     * written inline as plain numbers.
     */
    public static final int XREAL = 0x3318;
    public static final int AIR = 0x0423;
    public static final int FLORA = 0x0425;
    public static final int GINA = 0x0435;

    public final Application app = RuntimeEnvironment.getApplication();
    public final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

    /** Starts every glasses singleton afresh, as a new process would, and readies the glasses code. */
    public GlassesRig() {
        // The test classes create the rig in a field initialiser ahead of their own getInstance
        // fields and @Before methods, so this reset always runs before those touch a singleton.
        for (Class<?> c : new Class<?>[]{GlassesInitSetting.class, GlassesManager.class, UsbPermissionHelper.class,
                UsbAttachDetachHelper.class, XREALManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
    }

    /**
     * Calls UsbDevice's hidden constructor by reflection with no configurations, a default serial
     * reader and all trailing flags false; the path ends in the decimal product id, e.g. AIR
     * 0x0423 gives /dev/bus/usb/001/1059.
     */
    public static UsbDevice device(int vendorId, int productId) {
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/" + productId),
                ClassParameter.from(int.class, vendorId), ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "glasses"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Default()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** The device is there (already allowed or not); no broadcast. */
    public void attach(UsbDevice device, boolean permitted) {
        // Changes only the shadow's device list and permission flag, so no receiver hears of it;
        // tests use this to set up devices before the code under test starts.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
    }

    public void plugIn(UsbDevice device, boolean permitted) {
        attach(device, permitted);
        // The device is listed before the broadcast goes out, so a receiver that queries
        // UsbManager on ACTION_USB_DEVICE_ATTACHED finds it there.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
    }

    public void plugOut(UsbDevice device) {
        // Removal comes first here, so a receiver handling the detach broadcast already sees the
        // device gone from the list.
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
    }

    /** The user's answer to the permission dialog, sent as the system sends it: through the request's PendingIntent. */
    public void answerPermission(UsbDevice device, boolean granted) throws Exception {
        // On a grant the shadow also marks the device permitted, so later permission checks agree
        // with the answer; a refusal leaves the flag as attach set it.
        if (granted) {
            attach(device, true);
        }
        // FLAG_NO_CREATE returns an existing PendingIntent or null, so this lookup finds the
        // request only if the code under test built one with request code 0, this action and
        // UsbPermissionReceiver; the ids appear in decimal, e.g. "....13080.1059" for XREAL and
        // AIR.
        PendingIntent request = PendingIntent.getBroadcast(app, 0,
                new Intent("ai.nreal.vid.pid." + device.getVendorId() + "." + device.getProductId())
                        .setClass(app, UsbPermissionReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // A null lookup means no permission request was ever made, and the test fails here instead
        // of sending into nothing.
        assertTrue("permission asked", request != null);
        // The fill-in intent adds the device and the grant flag as extras, as the system's answer
        // carries them, before the receiver runs.
        request.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        settle();
    }

    /** An external (HDMI) display of the given size is added; returns its id. */
    public static int addHdmiDisplay(int width, int height) {
        // The qualifier gives the display's size in dp, e.g. 1920 and 1080 give "w1920dp-h1080dp";
        // TYPE_EXTERNAL marks it as external rather than built in.
        return ShadowDisplayManager.addDisplay("w" + width + "dp-h" + height + "dp", Display.TYPE_EXTERNAL);
    }

    /** Lets the glasses thread and the main looper run until both are idle. */
    public static void settle() {
        // The rounds repeat because work on one side can post more work to the other; a chain of
        // hand-offs longer than four rounds would still be pending when settle returns.
        for (int round = 0; round < 4; round++) {
            CountDownLatch drained = new CountDownLatch(1);
            // The latch opens only when the glasses thread runs this marker task.
            GlassesThreadHelper.post(drained::countDown);
            try {
                // A glasses thread stuck for more than five seconds fails the test instead of
                // hanging it.
                assertTrue("glasses thread idle", drained.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, so it is not swallowed.
                throw new AssertionError(e);
            }
            // After the glasses thread reaches the marker, the main looper runs everything it was
            // sent, including broadcasts and posts from the glasses thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
