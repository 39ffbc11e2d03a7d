package com.iqiyi.hcim.entity;

/** A device of the user that holds an IM session. */
public class OnlineDevice {

    private final String deviceId;
    private final String platform;

    public OnlineDevice(String deviceId, String platform) {
        this.deviceId = deviceId;
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }
}
