package com.iqiyi.hcim.utils;

/** Number parsing that gives 0 for empty or malformed text. */
public final class NumUtils {

    private NumUtils() {
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static int parseInteger(String s) {
        return (int) parseLong(s);
    }
}
