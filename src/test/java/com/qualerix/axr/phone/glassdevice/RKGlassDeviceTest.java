/*
 * Drives RKGlassDevice through Robolectric's UsbManager shadow, using a glass named "Qualerix Air"
 * with serial RKSN01. Before each test the singletons of RKUSBConnectManager, GlassSDK and
 * UsbConnectHelper and the device's glassControl are cleared, so no connection carries over;
 * deInit stops the manager afterwards. The listeners record connect, disconnect, confirm and
 * cancel in events, which the tests compare in order. A display mode can be set and read only
 * while the glass is connected. Permission answers are replayed by sending the PendingIntent the
 * manager registered.
 */
package com.qualerix.axr.phone.glassdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.qualerix.axr.phone.glassdevice.RKGlassDevice.GlassDisplayMode;
import com.qualerix.axr.phone.glassdevice.callback.OnGlassDeviceConnectListener;
import com.qualerix.axr.phone.glassdevice.callback.OnUSBDevicePermissionListener;
import com.qualerix.glasssdk2.GlassSDK;
import com.qualerix.glasssdk2.Glasses;
import com.qualerix.glasssdk2.UsbConnectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RKGlassDevice as SystemInfoService drives it: init with a listener that asks for the USB
 * permission on connect, a permission callback, display mode set and read back; the system's
 * permission answers and USB attach/detach come as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class RKGlassDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's UsbManager, whose shadow holds the attached devices and their permissions.
     */
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    /**
     * Product name and serial number; the serial is the value later stored in the preferences.
     */
    private final UsbDevice glass = Glasses.named("Qualerix Air", "RKSN01");
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void freshSingletons() {
        // Reset by reflection because these singletons would otherwise keep the last test's device
        // and state.
        ReflectionHelpers.setStaticField(RKUSBConnectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GlassSDK.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UsbConnectHelper.class, "instance", null);
        // The device singleton itself is kept, but its control handle is cleared so no mode can be
        // set before a new connection.
        ReflectionHelpers.setField(RKGlassDevice.getInstance(), "glassControl", null);
    }

    @After
    public void stop() {
        RKUSBConnectManager.getInstance().deInit();
    }

    private void initAsSystemInfoService() {
        RKGlassDevice.getInstance().init(new OnGlassDeviceConnectListener() {
            @Override
            public void onGlassDeviceConnected(UsbDevice device) {
                events.add("connected " + device.getProductName());
                RKGlassDevice.getInstance().requestUSBDevicePermission();
            }

            @Override
            public void onGlassDeviceDisconnected() {
                events.add("disconnected");
            }
        });
        RKGlassDevice.getInstance().setUSBDevicePermissionCallback(new OnUSBDevicePermissionListener() {
            @Override
            public void onUSBDevicePermissionConfirm(UsbDevice device) {
                events.add("confirm");
            }

            @Override
            public void onUSBDevicePermissionCanceled(UsbDevice device) {
                events.add("cancel");
            }
        });
    }

    private void plug(boolean in) {
        if (in) {
            // The second argument gives or withholds the permission; a glass plugged in here comes
            // without it.
            shadowOf(usbManager).addOrUpdateUsbDevice(glass, false);
        } else {
            shadowOf(usbManager).removeUsbDevice(glass);
        }
        app.sendBroadcast(new Intent(in ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, glass));
        // Runs the broadcast receivers, which are delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to the permission request, through the request's own PendingIntent. */
    private void systemAnswers(boolean granted) throws Exception {
        if (granted) {
            // Granted first, so the shadow reports the permission when the answer is handled.
            usbManager.grantPermission(glass);
        }
        // The same action the manager put in its request, made distinct by the manager's hash
        // code.
        String action = "com.qualerix.paxr.USB_PERMISSION.DEVICE" + RKUSBConnectManager.getInstance().hashCode();
        // FLAG_NO_CREATE returns the existing PendingIntent rather than making one, and null if
        // none was registered, so send fails when no request was made.
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // Carries the device and the granted flag, as the system's answer would.
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, glass)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionConnectsTheGlassWhoseDisplayModeIsSetAndReadBack() throws Exception {
        shadowOf(usbManager).addOrUpdateUsbDevice(glass, false);
        initAsSystemInfoService();
        // With no permission at init the glass is not connected, so there is no mode and setting
        // one fails.
        assertNull(RKGlassDevice.getInstance().getDisplayMode());
        assertFalse(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_3D));

        systemAnswers(true);
        // The confirmation comes before the connect callback.
        assertEquals(List.of("confirm", "connected Qualerix Air"), events);
        assertTrue(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_3D));
        assertEquals(GlassDisplayMode.MODE_3D, RKGlassDevice.getInstance().getDisplayMode());
        assertTrue(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_2D));
        assertEquals(GlassDisplayMode.MODE_2D, RKGlassDevice.getInstance().getDisplayMode());

        // the glass's serial number is kept in the preferences shortly after
        String serial = null;
        // Polls for up to 5 seconds, since the serial is stored some time after the connect.
        for (int i = 0; i < 50 && serial == null; i++) {
            Thread.sleep(100);
            serial = app.getSharedPreferences("default_sp", Context.MODE_PRIVATE).getString("key_usb_sn", null);
        }
        assertEquals("RKSN01", serial);
    }

    @Test
    public void refusedPermissionIsReportedAndLeavesTheGlassUnconnected() throws Exception {
        shadowOf(usbManager).addOrUpdateUsbDevice(glass, false);
        initAsSystemInfoService();
        systemAnswers(false);
        // A refusal reports cancel only, and no connect follows.
        assertEquals(List.of("cancel"), events);
        assertNull(RKGlassDevice.getInstance().getDisplayMode());
    }

    @Test
    public void aGlassAlreadyAllowedConnectsAtInitAndDetachAndReattachFollow() throws Exception {
        // Here the glass already has the permission, so init connects it without any answer being
        // replayed.
        shadowOf(usbManager).addOrUpdateUsbDevice(glass, true);
        initAsSystemInfoService();
        // The connect callback is expected once the queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected Qualerix Air"), events);
        assertTrue(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_3D));

        plug(false);
        assertEquals(List.of("connected Qualerix Air", "disconnected"), events);
        // Detaching drops the connection, so the mode is gone and cannot be set.
        assertNull(RKGlassDevice.getInstance().getDisplayMode());
        assertFalse(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_3D));

        events.clear();
        plug(true);
        // After reattaching, the permission is asked for again and must be answered before the
        // glass connects.
        systemAnswers(true);
        assertEquals(List.of("confirm", "connected Qualerix Air"), events);
        assertTrue(RKGlassDevice.getInstance().setDisplayMode(GlassDisplayMode.MODE_3D));
    }

    @Test
    public void thePermissionRequestIsShownOnAWideGlassDisplayOnly() throws Exception {
        shadowOf(usbManager).addOrUpdateUsbDevice(glass, false);
        // A second display of 1920 by 1080 dp; init's request shows no toast on it.
        int display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        initAsSystemInfoService();
        assertNull(ShadowToast.getLatestToast());

        // Answers the request made at init before asking again.
        systemAnswers(false);
        // At 3840 dp wide, the next request shows a toast whose left and right halves carry the
        // same text.
        ShadowDisplayManager.changeDisplay(display, "w3840dp-h1080dp");
        RKGlassDevice.getInstance().requestUSBDevicePermission();
        TextView left = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_left);
        TextView right = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_right);
        assertEquals(app.getString(R.string.toast_permission_external), left.getText().toString());
        assertEquals(left.getText().toString(), right.getText().toString());
    }
}
