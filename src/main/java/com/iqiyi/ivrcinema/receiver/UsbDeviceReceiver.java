/*
 * Reacts to USB attach broadcasts by launching one fixed package once access to the device is
 * settled. On attach it checks the system's own grant first, then a vendor:product flag kept in
 * private preferences, and otherwise asks the system for permission with a result broadcast
 * addressed back to this app. When that result arrives granted, the flag is saved and the package
 * is launched; a refusal shows a short toast instead.
 */
package com.iqiyi.ivrcinema.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

public class UsbDeviceReceiver extends BroadcastReceiver {
    /**
     * The permission result comes back under this app-defined action, so onReceive can tell it
     * apart from the attach broadcast.
     */
    private static final String ACTION_USB_PERMISSION = "com.iqiyi.ivrcinema.ardp.USB_PERMISSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (device != null) {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                // The system grant is checked first; the stored flag is only a fallback that
                // survives unplugging, so a device approved once launches the package again
                // without a new prompt.
                if (usbManager.hasPermission(device)) {
                    launchApp(context, "com.iqiyi.ivrcinema.ardp");
                } else if (hasDevicePermission(context, device)) {
                    launchApp(context, "com.iqiyi.ivrcinema.ardp");
                } else {
                    // The mutable flag lets the system add EXTRA_DEVICE and
                    // EXTRA_PERMISSION_GRANTED to this intent when it sends the result. setPackage
                    // keeps the broadcast inside this app.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(
                            context,
                            0,
                            new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                            PendingIntent.FLAG_MUTABLE
                    );

                    usbManager.requestPermission(device, permissionIntent);
                }
            }
        } else if (action != null && action.equals(ACTION_USB_PERMISSION)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A missing grant extra counts as a refusal.
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

            // A grant that arrives without a device extra does nothing at all: it saves no flag,
            // launches nothing and shows no toast.
            if (granted) {
                if (device != null) {
                    saveDevicePermission(context, device);
                    launchApp(context, "com.iqiyi.ivrcinema.ardp");
                }
            } else {
                Toast.makeText(context, "USB 权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the launcher activity of the named package. NEW_TASK is needed because a receiver's
     * context has no activity task to start into. A package that is not installed, or has no
     * launcher activity, is silently skipped.
     */
    public void launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(launchIntent);
        }
    }

    /**
     * apply makes the flag visible to later reads in this process at once and writes it to disk in
     * the background.
     */
    public void saveDevicePermission(Context context, UsbDevice device) {
        SharedPreferences prefs = context.getSharedPreferences("usb_device_permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key = getDeviceKey(device);

        editor.putBoolean(key, true);
        editor.apply();
    }

    private boolean hasDevicePermission(Context context, UsbDevice device) {
        SharedPreferences prefs = context.getSharedPreferences("usb_device_permissions", Context.MODE_PRIVATE);
        String key = getDeviceKey(device);

        return prefs.getBoolean(key, false);
    }

    /**
     * Builds the key from the decimal vendor and product ids joined by a colon, so vendor 4660
     * with product 22136 gives "4660:22136". Every unit of the same model shares one key, so one
     * grant covers them all.
     */
    private String getDeviceKey(UsbDevice device) {
        return device.getVendorId() + ":" + device.getProductId();
    }
}
