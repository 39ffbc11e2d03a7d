/*
 * Reports whether USB permission for a camera device was confirmed or canceled.
 */
package com.qualerix.axr.phone.glassdevice.callback;

import android.hardware.usb.UsbDevice;

public interface OnUSBCameraPermissionListener {
    void onUSBCameraPermissionConfirmed(UsbDevice device);
    void onUSBCameraPermissionCanceled(UsbDevice device);
}
