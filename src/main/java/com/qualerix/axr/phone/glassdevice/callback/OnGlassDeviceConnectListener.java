/*
 * Reports that the glass device has connected, with its UsbDevice, or has disconnected.
 */
package com.qualerix.axr.phone.glassdevice.callback;

import android.hardware.usb.UsbDevice;

/**
 * glass连接回调
 */
public interface OnGlassDeviceConnectListener {
    /**
     * glass连接成功回调，返回连接设备
     */
    void onGlassDeviceConnected(UsbDevice device);

    void onGlassDeviceDisconnected();
}
