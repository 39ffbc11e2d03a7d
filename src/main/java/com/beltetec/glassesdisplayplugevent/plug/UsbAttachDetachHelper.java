/*
 * Turns USB attach and detach broadcasts into glasses plug-in and plug-out callbacks delivered on
 * the main thread. init stores the UsbManager and, outside the process named after the package,
 * registers a UsbAttachDetachReceiver once. onReceive classifies the device in each attach or
 * detach intent with GlassesTypeUtil. Listeners are kept in two sets: recognized glasses go only
 * to the ordinary set, unrecognized devices only to the all-events set. The detach path for
 * recognized glasses depends on init having run, since it needs the stored UsbManager.
 */
package com.beltetec.glassesdisplayplugevent.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.beltetec.glassesdisplayplugevent.IGlassesEvent;
import com.beltetec.glassesdisplayplugevent.helper.GlassesThreadHelper;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.glassesdisplayplugevent.helper.GlassesTypeUtil;
import com.beltetec.glassesdisplayplugevent.receiver.UsbAttachDetachReceiver;
import com.beltetec.logcontrol.LogControl;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UsbAttachDetachHelper {
    /**
     * Listeners for recognized glasses; copy-on-write sets ignore duplicates and let dispatch
     * iterate a snapshot while others register or unregister.
     */
    private final Set<IGlassesEvent.IUsbPlugEvent> mIUsbPlugEvents = new CopyOnWriteArraySet<>();
    /**
     * Listeners registered with allUsbEvent true; they are only called for devices that no glasses
     * table recognizes.
     */
    private final Set<IGlassesEvent.IUsbPlugEvent> mAllIUsbPlugEvents = new CopyOnWriteArraySet<>();
    private UsbManager mUsbManager;
    /**
     * Set by init before the dynamic receiver is registered, so a second init call in the same
     * process returns early.
     */
    private boolean isRegister = false;


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UsbAttachDetachHelper sInstance;

    public static UsbAttachDetachHelper getInstance() {
        if (sInstance == null) {
            synchronized (UsbAttachDetachHelper.class) {
                if (sInstance == null) {
                    sInstance = new UsbAttachDetachHelper();
                }
            }
        }
        return sInstance;
    }

    private UsbAttachDetachHelper() {
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        LogControl.d("register=" + register);
        isRegister = register;
    }

    public static void init(Context context) {
        LogControl.d("init");
        getInstance().mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The process name is compared with the package name: in the process named after the
        // package, init stops after storing the UsbManager and registers nothing here.
        String packageName = context.getPackageName();
        String processName = Application.getProcessName();
        LogControl.d("packageName=" + packageName, "processName=" + processName);
        // 主进程使用静态注册广播处理接收
        if (processName.equals(packageName)) {
            LogControl.d("主进程时,使用静态注册广播");
            return;
        }
        // 当前进程使用动态注册广播处理接收
        LogControl.d("当前非主进程,使用动态注册广播");
        if (getInstance().isRegister()) {
            LogControl.d("hasRegister true, not again.");
            return;
        }
        getInstance().setRegister(true);
        // 眼镜插拔监听服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported, so
            // the flag overload is used; older versions lack that overload.
            context.registerReceiver(new UsbAttachDetachReceiver(),
                    UsbAttachDetachReceiver.getFilter(), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new UsbAttachDetachReceiver(),
                    UsbAttachDetachReceiver.getFilter());
        }
    }

    public void onReceive(Intent intent) {
        LogControl.d(intent.getAction());
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice == null) {
                LogControl.d("glassReceiver: plug in  usbDevice == null");
                return;
            }
            int productID = usbDevice.getProductId();
            int vendorID = usbDevice.getVendorId();
            // Classification uses only this intent's device, not the full device list.
            final int glassesType = GlassesTypeUtil.checkGlassesType(usbDevice);
            LogControl.d("glassReceiver: plug in = vendorID=" + vendorID,
                    "productID= " + productID);
            LogControl.d("glassReceiver: plug in = glassesType=" + glassesType);
            LogControl.d("mIUsbPlugEvents size=" + mIUsbPlugEvents.size(),
                    " mAllIUsbPlugEvents size=" + mAllIUsbPlugEvents.size());
            // An unrecognized device reports NO_GLASSES (-1) as the type to the all-events
            // listeners, and the recognized-glasses listeners hear nothing of it.
            if (glassesType == GlassesType.NO_GLASSES) {
                // 未知支持眼镜
                if (!mAllIUsbPlugEvents.isEmpty()) {
                    // Callbacks run on the main thread; glassesType is final so the lambda can
                    // capture it.
                    GlassesThreadHelper.postMain(() -> {
                        for (IGlassesEvent.IUsbPlugEvent usbPlugEvent : mAllIUsbPlugEvents) {
                            // Copy-on-write sets accept null, so a null registered listener is
                            // skipped here.
                            if (usbPlugEvent != null) {
                                usbPlugEvent.onPlugIn(glassesType);
                            }
                        }

                    });
                }
                return;
            }
            LogControl.d("plug in  callback. ");
            GlassesThreadHelper.postMain(() -> {
                for (IGlassesEvent.IUsbPlugEvent usbPlugEvent : mIUsbPlugEvents) {
                    if (usbPlugEvent != null) {
                        usbPlugEvent.onPlugIn(glassesType);
                    }
                }
            });
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice == null) {
                LogControl.d("glassReceiver: plug out  usbDevice == null");
                return;
            }
            int productID = usbDevice.getProductId();
            int vendorID = usbDevice.getVendorId();
            final int glassesType = GlassesTypeUtil.checkGlassesType(usbDevice);
            LogControl.d("glassReceiver:  plug out  = vendorID=" + vendorID,
                    "productID= " + productID);
            LogControl.d("mIUsbPlugEvents size=" + mIUsbPlugEvents.size(),
                    " mAllIUsbPlugEvents size=" + mAllIUsbPlugEvents.size());
            if (glassesType == GlassesType.NO_GLASSES) {
                LogControl.d("plug out unknown  glasses.");
                if (!mAllIUsbPlugEvents.isEmpty()) {
                    GlassesThreadHelper.postMain(() -> {
                        for (IGlassesEvent.IUsbPlugEvent usbPlugEvent : mAllIUsbPlugEvents) {
                            if (usbPlugEvent != null) {
                                usbPlugEvent.onPlugOut();
                            }
                        }
                    });
                }
                return;
            }
            // Without init the stored UsbManager is null, and a recognized plug-out is then
            // dropped with no callback; the device list fetched next is only logged.
            if (mUsbManager == null) {
                LogControl.d("mUsbManager is null.");
                return;
            }
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            LogControl.d("onReceive: device size= " + deviceList.size());
            LogControl.d("plug out  callback. ");
            GlassesThreadHelper.postMain(() -> {
                for (IGlassesEvent.IUsbPlugEvent usbPlugEvent : mIUsbPlugEvents) {
                    if (usbPlugEvent != null) {
                        usbPlugEvent.onPlugOut();
                    }
                }
            });
        }
    }

    /**
     * The flag picks which set gets the listener, so one listener sits in both sets only by
     * registering twice with different flags.
     */
    public void registerIUsbPlugEvent(boolean allUsbEvent, final IGlassesEvent.IUsbPlugEvent usbPlugEvent) {
        LogControl.d("allUsbEvent=" + allUsbEvent, usbPlugEvent);
        if (allUsbEvent) {
            mAllIUsbPlugEvents.add(usbPlugEvent);
        } else {
            mIUsbPlugEvents.add(usbPlugEvent);
        }
    }

    /**
     * Removes from both sets, so the caller need not remember which flag was used; removing an
     * absent listener does nothing.
     */
    public void unregisterIUsbPlugEvent(IGlassesEvent.IUsbPlugEvent usbPlugEvent) {
        LogControl.d(usbPlugEvent);
        mIUsbPlugEvents.remove(usbPlugEvent);
        mAllIUsbPlugEvents.remove(usbPlugEvent);
    }
}
