package com.qualerix.logger;

import com.velreren.vr.log.Logger;

/**
 * Log of the glasses SDK: one tag, sent through the app's Logger.
 */
public class RKLogger {

    private static final String TAG = "RKGlass";

    public static void d(String message) {
        Logger.d(TAG, message);
    }

    public static void i(String message) {
        Logger.i(TAG, message);
    }

    public static void e(String message) {
        Logger.e(TAG, message);
    }
}
