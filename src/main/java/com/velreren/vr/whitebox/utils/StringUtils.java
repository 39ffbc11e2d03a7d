package com.velreren.vr.whitebox.utils;

public class StringUtils {

    /**
     * True unless the text is null or "".
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }
}
