/*
 * Process-wide singleton that asks Android for USB device permission and routes the answer back to
 * the caller. Each request drops all earlier pending callbacks, stores the new one keyed by
 * device, and sends a broadcast PendingIntent aimed at UsbPermissionReceiver, with an action built
 * from the device's vendor and product IDs. notifyOnGrantedResult hands an outcome to the stored
 * callbacks. The hasPermission and requestPermission overloads differ only in how they find the
 * device: vendor 0x3318 after a glasses-type check, an exact vendor/product pair, or the device
 * given directly.
 */
package com.beltetec.nebula.controlmanager.control.helper;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.beltetec.glassesdisplayplugevent.GlassesInitSetting;
import com.beltetec.logcontrol.LogControl;
import com.beltetec.nebula.controlmanager.control.receiver.UsbPermissionReceiver;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("LongLogTag")
public class UsbPermissionHelper {
    /**
     * The IDs are appended in decimal; for example, vendor 0x3318 and product 0x909 add
     * "13080.2313" after this prefix.
     */
    private static final String BASE_ACTION ="ai.nreal.vid.pid.";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UsbPermissionHelper sInstance;
    /**
     * Every requestPermission(UsbDevice, ...) clears this map before adding, so at most one
     * callback is pending after a request.
     */
    private final Map<UsbDevice, OnGrantedResult> mGrantedResultMap = new HashMap<>(8);
    private final Context mContext ;
    private final UsbManager mUsbManager ;

    /**
     * GlassesInitSetting must hold a context when the singleton is first requested, because
     * getSystemService is called on it directly.
     */
    private UsbPermissionHelper() {

        mContext= GlassesInitSetting.getInstance().getContext();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public static UsbPermissionHelper getInstance() {
        if (sInstance == null) {
            synchronized (UsbPermissionHelper.class) {
                if (sInstance == null) {
                    sInstance = new UsbPermissionHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Checks the first attached device with vendor 0x3318; glasses types of 1 or less, or no such
     * device, give false.
     */
    public boolean hasPermission() {
        LogControl.d();
        int glassesType = GlassesInitSetting.getInstance().checkGlassesType();
        if (glassesType <= 1) {
            LogControl.d("hasPermission: current glass not air series.");
            return false;
        }
        if (mUsbManager == null) {
            LogControl.d("  mUsbManager is null.");
            return false;
        }
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        UsbDevice targetUsbDevice = null;
        for (UsbDevice usbDevice : usbDevices.values()) {
            int vendorId = usbDevice.getVendorId();

            if ( vendorId == 0x3318) {
                targetUsbDevice = usbDevice;
                break;
            }
        }
        return hasPermission(targetUsbDevice);
    }

    /**
     * Checks the first device whose vendor and product both match exactly; if none matches, the
     * result is false.
     */
    public boolean hasPermission(int vendorId,int productId) {
        LogControl.d("vid:"+vendorId+"pid:"+productId);
        if (mUsbManager == null) {
            LogControl.d("  mUsbManager is null.");
            return false;
        }
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        UsbDevice targetUsbDevice = null;
        for (UsbDevice usbDevice : usbDevices.values()) {
            int tempProductId = usbDevice.getProductId();
            int tempVendorId = usbDevice.getVendorId();

            if ( tempProductId == productId && tempVendorId == vendorId) {
                targetUsbDevice = usbDevice;
                break;
            }
        }
        return hasPermission(targetUsbDevice);
    }

    /**
     * A null device or a missing UsbManager gives false; otherwise the system's answer is
     * returned.
     */
    public boolean hasPermission(UsbDevice usbDevice) {
        LogControl.d();
        if(usbDevice==null){
            return false;
        }

        if (mUsbManager == null) {
            LogControl.d("  mUsbManager is null.");
            return false;
        }

        boolean hasPermission = mUsbManager.hasPermission(usbDevice);
        LogControl.d("hasPermission="+hasPermission);
        return hasPermission;

    }

    /**
     * Uses the same device search as hasPermission(); each early exit, including no matching
     * device, answers (false, null).
     */
    public void requestPermission(OnGrantedResult onGrantedResult) {
        LogControl.d();
        int glassesType = GlassesInitSetting.getInstance().checkGlassesType();
        if (glassesType <= 1) {
            LogControl.d("requestPermission: current glass not air series.");
            onGrantedResult.onResult(false,null);
            return;
        }
        if (mUsbManager == null) {
            LogControl.d("  mUsbManager is null.");
            onGrantedResult.onResult(false,null);
            return;
        }
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        UsbDevice targetUsbDevice = null;
        for (UsbDevice usbDevice : usbDevices.values()) {
            int vendorId = usbDevice.getVendorId();

            if (vendorId == 0x3318) {
                targetUsbDevice = usbDevice;
                break;
            }
        }
        requestPermission(targetUsbDevice,onGrantedResult);
    }

    /**
     * Finds the device by an exact vendor and product pair; a missing device is passed on as null
     * and answered with (false, null).
     */
    public void requestPermission(int vendorId,int productId, OnGrantedResult onGrantedResult) {
        LogControl.d("vid="+vendorId+"pid="+productId);
        if (mUsbManager == null) {
            LogControl.d("  mUsbManager is null.");
            onGrantedResult.onResult(false,null);
            return;
        }
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        UsbDevice targetUsbDevice = null;
        for (UsbDevice usbDevice : usbDevices.values()) {
            int tempProductId = usbDevice.getProductId();
            int tempVendorId = usbDevice.getVendorId();

            if (tempProductId == productId && tempVendorId == vendorId) {
                targetUsbDevice = usbDevice;
                break;
            }
        }
        requestPermission(targetUsbDevice,onGrantedResult);
    }

    /**
     * 通过广播 PendingIntent 为设备请求 USB 权限
     *
     * @param usbDevice       目标设备
     * @param onGrantedResult 请求结果
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void requestPermission(final UsbDevice usbDevice, final OnGrantedResult onGrantedResult) {
        // Runs before the checks, so even a request that fails here drops any older caller's
        // pending callback.
        removeAll();
        if (usbDevice == null) {
            LogControl.d("requestPermission= usbDevice == null");
            onGrantedResult.onResult(false,null);
            return;
        }

        if (mContext == null) {
            LogControl.d(" requestPermission= mContext == null");
            onGrantedResult.onResult(false,null);
            return;
        }

        // Stored before the system request, so an answer delivered through notifyOnGrantedResult
        // can find it.
        mGrantedResultMap.put(usbDevice, onGrantedResult);

        int productId = usbDevice.getProductId();
        int vendorId = usbDevice.getVendorId();
        LogControl.d("requestPermission= usbDevice ","vendorId=",vendorId,"productId="+productId);
        // From Android 12 (API 31) a PendingIntent must state its mutability; mutable lets the
        // system add the device and grant extras to the broadcast.
        int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE :0;
        String intentAction = BASE_ACTION + vendorId + "." + productId;
        LogControl.d("requestPermission= intentAction =",intentAction);
        // The explicit class sends the result to UsbPermissionReceiver; request code 0 is shared,
        // so only the per-device action tells apart the PendingIntents for different devices.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                0, new Intent().setAction(intentAction)
                        .setClass(mContext, UsbPermissionReceiver.class), intentFlag);
        mUsbManager.requestPermission(usbDevice, pendingIntent);
    }

    /**
     * Called only by notifyOnGrantedResult.
     */
    private void removeOnGrantedResult(UsbDevice usbDevice) {
        mGrantedResultMap.remove(usbDevice);
    }



    public void removeAll() {
        mGrantedResultMap.clear();
    }

    /**
     * Hands the outcome to each stored callback, whichever device it was stored under, and removes
     * only the entry keyed by the reported device.
     */
    public void notifyOnGrantedResult(boolean isSuccess, UsbDevice usbDevice) {
        LogControl.d("usb permission granted="+isSuccess,
                "map size="+ mGrantedResultMap.size());
        for (OnGrantedResult onGrantedResult : mGrantedResultMap.values()) {
            onGrantedResult.onResult(isSuccess, usbDevice);
            removeOnGrantedResult(usbDevice);
        }
    }


    /**
     * The device is null when a request failed before reaching the system.
     */
    public interface OnGrantedResult {
        void onResult(boolean isSuccess, UsbDevice usbDevice);
    }
}
