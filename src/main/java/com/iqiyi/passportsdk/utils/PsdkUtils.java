/*
 * Small static helpers of the passport layer. Most delegate to PBUtils; the rest read the system
 * build, the package manager or a string. They share no state and need no particular call order.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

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
        // Gives, for example, Android/<release> (<model>), both taken from Build.
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            // The package counts as installed when getPackageInfo finds the package named by
            // WECHAT_PACKAGE. Only the not-found exception is caught.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 0 for text that is no number. */
    public static long parseLong(String str) {
        try {
            // trim lets padded digits parse. A null string (NullPointerException) and a non-number
            // (NumberFormatException) both land in the catch. For example, " 42 " gives 42 and
            // "4x" gives 0.
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static int dip2px(int dp) {
        return PBUtils.dip2px(dp);
    }

    public static int parseColor(String color) {
        return PBUtils.parseColor(color);
    }

    public static boolean isNetworkAvailable(Context context) {
        return PBUtils.isNetworkAvailable(context);
    }

    /** A Xiaomi system (MIUI), known by its maker. */
    public static boolean isMIUI() {
        // Only the maker is compared, and case is ignored.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The btype of a third-party login type in the login statistics. */
    public static String transLoginType(int loginType) {
        // Four types have fixed codes; any other type gets "p" plus its number, so 15 gives "p15".
        switch (loginType) {
            case 4:
                return "pqq";
            case 29:
                return "pwx";
            case 2:
                return "pwb";
            case 30:
                return "pxiaomi";
            default:
                return "p" + loginType;
        }
    }

    /** Colours the 《...》 parts of the text (the documents the user agrees to). */
    public static void buildLinkText(TextView textView, String text, int color) {
        SpannableString span = new SpannableString(text);
        // Each pass starts at the next 《 after the previous one and colours up to the first 》
        // after it, with both marks included (end + 1 because the span end is exclusive). "read
        // 《A》 and 《B》" gets two spans, and an unmatched 《 ends the loop.
        for (int start = text.indexOf('《'); start >= 0; start = text.indexOf('《', start + 1)) {
            int end = text.indexOf('》', start);
            if (end < 0) {
                break;
            }
            span.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }
}
