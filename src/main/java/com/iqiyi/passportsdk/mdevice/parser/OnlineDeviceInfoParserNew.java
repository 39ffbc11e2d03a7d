/*
 * Builds an OnlineDeviceInfoNew from a device-list answer. The code and message come from the top
 * level, then one Device is added per entry of data.devices, in the order given.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the device list in data.devices. Mode 0 takes only A00000 answers; mode 1 reads the list
 * that a refusal (such as P00920, too many devices) carries.
 */
public class OnlineDeviceInfoParserNew implements IParser<OnlineDeviceInfoNew> {
    private final int mode;

    public OnlineDeviceInfoParserNew() {
        this(0);
    }

    public OnlineDeviceInfoParserNew(int mode) {
        // Any mode other than 0 skips the code check, just as 1 does.
        this.mode = mode;
    }

    @Override
    public OnlineDeviceInfoNew parse(JSONObject json) {
        if (mode == 0 && !"A00000".equals(json.optString("code"))) {
            return null;
        }
        OnlineDeviceInfoNew info = new OnlineDeviceInfoNew();
        info.code = json.optString("code");
        info.msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        // A missing data object or devices array leaves the list empty rather than null. For
        // example, {"code":"P00920"} in mode 1 gives code P00920 and no devices.
        JSONArray list = data == null ? null : data.optJSONArray("devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            OnlineDeviceInfoNew.Device device = new OnlineDeviceInfoNew.Device();
            device.deviceId = d.optString("device_id");
            device.deviceName = d.optString("device_name");
            device.deviceType = d.optString("device_type");
            device.loginTime = d.optString("login_time");
            // Missing flags read as false and missing strings as "".
            device.isCurrent = d.optBoolean("is_current");
            device.isMaster = d.optBoolean("is_master");
            info.devices.add(device);
        }
        return info;
    }
}
