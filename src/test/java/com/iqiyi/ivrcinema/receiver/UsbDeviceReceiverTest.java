/*
 * Robolectric tests that feed UsbDeviceReceiver attach broadcasts and permission replies directly,
 * then read the shadow application's started-activity queue to see whether the target package was
 * launched. The @Before method first makes that package launchable. The cases cover a device
 * granted beforehand, an attach that must leave a mutable permission request, and a refusal
 * followed by a grant.
 */
package com.iqiyi.ivrcinema.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.beltetec.GlassesRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceReceiverTest {

    private static final String TARGET = "com.iqiyi.ivrcinema.ardp";
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbDeviceReceiver receiver = new UsbDeviceReceiver();
    private final UsbDevice device = GlassesRig.device(4660, 22136);

    @Before
    public void installTarget() {
        ComponentName main = new ComponentName(TARGET, TARGET + ".Main");
        // The MAIN action with the LAUNCHER category makes this activity resolvable as the
        // package's launch entry, and every assertion that expects TARGET relies on this
        // registration.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Intent attached() {
        return new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    private Intent reply(boolean granted) {
        return new Intent("com.iqiyi.ivrcinema.ardp.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
    }

    private String launchedPackage() {
        // getNextStartedActivity removes the activity it returns, so each call sees only the
        // starts made since the previous call, and null means there were none.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getPackageName();
    }

    @Test
    public void attachingADeviceTheSystemAllowsLaunchesTheTargetApp() {
        ((UsbManager) app.getSystemService(Context.USB_SERVICE)).grantPermission(device);
        receiver.onReceive(app, attached());
        assertEquals(TARGET, launchedPackage());
    }

    @Test
    public void withoutPermissionItAsksWithAReplyTheSystemCanFillIn() {
        receiver.onReceive(app, attached());
        assertNull(launchedPackage());
        // FLAG_NO_CREATE only returns a PendingIntent the receiver already made for this action,
        // package and request code 0, and extras do not affect that match.
        PendingIntent asked = PendingIntent.getBroadcast(app, 0,
                new Intent("com.iqiyi.ivrcinema.ardp.USB_PERMISSION").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertFalse(shadowOf(asked).isImmutable());
    }

    @Test
    public void aGrantIsRememberedForLaterAttachesAndARefusalOnlyShowsAToast() {
        receiver.onReceive(app, reply(false));
        assertEquals("USB 权限被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(launchedPackage());

        receiver.onReceive(app, reply(true));
        assertEquals(TARGET, launchedPackage());
        // No grantPermission call comes before this attach, so this second launch shows that the
        // receiver kept the earlier grant itself.
        receiver.onReceive(app, attached());
        assertEquals(TARGET, launchedPackage());
    }
}
