package org.velreren.video.util.reporter;

import android.util.Log;

import java.util.Map;

/**
 * Reports an SDK error with its tag (DdErrorConstant) and extra facts; this app has no error
 * service for them, so they go to the log.
 */
public class DdErrorReporter {
    private static final String TAG = "QyContext_IQID_Report";

    public static void reportError(Throwable t, String tag, Map<String, String> extra) {
        Log.w(TAG, tag + (extra == null ? "" : " " + extra), t);
    }
}
