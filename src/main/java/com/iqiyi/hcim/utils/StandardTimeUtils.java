package com.iqiyi.hcim.utils;

/** The time stamped on login extras and pingbacks, in milliseconds. */
public final class StandardTimeUtils {

    private StandardTimeUtils() {
    }

    public static long getStandardTime() {
        return System.currentTimeMillis();
    }
}
