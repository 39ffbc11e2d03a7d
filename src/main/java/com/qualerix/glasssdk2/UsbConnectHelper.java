/*
 * One process-wide helper owns a receiver for USB attach and detach broadcasts and a list of
 * listeners. register adds a listener and posts a one-off scan of devices already attached, while
 * the receiver handles later changes. Listeners are matched by their VID field alone.
 */
package com.qualerix.glasssdk2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects each registered listener to the attached device of its vendor id that the app has USB
 * permission for: after its registration and on attach, on the main thread. A detach of such a
 * device disconnects it.
 */
public class UsbConnectHelper {

    private static UsbConnectHelper instance;

    private final UsbManager usbManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UsbConnectListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized UsbConnectHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the helper holds on to no activity.
            instance = new UsbConnectHelper(context.getApplicationContext());
        }
        return instance;
    }

    private UsbConnectHelper(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The export flag exists from API 33; below that, the overload without the flag is
            // used. The receiver field is already set here, since field initializers run before
            // the constructor body.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A listener already registered is left as it is.
     */
    public void register(UsbConnectListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // later, as a listener may register before it is ready to connect
        mainHandler.post(() -> {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                // Checking membership again skips a listener that was unregistered before this
                // ran. Only devices of its vendor id that the app already has permission for
                // count.
                if (listeners.contains(listener) && device.getVendorId() == listener.VID
                        && usbManager.hasPermission(device)) {
                    listener.onConnect(device);
                    // Only the first matching device is reported.
                    return;
                }
            }
        });
    }

    public void unRegister(UsbConnectListener listener) {
        listeners.remove(listener);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            boolean attached = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());
            for (UsbConnectListener listener : listeners) {
                if (device.getVendorId() != listener.VID) {
                    continue;
                }
                // A detach reaches every listener of the device's vendor id with no permission
                // check. An attach reaches them only while permission is held, so a device
                // attached without it goes unreported here.
                if (!attached) {
                    listener.onDisconnect(device);
                } else if (usbManager.hasPermission(device)) {
                    listener.onConnect(device);
                }
            }
        }
    };
}
