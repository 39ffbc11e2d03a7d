package com.iqiyi.psdk.base.utils;

import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Logs a caught exception with its stack trace instead of rethrowing it.
 */
public class PBExceptionUtils {
    private PBExceptionUtils() {
    }

    public static void printStackTrace(Throwable e) {
        ExceptionUtils.printStackTrace(e);
    }

    public static void printStackTrace(String tag, Throwable e) {
        PBLog.d(tag, String.valueOf(e));
        ExceptionUtils.printStackTrace(e);
    }
}
