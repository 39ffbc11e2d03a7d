package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.iqiyi.psdk.base.utils.PBUtils;

/**
 * Helpers of the passport layer.
 */
public class PsdkUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private PsdkUtils() {
    }

    public static boolean isEmpty(String str) {
        return PBUtils.isEmpty(str);
    }

    public static String getVersionName(Context context) {
        return PBUtils.getVersionName(context);
    }

    public static String getUserAgentInfo() {
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 0 for text that is no number. */
    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
