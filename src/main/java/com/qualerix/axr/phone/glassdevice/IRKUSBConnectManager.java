package com.qualerix.axr.phone.glassdevice;

/**
 * USB permission requests for the glass and its camera; each returns true when the permission is
 * already held.
 */
public interface IRKUSBConnectManager {
    boolean requestUSBDevicePermission();

    boolean requestUSBCameraPermission();
}
