/*
 * Turns a successful verification-centre init answer into VerifyCenterInitResult, or returns null
 * so the proxy passes the raw JSON to onFailed.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.IParser;

import org.json.JSONObject;

/**
 * Reads an A00000 verification-centre init: data.token, data.inspect_type, data.phone.
 */
public class VerifyCenterInitParser implements IParser<VerifyCenterInitResult> {
    @Override
    public VerifyCenterInitResult parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // Both checks are needed: an A00000 answer without a data object also fails.
        if (!"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        VerifyCenterInitResult result = new VerifyCenterInitResult();
        result.token = data.optString("token");
        result.inspectType = data.optString("inspect_type");
        result.phone = data.optString("phone");
        return result;
    }
}
