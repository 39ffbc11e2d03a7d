/*
 * Connects Ella glasses, which show up as several USB devices. getType classifies each attached
 * device as audio, RGB, OV, HID or TTY, and mUsbDeviceMap keeps the first device for each key.
 * startPolling stops at the first device without permission and requests it, relying on the
 * granted callback in AbstractGlasses to re-run the whole scan. Once every device is permitted,
 * the number of distinct keys decides between connect and failure, with same-thread retries while
 * more devices keep appearing. mPolledDeviceCount carries the device count between those nested
 * retries.
 */
package com.beltetec.nebula.controlmanager.control.glasses;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import com.beltetec.logcontrol.LogControl;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("LongLogTag")
class EllaGlasses extends AbstractGlasses {

    /**
     * Keys for mUsbDeviceMap; getType returns only the first five of these, or -1.
     */
    private final static int TYPE_CONNECTION_AUDIO = 0;
    private final static int TYPE_CONNECTION_RGB = 1;
    private final static int TYPE_CONNECTION_OV = 2;
    private final static int TYPE_CONNECTION_HID = 3;
    private final static int TYPE_CONNECTION_TTY = 4;
    private final static int TYPE_CONNECTION_IMU = 5;
    private final static int TYPE_CONNECTION_GLASSES_CONFIG = 6;

    /**
     * Holds one device per key, and the first one seen wins. All unrecognised devices share key
     * -1, which also counts toward the size checks in startPolling.
     */
    private final Map<Integer, UsbDevice> mUsbDeviceMap=new HashMap<>();

    /**
     * Attached device count of the enclosing pass while a retry pass runs, -1 otherwise.
     */
    private int mPolledDeviceCount = -1;

    public EllaGlasses(IPermissionResult iPermissionResult) {
        super(iPermissionResult);

    }

    @Override
    public void startPolling() {
        // Cleared at the start of every pass, nested ones included, so the map reflects only the
        // current scan.
        mUsbDeviceMap.clear();
        if (mUsbManager == null) {
            LogControl.d(" mUsbManager is null");
            mIPermissionResult.onConnect(false);
            return;
        }
        HashMap<String, UsbDevice> usbDeviceHashMap = mUsbManager.getDeviceList();
        LogControl.d("device size = " + usbDeviceHashMap.size() + " thread= " + Thread.currentThread().getName());
        if (usbDeviceHashMap.size() == 0) {
            if (mIPermissionResult != null) {
                mIPermissionResult.onConnect(false);
            }
            LogControl.d("device size = 0");
            return;
        }

        for (UsbDevice device : usbDeviceHashMap.values()) {
            int type = getType(device);
            if (!mUsbDeviceMap.containsKey(type)) {
                mUsbDeviceMap.put(type, device);
            }

            // Permission is checked for every device, recognised or not; the first one lacking it
            // triggers a request and ends this pass.
            if (!mUsbManager.hasPermission(device)) {
                requestPermission(device);
                return;
            }else{
                LogControl.d(" current "+getTypeString(type)+" Permission true");

            }

        }


        /*
        没有 RGB 设备时，其余三类设备均已授权即可连接
         */
        if(mUsbDeviceMap.size()==3 && !mUsbDeviceMap.containsKey(TYPE_CONNECTION_RGB)){
            // Example: audio, OV and HID keys give a size of 3 without RGB and connect here; three
            // keys that include RGB fall through to the four-key check.
            LogControl.d(" devices  permission skip rgb to connect.");
            mIPermissionResult.onConnect(true);
            return;
        }

        // Otherwise at least four distinct keys are needed, for example OV, audio, RGB and HID.
        // With fewer, it sleeps one second and recurses on the same thread while the attached
        // device count keeps growing; otherwise it reports a failed connection.
        if (mUsbDeviceMap.size() < 4) {
            LogControl.d(" usb  granted size  "+mUsbDeviceMap.size()+" ,need to pollingDevices");
            // On the outermost pass the field is -1, so it always retries once. Example: the first
            // pass sees 3 devices and stores 3; a nested pass that still sees 3 fails here, while
            // one that sees 4 recurses again.
            if (usbDeviceHashMap.size() <= mPolledDeviceCount) {
                mIPermissionResult.onConnect(false);
                return;
            }
            // Saved and restored around the recursion, so the field is back to -1 once the
            // outermost pass returns, ready for the next startPolling call.
            int polledDeviceCount = mPolledDeviceCount;
            mPolledDeviceCount = usbDeviceHashMap.size();
            // Blocks the calling thread for one second per retry.
            SystemClock.sleep(1000);
            startPolling();
            mPolledDeviceCount = polledDeviceCount;
            return;
        }
        LogControl.d(" devices  permission all success ，to connect.");
        mIPermissionResult.onConnect(true);
    }

    /**
     * Checks IDs in order: vendor 0x05a9 with product 0x0680 or 0xf580 is OV; vendor 0xbda with
     * any product is audio; 0x817/0x909 or vendor 0x3318 with product 0x909 or 0x910 is RGB;
     * 0x486/0x573c is HID; 0x483/0x5740 is TTY. Anything else gives -1.
     */
    @SuppressLint("DefaultLocale")
    protected int getType(UsbDevice device) {
        int vid = device.getVendorId();
        int pid = device.getProductId();

        if (vid == 0x05a9 && (pid == 0x0680 || pid ==0xf580)) {
            LogControl.d( "getType： found OV device");
            return TYPE_CONNECTION_OV;
        }else if (vid == 0xbda) {
            LogControl.d( "getType： found AUDIO device");
                return TYPE_CONNECTION_AUDIO;
        }else if ((vid == 0x817
                && pid == 0x909)
                    || (vid == 0x3318 && (pid == 0x909 || pid == 0x910))) {
                LogControl.d( "getType： found RGB device");
                    return TYPE_CONNECTION_RGB;
        }else if (vid == 0x486 && pid == 0x573c) {
            LogControl.d( "getType： found LIGHT HID device");
            return TYPE_CONNECTION_HID;
        }else if ( vid == 0x483 && pid == 0x5740) {
            LogControl.d( "getType： found LIGHT TTY device");
            return TYPE_CONNECTION_TTY;
        }

        LogControl.d( "getType： not found  device return -1");
        return -1;
    }

    /**
     * Gives a log label per key; IMU, config and any unknown key such as -1 return null.
     */
    protected String getTypeString(int type) {
        if (type == TYPE_CONNECTION_OV) {
            return "Ella-ov";
        } else if (type == TYPE_CONNECTION_AUDIO) {
            return "Ella-audio";
        } else if (type == TYPE_CONNECTION_RGB) {
            return "Ella-rgb";
        } else if (type == TYPE_CONNECTION_HID) {
            return "Ella-hid";
        } else if (type == TYPE_CONNECTION_TTY) {
            return "Ella-tty";
        } else if (type == TYPE_CONNECTION_IMU) {
            return null;
        } else if (type == TYPE_CONNECTION_GLASSES_CONFIG) {
            return null;
        }
        return null;

    }
}
