/*
 * Tells a listener when the glass input device or its camera connects over USB, with the
 * UsbDevice, or disconnects.
 */
package com.qualerix.axr.phone.glassdevice.callback;

import android.hardware.usb.UsbDevice;

public interface OnGlassConnectListener {
    // glass输入设备连接成功
    void onGlassConnected(UsbDevice device);

    // glss输入设备连接断开
    void onGlassDisconnected();

    // glass摄像头连接成功，设备接口描述
    void onGlassCameraConnected(UsbDevice device);

    // glass摄像头连接断开
    void onGlassCameraDisConnected();
}
