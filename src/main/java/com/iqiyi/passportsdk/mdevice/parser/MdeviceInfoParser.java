/*
 * Turns a main-device answer into MdeviceInfo only when its code is A00000 and it carries a data
 * object. The fill method is shared with MdeviceInfoParserNew, and json must be non-null.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.json.JSONObject;

/**
 * Reads data of an A00000 main-device answer; other answers are failures.
 */
public class MdeviceInfoParser implements IParser<MdeviceInfo> {
    @Override
    public MdeviceInfo parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (!"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        return fill(new MdeviceInfo(), data);
    }

    static <T extends MdeviceInfo> T fill(T info, JSONObject data) {
        // The opt reads give false or "" for missing keys, so a sparse data object still fills
        // every field. For example, data {"is_mdevice":true} gives isMdevice true with an empty
        // name, id and phone.
        info.isMdevice = data.optBoolean("is_mdevice");
        info.deviceName = data.optString("device_name");
        info.deviceId = data.optString("device_id");
        info.phone = data.optString("phone");
        return info;
    }
}
