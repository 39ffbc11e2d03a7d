/*
 * Wraps three IM HTTP endpoints (online devices, kick-off and revoke) behind one shared instance.
 * Each public method hands name/value pairs to call, which builds a URL-encoded form and POSTs it
 * to the configured "api" host plus the path through HCHttpActions.post. The body is parsed as
 * JSON only on status 200. The caller then lifts code, msg and a typed data field into an
 * HttpResult.
 */
package com.iqiyi.hcim.http;

import android.os.Message;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OnlineDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM HTTP API ("api" of the host map): form POSTs answered with JSON {code, msg, data}. Each
 * call gives null when the server can't be reached or answers no JSON.
 */
public class CommandServiceImple {

    /**
     * The class holds no state, so one eagerly made instance serves every caller.
     */
    private static final CommandServiceImple INSTANCE = new CommandServiceImple();

    public static CommandServiceImple getInstance() {
        return INSTANCE;
    }

    public HttpResult<List<OnlineDevice>> onlineList(String token, String uid, int authType, String version, String business) {
        // authType is passed as an int and turned to text by String.valueOf in call; a null uid or
        // token is left out of the form rather than sent empty.
        JSONObject answer = call("/apis/device/online", "token", token, "uid", uid, "authType", authType,
                "version", version, "business", business);
        if (answer == null) {
            return null;
        }
        List<OnlineDevice> devices = new ArrayList<>();
        // Missing or non-array data gives an empty device list rather than null.
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject device = data.optJSONObject(i);
            // optString gives "" for a missing deviceId or platform.
            devices.add(new OnlineDevice(device.optString("deviceId"), device.optString("platform")));
        }
        return new HttpResult<>(answer.optString("code"), answer.optString("msg"), devices);
    }

    public HttpResult<Boolean> kickOff(String token, String uid, int authType, String version, String business,
                                       String senderId, String deviceId) {
        JSONObject answer = call("/apis/device/kickoff", "token", token, "uid", uid, "authType", authType,
                "version", version, "business", business, "senderId", senderId, "deviceId", deviceId);
        // optBoolean gives false when data is missing or isn't a boolean, so false can mean a
        // refusal or no data at all.
        return answer == null ? null
                : new HttpResult<>(answer.optString("code"), answer.optString("msg"), answer.optBoolean("data"));
    }

    public HttpResult<Long> revokeMessage(String uid, String targetId, String sessionType, String messageId,
                                          String revokeJson, String token, String authId, String clientVersion,
                                          String privacyType, String business) {
        JSONObject answer = call("/apis/message/revoke", "uid", uid, "targetId", targetId, "sessionType", sessionType,
                "messageId", messageId, "body", revokeJson, "token", token, "authType", authId,
                "version", clientVersion, "privacyType", privacyType, "business", business);
        // optLong gives 0 when data is missing or isn't a number.
        return answer == null ? null
                : new HttpResult<>(answer.optString("code"), answer.optString("msg"), answer.optLong("data"));
    }

    /**
     * The pairs alternate between name and value. For example, ("uid", "a b", "authType", 2,
     * "token", null) gives the form uid=a+b&authType=2, and the null pair is skipped.
     */
    private JSONObject call(String path, Object... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // The & separator depends on the builder's length, so a skipped first pair leaves
                // no leading &.
                if (pairs[i + 1] != null) {
                    form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
                }
            }
            Message answer = HCHttpActions.post(EnvironmentHelper.getHost("api") + path,
                    "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
            // Any other status gives null, including 0 for a failed connection; a 200 answer that
            // isn't a JSON object throws JSONException, which is caught below as null.
            return answer.what == 200 ? new JSONObject((String) answer.obj) : null;
        } catch (UnsupportedEncodingException | JSONException e) {
            return null;
        }
    }
}
