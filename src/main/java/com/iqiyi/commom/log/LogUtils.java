/*
 * Writes debug lines by joining all their parts with no separator, and writes error lines under a
 * given tag or the fixed tag KPush.
 */
package com.iqiyi.commom.log;

import android.util.Log;

/** The push SDK's log. */
public final class LogUtils {

    private static final String TAG = "KPush";

    private LogUtils() {
    }

    public static void logd(String tag, Object... msg) {
        StringBuilder sb = new StringBuilder();
        // For example, logd(t, "a", 1) logs "a1".
        for (Object o : msg) {
            sb.append(o);
        }
        Log.d(tag, sb.toString());
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
