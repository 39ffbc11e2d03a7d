package org.velreren.android.pingback.internal.utils;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Pingback's faults are logged, never thrown at the app.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    public static void handle(String tag, Throwable throwable) {
        PingbackLog.e(tag, throwable);
    }
}
