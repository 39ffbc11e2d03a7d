/*
 * Turns a successful environment-check answer into a CheckEnvResult; any other answer gives null,
 * which PBHttpProxy reports through onFailed.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.external.http.IParser;

import org.json.JSONObject;

/**
 * Reads an A00000 environment check: data.level, data.token, data.auth_type.
 */
public class CheckEnvParser implements IParser<CheckEnvResult> {
    @Override
    public CheckEnvResult parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (!"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        CheckEnvResult result = new CheckEnvResult();
        // Absent fields read as 0 or an empty string, so an answer with code A00000 and an empty
        // data object still succeeds.
        result.setLevel(data.optInt("level"));
        result.setToken(data.optString("token"));
        result.setAuthType(data.optInt("auth_type"));
        return result;
    }
}
