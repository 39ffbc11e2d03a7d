/*
 * Static helpers used across the passport SDK: string and phone-number checks, URL building,
 * version comparison, device and app values read from the platform or from PB.app(), and
 * night-mode, sizing and keyboard helpers for views. The only state is the shared main-looper
 * handler. Methods that read PB.app() give an empty or default result when it is null, except
 * dip2px(float), which needs it set.
 */
package com.iqiyi.psdk.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.psdk.base.PB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.velreren.video.DeviceId;

/**
 * Stateless helpers of the passport SDK: strings, versions, device values sent with each request,
 * process name and colours.
 */
public class PBUtils {
    /**
     * Log tag of the message parseColor writes for a colour it cannot read.
     */
    private static final String TAG = "PBUtils";
    /** Callbacks of the HTTP proxy and of the IPC tracker run on this main-thread handler. */
    public static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Only static members; no instance is made.
     */
    private PBUtils() {
    }

    public static boolean isEmpty(String str) {
        // Also counts the literal text "null" in any case as empty, so "NULL" and "" both give
        // true; the other checks here inherit this.
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    public static boolean isEquals(String a, String b) {
        // Any two empty-like values are equal, such as null and "null"; otherwise this is a plain
        // case-sensitive equals.
        return isEmpty(a) ? isEmpty(b) : a.equals(b);
    }

    public static boolean isNumeric(String str) {
        // Empty or "null" is not numeric, and every char must be a digit, so "12a" or "-1" gives
        // false.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Mainland numbers (area 86) have 11 digits; others 4 to 20. */
    public static boolean isPhoneLengthValid(String area, String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        // Example: area "86" with "13800000000" has 11 digits, so true; area "852" with "1234" is
        // within 4 to 20, so true. Only the length is checked here, not the characters.
        return "86".equals(area) ? phone.length() == 11 : phone.length() >= 4 && phone.length() <= 20;
    }

    /** True when the comma separated list {@code all} holds {@code one}. */
    public static boolean isContainsAgentType(String all, String one) {
        // Splits on commas and trims each entry, but not one itself: "1, 3" holds "3" but not "
        // 3".
        if (isEmpty(all) || isEmpty(one)) {
            return false;
        }
        for (String s : all.split(",")) {
            if (one.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIqiyiPackage(Context context) {
        return context != null && InterflowConstants.QIYI_PACKAGE_NAME.equals(context.getPackageName());
    }

    /** Only the main video app logs in other apps without asking the user. */
    public static boolean isNoNeedAuth() {
        return isIqiyiPackage(PB.app());
    }

    public static String getCurrentProcessName(Context context) {
        // From Android P the name comes from Application. Before that, the running processes are
        // scanned for this pid, and the package name is the fallback when none matches or the list
        // is missing. That older path needs a non-null context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String appendUrlParam(String url, String params) {
        // Examples: "a?x=1" with "y=2" gives "a?x=1&y=2"; "a?" or "a?x=1&" just has params
        // appended; "a" gives "a?y=2". Empty params return the url untouched, and the url itself
        // must not be null.
        if (isEmpty(params)) {
            return url;
        }
        if (url.contains("?")) {
            return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
        }
        return url + "?" + params;
    }

    public static String encoding(String str) {
        // Null gives "", and anything else gets UTF-8 form encoding, where a space becomes "+". If
        // the charset were refused, the input comes back as is.
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** The device id (qyid) of the id SDK. */
    public static String getQyId() {
        // Gives "" until PB holds the application.
        return PB.app() == null ? "" : DeviceId.getQiyiId(PB.app());
    }

    /**
     * getQyIdV2, getBiqid and getIqid all return the same qyid.
     */
    public static String getQyIdV2() {
        return getQyId();
    }

    public static String getBiqid() {
        return getQyId();
    }

    public static String getIqid() {
        return getQyId();
    }

    public static String getDeviceName(boolean withBluetooth) {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getFromSDK() {
        return "1";
    }

    public static String getHuiVersion() {
        return "";
    }

    public static String getEHP() {
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any lookup failure or a missing versionName gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** The phone number as the server takes it: digits only. */
    public static String getDesenPhone(String phone) {
        // Drops every non-digit, including plus signs, dashes and spaces: "+86 138-0013" gives
        // "861380013".
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    public static String getStringExtra(Bundle bundle, String key) {
        // Bundle's default form gives "" both for a missing key and for a null value, and a null
        // bundle gives "" too.
        return bundle == null ? "" : bundle.getString(key, "");
    }

    /** Compares dotted version names part by part: "8.10" is above "8.9". */
    public static int compareVersion(String v1, String v2) {
        // Missing parts count as 0, so "1.0" equals "1". Example "8.10" against "8.9": 8 equals 8,
        // then 10 > 9, so the result is 1. A null version acts as having no parts.
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    public static int parseInt(String str) {
        try {
            // Trims first. Null, empty or non-numeric text such as "8a", and values too large for
            // an int, all give 0, so compareVersion reads such parts as 0.
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int parseColor(String color) {
        try {
            // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a known colour name; anything else
            // is logged and becomes opaque black.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            PBLog.d(TAG, "parseColor: " + color);
            return Color.BLACK;
        }
    }

    public static int dip2px(float dp) {
        // Rounds half up by adding 0.5 before the int cast: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px. Needs PB.app() to be set.
        return (int) (dp * PB.app().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setImageResource(ImageView view, int darkRes, int res) {
        if (view != null) {
            // Night mode in the application's configuration picks darkRes; with no application the
            // light resource is used.
            boolean dark = PB.app() != null && (PB.app().getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
            view.setImageResource(dark ? darkRes : res);
        }
    }

    public static boolean isActivityAvailable(Activity activity) {
        // Finishing or destroyed activities count as unavailable.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The system's night mode. */
    public static boolean isDrakMode(Context context) {
        // Only UI_MODE_NIGHT_YES counts; an undefined night mode or a null context gives false.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isUiDark() {
        return isDrakMode(PB.app());
    }

    public static int dip2px(Context context, int dp) {
        // Same rounding as dip2px(float), but uses the given context, which must not be null.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean getBooleanExtra(Bundle bundle, String key) {
        // Gives false for a null bundle or a missing key.
        return bundle != null && bundle.getBoolean(key);
    }

    /** Digits (a masked number may hold '*'), else not a phone number. */
    public static boolean isNotPhoneNum(String phone) {
        // Asterisks are removed first, so "138****0000" counts as a phone number (false), while
        // "abc" or "****", which leaves nothing, does not (true).
        return isEmpty(phone) || !isNumeric(phone.replace("*", ""));
    }

    /** Digits of the area's length; a mainland (86) number starts with 1. */
    public static boolean isStrictPhoneNum(String area, String phone) {
        // Example: area "86" with "23800000000" has 11 digits but fails the leading-1 check; area
        // "44" with "7700900" passes on digits and length alone.
        return isNumeric(phone) && isPhoneLengthValid(area, phone) && (!"86".equals(area) || phone.startsWith("1"));
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // Closes the keyboard of the view's window; a null view or a missing input service
            // does nothing.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** The user has ticked the protocol box of the login pages. */
    public static boolean isProtocolAgreed() {
        // Reads the tick from the PBLoginFlow singleton, so it reflects the login flow under way.
        return com.iqiyi.psdk.base.login.PBLoginFlow.get().isSelectProtocol();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, no service or no active network gives false; an active network that is
        // not connected also gives false.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
