package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

public class ExceptionUtils {

    /**
     * Logs the throwable with its stack trace under the tag "ExceptionUtils" instead of
     * printing it to stderr.
     */
    public static void printStackTrace(Throwable e) {
        DebugLog.e("ExceptionUtils", e);
    }
}
