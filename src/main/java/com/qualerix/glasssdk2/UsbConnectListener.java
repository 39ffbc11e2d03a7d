package com.qualerix.glasssdk2;

import android.hardware.usb.UsbDevice;

/**
 * Registered with UsbConnectHelper: told about the USB devices of vendor id VID.
 */
public abstract class UsbConnectListener {

    public int VID;

    public void onConnect(UsbDevice device) {
    }

    public void onDisconnect(UsbDevice device) {
    }
}
