package com.velreren.vr.whitebox.utils;

public class StringUtils {

    /**
     * True unless the text is null or "".
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }

    /**
     * True unless the text is null, "" or whitespace only.
     */
    public static boolean isNotBlank(CharSequence cs) {
        return cs != null && cs.toString().trim().length() > 0;
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return cs1 == null ? cs2 == null : cs2 != null && cs1.toString().equals(cs2.toString());
    }

    public static String lowerCase(String str) {
        return str == null ? null : str.toLowerCase();
    }
}
