package org.velreren.android.corejar.utils;

/**
 * String checks of the core library.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
