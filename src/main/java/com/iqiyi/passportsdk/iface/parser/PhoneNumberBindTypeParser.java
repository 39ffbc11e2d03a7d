/*
 * Turns a successful bind-info answer into UserBindInfo; a code other than A00000, or a missing
 * data object, gives null, which counts as a failure.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.model.UserBindInfo;

import org.json.JSONObject;

/**
 * Reads an A00000 bind-info answer: data.phone, data.area_code, data.bind_type.
 */
public class PhoneNumberBindTypeParser implements IParser<UserBindInfo> {
    @Override
    public UserBindInfo parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (!"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        UserBindInfo info = new UserBindInfo();
        // optString and optInt fill absent fields with an empty string and 0 rather than throwing.
        info.phone = data.optString("phone");
        info.areaCode = data.optString("area_code");
        info.bindType = data.optInt("bind_type");
        return info;
    }
}
