package com.velreren.vr.service.systeminfo;

/**
 * The engine's listener for SystemInfoService's events.
 */
public interface SystemInfoCallback {

    void onUSBDevicePermissionConfirm();

    void onUSBDevicePermissionCanceled();

    void onVolumeChanged(float volume);

    /** "productName#vendorId#productId" of the attached device. */
    void onUseDeviceConnect(String device);

    /** Product name of the detached device. */
    void onUseDeviceDisconnect(String device);

    void onNetworkChanged();

    void onPhoneCall();
}
