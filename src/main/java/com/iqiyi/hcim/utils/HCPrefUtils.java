/*
 * Typed wrappers over PrefHelper with one key per value. Most getters default to "" when nothing
 * is stored, and the device name defaults to the build model. The host map is the only structured
 * value: it is stored as JSON text and rebuilt into a new map on every read, with no cache.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM SDK's stored values: host map, config, login (uid, token, extra), device and the pending
 * login-failure pingback.
 */
public final class HCPrefUtils {

    private HCPrefUtils() {
    }

    /** Stored as a JSON object; a null map clears it. */
    public static void setHost(Context context, Map<String, String> hostMap) {
        // An empty string is stored instead of removing the key, and getHost treats "" as no map.
        PrefHelper.putString(context, "host_map", hostMap == null ? "" : new JSONObject(hostMap).toString());
    }

    /** Null without a context (a service process before the SDK is set up) or a stored map. */
    public static Map<String, String> getHost(Context context) {
        // A null context skips the preferences entirely and gives null.
        String json = context == null ? null : PrefHelper.getString(context, "host_map", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // Malformed JSON gives an empty map rather than null, so a lookup in it finds nothing and
        // EnvironmentHelper falls back to its defaults key by key.
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            L.w(e);
        }
        return map;
    }

    public static void setConfig(Context context, String config) {
        PrefHelper.putString(context, "config", config);
    }

    public static String getConfig(Context context) {
        return PrefHelper.getString(context, "config", "");
    }

    public static void setResource(Context context, String resource) {
        PrefHelper.putString(context, "resource", resource);
    }

    public static String getAuthToken(Context context) {
        return PrefHelper.getString(context, "auth_token", "");
    }

    public static void setAuthToken(Context context, String token) {
        PrefHelper.putString(context, "auth_token", token);
    }

    public static String getUid(Context context) {
        return PrefHelper.getString(context, "uid", "");
    }

    public static void setUid(Context context, String uid) {
        PrefHelper.putString(context, "uid", uid);
    }

    public static String getQimExtra(Context context) {
        return PrefHelper.getString(context, "qim_extra", "");
    }

    public static void setQimExtra(Context context, String extra) {
        PrefHelper.putString(context, "qim_extra", extra);
    }

    public static String getDeviceName(Context context) {
        // Build.MODEL is the answer only while no device name is stored.
        return PrefHelper.getString(context, "device_name", android.os.Build.MODEL);
    }

    public static void setBadPingback(Context context, String pingback) {
        PrefHelper.putString(context, "bad_pingback", pingback);
    }

    public static String getBadPingback(Context context) {
        return PrefHelper.getString(context, "bad_pingback", "");
    }
}
