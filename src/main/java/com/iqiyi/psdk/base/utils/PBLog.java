package com.iqiyi.psdk.base.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Passport SDK log: debug lines through DebugLog; the format form fills its arguments with
 * String.format.
 */
public class PBLog {
    private PBLog() {
    }

    public static void d(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        try {
            DebugLog.d(tag, String.format(format, args));
        } catch (RuntimeException e) {
            DebugLog.d(tag, format);
        }
    }
}
