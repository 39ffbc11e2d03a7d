/*
 * Reads device identifiers and package install state, returning "" or false instead of throwing
 * when a lookup fails. getImei never reads the device and always returns "".
 */
package com.norvabex.cupid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

/**
 * Get ids of devices and app installed status.
 */
public class DeviceInfo {
    private static final String TAG = "[CUPID]";

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "get android id error", e);
        }
        return androidId;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getAAID(Context context) {
        String aaid = "";
        try {
            // Any failure, such as an absent advertising-id service, leaves "".
            aaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.e(TAG, "get AAID error. ", e);
        }

        return aaid;
    }

    /**
     * Same checks as CupidUtils.isAppInstalled: a null context or empty name gives false, and a
     * missing package throws inside getPackageInfo and also yields false.
     */
    public static boolean isAppInstalled(Context context, String appPackageName) {
        if (null == context || null == appPackageName || appPackageName.equals("")) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            return packageInfo != null;
        } catch (Exception e) {

        }
        return false;
    }
}
