/*
 * Reports whether USB permission for the given device was confirmed or canceled.
 */
package com.qualerix.axr.phone.glassdevice.callback;

import android.hardware.usb.UsbDevice;

public interface OnUSBDevicePermissionListener {
    void onUSBDevicePermissionConfirm(UsbDevice device);
    void onUSBDevicePermissionCanceled(UsbDevice device);
}
