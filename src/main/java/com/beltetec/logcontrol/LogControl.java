package com.beltetec.logcontrol;

import android.util.Log;

/**
 * Log of the glasses SDK. Each call writes its parts, separated by spaces, under the tag
 * "LogControl", after the calling class and method, e.g. "GlassesManager.startGlasses: intern=true".
 */
public class LogControl {

    private static final String TAG = "LogControl";

    public static void d(Object... msgs) {
        Log.d(TAG, join(msgs));
    }

    public static void i(Object... msgs) {
        Log.i(TAG, join(msgs));
    }

    public static void w(Object... msgs) {
        Log.w(TAG, join(msgs));
    }

    public static void e(Object... msgs) {
        Log.e(TAG, join(msgs));
    }

    private static String join(Object... msgs) {
        // 0 is this method, 1 the public one, 2 its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        StringBuilder sb = new StringBuilder(className.substring(className.lastIndexOf('.') + 1))
                .append('.').append(caller.getMethodName()).append(':');
        if (msgs != null) {
            for (Object msg : msgs) {
                sb.append(' ').append(msg);
            }
        }
        return sb.toString();
    }
}
