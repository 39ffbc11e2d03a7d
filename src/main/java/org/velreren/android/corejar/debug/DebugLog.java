package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * Logs through android.util.Log. The message parts are joined without separators; a Throwable
 * part is written with its stack trace.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    /**
     * Debug output is on when the log level of the tag "DebugLog" is DEBUG or lower, e.g. after
     * "adb shell setprop log.tag.DebugLog DEBUG".
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String tag, Object... msgs) {
        Log.v(tag, join(msgs));
    }

    public static void d(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        Log.i(tag, join(msgs));
    }

    public static void w(String tag, Object... msgs) {
        Log.w(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        Log.e(tag, join(msgs));
    }

    /**
     * Debug-level output, written only while isDebug() is true.
     */
    public static void log(String tag, Object... msgs) {
        if (isDebug()) {
            Log.d(tag, join(msgs));
        }
    }

    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
        return sb.toString();
    }
}
