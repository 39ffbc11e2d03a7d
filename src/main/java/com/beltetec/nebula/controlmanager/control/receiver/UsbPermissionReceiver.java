/*
 * Passes the system's USB permission answer, granted or not, to UsbPermissionHelper's single
 * instance, together with the device it concerns.
 */
package com.beltetec.nebula.controlmanager.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.beltetec.nebula.controlmanager.control.helper.UsbPermissionHelper;

/**
 * Receives the system's answer to UsbPermissionHelper's permission request and hands it on.
 */
public class UsbPermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The device comes from the broadcast's EXTRA_DEVICE and is handed on as null when that
        // extra is missing.
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A missing granted flag counts as refused (false).
        UsbPermissionHelper.getInstance().notifyOnGrantedResult(
                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false), usbDevice);
    }
}
