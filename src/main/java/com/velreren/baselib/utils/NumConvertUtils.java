package com.velreren.baselib.utils;

public class NumConvertUtils {

    /**
     * The float in the string (spaces around it allowed); defValue for null or a non-number.
     */
    public static float parseFloat(String str, float defValue) {
        if (str == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
