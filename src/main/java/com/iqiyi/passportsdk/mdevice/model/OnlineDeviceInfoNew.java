package com.iqiyi.passportsdk.mdevice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices the account is logged in on (or trusts), newest login first.
 */
public class OnlineDeviceInfoNew {
    public String code;
    public String msg;
    public List<Device> devices = new ArrayList<>();

    public static class Device {
        public String deviceId;
        public String deviceName;
        public String deviceType;
        public String loginTime;
        public boolean isCurrent;
        public boolean isMaster;
    }
}
