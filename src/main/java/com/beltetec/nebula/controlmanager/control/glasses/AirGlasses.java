/*
 * Connects air-series glasses by scanning the attached USB devices for the first one that
 * getTypeString recognises by vendor and product ID. A missing UsbManager, no devices, or no match
 * ends in onConnect(false). A recognised device that already has permission yields
 * onUSBPermission(label, true) and then onConnect(true). One without permission goes to
 * requestPermission; the granted answer re-runs startPolling, so the second pass takes the granted
 * branch.
 */
package com.beltetec.nebula.controlmanager.control.glasses;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.beltetec.logcontrol.LogControl;

import java.util.HashMap;

class AirGlasses extends AbstractGlasses {
    public AirGlasses(IPermissionResult iPermissionResult) {
        super(iPermissionResult);

    }

    @Override
    public void startPolling() {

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

        // If nothing matches, airUsbDevice still holds the last device but message stays empty, so
        // the check below reports a failed connect to the listener.
        UsbDevice airUsbDevice = null;
        String message="";
        // HashMap iteration order is unspecified, so when several devices are recognised, which
        // one is picked can vary between runs.
        for (UsbDevice device : usbDeviceHashMap.values()) {
            airUsbDevice = device;
            message = getTypeString(device);
            if (!TextUtils.isEmpty(message)) {
                break;
            }
        }

        LogControl.d(airUsbDevice);

        if (airUsbDevice == null) {
            LogControl.d("device is null.");
            return;
        }

        if (TextUtils.isEmpty(message)) {
            LogControl.d("device not air.");
            if (mIPermissionResult != null) {
                mIPermissionResult.onConnect(false);
            }
            return;
        }

        boolean hasPermission = mUsbManager.hasPermission(airUsbDevice);
        LogControl.d("to request  permission ,hasPermission= ",hasPermission);
        if (hasPermission) {
            // The matched device's label is passed on as the permission message.
            mIPermissionResult.onUSBPermission(message,true);
            LogControl.d("Glasses air success  to connect");
            mIPermissionResult.onConnect(true);
        }else{
            requestPermission(airUsbDevice);

        }

    }


    /**
     * Returns "air glasses" for vendor 0x3318 with any product, and a second label for vendor
     * 21315 with product 512; any other device gives an empty string, which startPolling treats as
     * no match.
     */
    private String getTypeString(UsbDevice device) {
        int vid = device.getVendorId();
        int pid = device.getProductId();



        String message="";
        if ( vid == 0x3318 ) {
            LogControl.d("found air device");
            message= "air glasses";

        }else if (512 == pid && 21315  == vid){
            message= "flora error vid-pid";

        }

        return message;
    }
}
