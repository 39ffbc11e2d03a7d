/*
 * Writes pingback's log lines to the app's logger when one is set, else through android.util.Log.
 * v and d write only when DebugLog reports debug; i, w and e always write.
 */
package org.velreren.android.pingback.internal.logger;

import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * Pingback's log: to the app's logger when one is set, else to DebugLog. Verbose and debug lines
 * are written only in debug.
 */
public final class PingbackLog {
    private static volatile IPingbackLogger sLogger;

    private PingbackLog() {
    }

    public static void setLogger(IPingbackLogger logger) {
        sLogger = logger;
    }

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void v(String tag, Object... args) {
        // Checked before log so the arguments are not formatted when the line would be dropped.
        if (isDebug()) {
            log(Log.VERBOSE, tag, args);
        }
    }

    public static void d(String tag, Object... args) {
        if (isDebug()) {
            log(Log.DEBUG, tag, args);
        }
    }

    public static void i(String tag, Object... args) {
        log(Log.INFO, tag, args);
    }

    public static void w(String tag, Object... args) {
        log(Log.WARN, tag, args);
    }

    public static void e(String tag, Object... args) {
        log(Log.ERROR, tag, args);
    }

    private static void log(int priority, String tag, Object... args) {
        StringBuilder message = new StringBuilder();
        for (Object arg : args) {
            // Throwables expand to full stack traces and everything else goes through
            // String.valueOf, so null prints "null"; arguments are joined with no separator, e.g.
            // "sent: " and 3 give "sent: 3".
            message.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        // Read once, so a logger cleared by another thread mid-call does not cause a
        // NullPointerException.
        IPingbackLogger logger = sLogger;
        if (logger != null) {
            logger.log(priority, tag, message.toString());
        } else {
            Log.println(priority, tag, message.toString());
        }
    }
}
