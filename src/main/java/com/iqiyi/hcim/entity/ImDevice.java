/*
 * Collects device facts through setters and turns them into the JSON that Connector's login
 * request carries under "device".
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** The device a login comes from. */
public class ImDevice {

    private String deviceId;
    private String deviceIdV1;
    private String platform;
    private String deviceModel;
    private String os;
    private String deviceName;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIdV1(String deviceIdV1) {
        this.deviceIdV1 = deviceIdV1;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public JSONObject toJson() throws JSONException {
        // Some keys are shortened in the JSON: deviceModel goes out as "model", deviceName as
        // "name" and deviceIdV1 as "idV1". A field never set is null, and JSONObject.put with a
        // null value removes the key, so that field is left out.
        return new JSONObject().put("id", deviceId).put("idV1", deviceIdV1).put("platform", platform)
                .put("model", deviceModel).put("os", os).put("name", deviceName);
    }
}
