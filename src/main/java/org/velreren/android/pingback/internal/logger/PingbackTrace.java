package org.velreren.android.pingback.internal.logger;

/**
 * Notes the app's pingback set-up calls in the log.
 */
public final class PingbackTrace {
    private static final String TAG = "PingbackManager.Trace";

    private PingbackTrace() {
    }

    public static void startup() {
        PingbackLog.i(TAG, "startup");
    }

    public static void on(String event, String value) {
        PingbackLog.i(TAG, event, " ", value);
    }
}
