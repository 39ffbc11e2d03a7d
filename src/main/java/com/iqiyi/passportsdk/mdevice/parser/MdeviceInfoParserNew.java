/*
 * Reads the same fields through MdeviceInfoParser.fill into an MdeviceInfoNew and then adds
 * has_mdevice. A wrong code or missing data gives null.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;

import org.json.JSONObject;

/**
 * As MdeviceInfoParser, and whether the account has a main device at all.
 */
public class MdeviceInfoParserNew implements IParser<MdeviceInfoNew> {
    @Override
    public MdeviceInfoNew parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (!"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        MdeviceInfoNew info = MdeviceInfoParser.fill(new MdeviceInfoNew(), data);
        // A missing has_mdevice reads as false.
        info.hasMdevice = data.optBoolean("has_mdevice");
        return info;
    }
}
