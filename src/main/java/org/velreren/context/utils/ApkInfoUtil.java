/*
 * Identifies the running client build by comparing the context's package name with six fixed
 * names. Each public check delegates to isPackage, so a null context makes every check false.
 */
package org.velreren.context.utils;

import android.content.Context;

/**
 * Tells the client builds apart by package name. The main and pad names are the ones the other
 * files use; the others follow them.
 */
public class ApkInfoUtil {
    /**
     * Every other name below is this one plus a suffix, but matching is exact, so the pad build
     * ("com.velreren.video.pad") is not reported by isQiyiPackage.
     */
    private static final String PACKAGE_QIYI = "com.velreren.video";
    private static final String PACKAGE_QIYI_HD = "com.velreren.video.pad";
    private static final String PACKAGE_PPS = "com.velreren.video.pps";
    private static final String PACKAGE_GPLAY = "com.velreren.video.gplay";
    private static final String PACKAGE_COMIC = "com.velreren.video.comic";
    private static final String PACKAGE_SPEAKER = "com.velreren.video.speaker";

    public static boolean isQiyiPackage(Context context) {
        return isPackage(context, PACKAGE_QIYI);
    }

    public static boolean isQiyiHdPackage(Context context) {
        return isPackage(context, PACKAGE_QIYI_HD);
    }

    public static boolean isPpsPackage(Context context) {
        return isPackage(context, PACKAGE_PPS);
    }

    public static boolean isGlayPackage(Context context) {
        return isPackage(context, PACKAGE_GPLAY);
    }

    public static boolean isComicPackage(Context context) {
        return isPackage(context, PACKAGE_COMIC);
    }

    public static boolean isSpeakerPackage(Context context) {
        return isPackage(context, PACKAGE_SPEAKER);
    }

    /**
     * Exact, case-sensitive equality: a longer name that merely starts with one of these constants
     * is not a match.
     */
    private static boolean isPackage(Context context, String packageName) {
        return context != null && packageName.equals(context.getPackageName());
    }
}
