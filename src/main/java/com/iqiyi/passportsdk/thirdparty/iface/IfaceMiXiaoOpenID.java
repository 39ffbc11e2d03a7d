/*
 * Builds the open-ID request address from a client id and an access token, and parses the answer
 * into the openId string. The result is null whenever the answer is not ok.
 */
package com.iqiyi.passportsdk.thirdparty.iface;

import com.iqiyi.passportsdk.external.http.IParser;

import org.json.JSONObject;

/**
 * Xiaomi's open API: the user's openId for an access token ({"result":"ok","data":{"openId"}}).
 */
public class IfaceMiXiaoOpenID implements IParser<String> {
    private static final String URL = "https://open-account.example/user/openidV2";

    public String getUrl(String clientId, String accessToken) {
        return URL + "?clientId=" + clientId + "&token=" + accessToken;
    }

    @Override
    public String parse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        // The openId default is null, so a missing key also gives null rather than an empty
        // string.
        return "ok".equals(json.optString("result")) && data != null ? data.optString("openId", null) : null;
    }
}
