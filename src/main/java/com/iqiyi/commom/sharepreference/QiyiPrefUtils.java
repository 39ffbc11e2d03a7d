package com.iqiyi.commom.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's stored values: app id, IM token, device id, connect parameters, last push id. */
public final class QiyiPrefUtils {

    /** Android, as the push server counts operating systems. */
    private static final int OS_PLATFORM_ANDROID = 1;

    private QiyiPrefUtils() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kepler_push", Context.MODE_PRIVATE);
    }

    public static void setImToken(Context context, String token) {
        prefs(context).edit().putString("im_token", token).apply();
    }

    public static String getImToken(Context context) {
        return prefs(context).getString("im_token", "");
    }

    public static void setAppId(Context context, int appId) {
        prefs(context).edit().putInt("app_id", appId).apply();
    }

    public static int getAppId(Context context) {
        return prefs(context).getInt("app_id", 0);
    }

    public static void setPushStringParam(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** "appVer", "kepler_push_channel", "kepler_push_os_version" ...; "" when unset. */
    public static String getPushStringParam(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** The id of the last push dispatched. */
    public static void setMsgId(Context context, long msgId) {
        prefs(context).edit().putLong("msg_id", msgId).apply();
    }

    public static long getMsgId(Context context) {
        return prefs(context).getLong("msg_id", 0L);
    }

    public static int getPushOsPlatform(Context context) {
        return OS_PLATFORM_ANDROID;
    }
}
