package com.iqiyi.passportsdk.utils;

import org.json.JSONObject;

/**
 * Null-safe reads of server answers: a null object or a missing key gives "", null or 0.
 */
public class PsdkJsonUtils {
    private PsdkJsonUtils() {
    }

    public static String readString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static JSONObject readObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static int readInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static boolean readBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }
}
