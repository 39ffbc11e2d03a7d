package com.iqiyi.passportsdk.mdevice.model;

/**
 * The account's main device and whether this device is it.
 */
public class MdeviceInfo {
    public boolean isMdevice;
    public String deviceName;
    public String deviceId;
    public String phone;
}
