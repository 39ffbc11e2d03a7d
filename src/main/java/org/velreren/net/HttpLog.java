package org.velreren.net;

import android.util.Log;

/**
 * Log of the HTTP engine, under the tag "HttpLog". Debug and verbose lines are written only while
 * DEBUG is set; errors always.
 */
public class HttpLog {
    private static final String TAG = "HttpLog";
    public static boolean DEBUG = false;

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }
}
