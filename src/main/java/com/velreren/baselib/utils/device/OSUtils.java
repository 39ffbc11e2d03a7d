/*
 * Each check compares one Build field with a fixed name, ignoring case, so any other value, or an
 * empty one, gives false.
 */
package com.velreren.baselib.utils.device;

import android.os.Build;

/**
 * The phone maker's system, told by the build's manufacturer and brand.
 */
public class OSUtils {

    /**
     * Reads MANUFACTURER while the other four read BRAND, so a device whose brand differs from its
     * maker can answer differently.
     */
    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isEMUIByBran() {
        return "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHonorByBran() {
        return "honor".equalsIgnoreCase(Build.BRAND);
    }
}
