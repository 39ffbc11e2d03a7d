/*
 * Detects whether the device runs Harmony and records the OS type, Harmony version and pure-mode
 * setting in static fields. It sends them to the native layer as JSON, together with the user
 * agent and one app's install state. initSdkStatus sets these values in order, because the version
 * and pure-mode readers both depend on the OS type it picks. The other helpers Base64-encode
 * strings, check installed packages and decode native UTF-8 bytes.
 */
package com.norvabex.cupid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norvabex.cupid.CupidJni;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Common methods.
 */
public class CupidUtils {

    private static final String TAG = "[CUPID]";

    /**
     * "2" until setOsType changes it; initSdkStatus writes "5" when Harmony is detected.
     */
    private static String osType = "2";

    /**
     * Stays "" until setHarmonyOSVersion runs, which writes "-1" for any OS type other than "5".
     */
    private static String harmonyOSVersion = "";

    /**
     * Stays -1 unless setHarmonyPureMode reads the setting on Harmony; -1 is also the value used
     * when the setting is absent.
     */
    private static int harmonyPureMode = -1;

    private static final String BAIDU_BOX = "com.baidu.searchbox";

    /**
     * To Base64 from string.
     *
     * @param message information to code
     * @return The base64 string.
     */
    public static String base64Encode(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        // getBytes uses the platform default charset; NO_WRAP keeps the output on one line.
        return new String(Base64.encode(message.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Maps the output to the URL-safe alphabet and drops padding: "a" encodes to "YQ==" and is
     * returned as "YQ".
     */
    public static String base64EncodeUrlSafe(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String base64EncodedStr = base64Encode(s);
        return base64EncodedStr.replace("+", "-")
                .replace("/", "_")
                .replace("=", "");
    }

    public static boolean isValidStr(String str) {
        return str != null && !str.equals("");
    }

    public static boolean isAppInstalled(Context context, String appPackageName) {
        if (null == context || !isValidStr(appPackageName)) {
            return false;
        }
        try {
            // A missing package makes getPackageInfo throw, which lands in the empty catch and
            // yields false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            return packageInfo != null;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * init sdk status set
     */
    public static void setOsType(String osTypeVaule) {
        osType = osTypeVaule;
    }

    public static String getOsType() {
        return osType;
    }

    public static boolean isHarmonyOs(Context context) {
        // The checks run in order and stop at the first one that reports Harmony.
        return isHarmonyOSByOsBrand() || isHarmonyOSByFaManager(context) || isHarmonyOsBySystemCapability();
    }

    public static boolean isHarmonyOSByOsBrand() {
        try {
            Class<?> classInfo = Class.forName("com.huawei.system.BuildEx");
            Method method = classInfo.getMethod("getOsBrand");
            // getOsBrand is invoked as a static method, so the class object passed as receiver is
            // ignored.
            if ("harmony".equals(method.invoke(classInfo))) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "isHarmonyOSByOsBrand ClassNotFoundException:" + e);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "isHarmonyOSByOsBrand NoSuchMethodException:" + e);
        } catch (Exception e) {
            Log.w(TAG, "isHarmonyOSByOsBrand Exception:" + e);
        }
        return false;
    }

    public static boolean isHarmonyOSByFaManager(Context context) {

        try {
            return isAppInstalled(context, "com.huawei.ohos.famanager");
        } catch (Throwable e) {
            Log.w(TAG, "isHarmonyOSByFaManager:" + e);
        }

        return false;
    }

    public static boolean isHarmonyOsBySystemCapability() {
        try {
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "isHarmonyOsBySystemCapability throwable:" + e);
        }
        return false;
    }

    public static void setHarmonyOSVersion(String osType) {
        if(!"5".equals(osType)){
            harmonyOSVersion = "-1";
            return;
        }
        try {
            final Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            // On any reflection failure the field keeps its previous value, which is "" if it was
            // never set.
            harmonyOSVersion = (String) method.invoke(cls, "hw_sc.build.platform.version");
        } catch (Exception exception) {
            Log.w(TAG, "Set harmony os version occured exception: " + exception.toString());
        }

    }

    public static String getHarmonyOSVersion() {
        return harmonyOSVersion;
    }

    public static void setHarmonyPureMode(Context context, String osType) {
        try {
            if (context != null && "5".equals(osType)) {
                harmonyPureMode = Settings.Secure.getInt(context.getContentResolver(), "pure_mode_state", -1);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Set harmony pure mode occured exception: " + e.toString());
        }
    }

    public static int getHarmonyPureMode() {
        return harmonyPureMode;
    }

    public static void initSdkStatus(Context context) {
        String os_type = isHarmonyOs(context) ? "5" : "2";
        setOsType(os_type);
        setHarmonyOSVersion(os_type);
        setHarmonyPureMode(context, os_type);

        try {
            JSONObject json = new JSONObject();
            json.put("os_type", os_type);
            json.put("harmony_version", getHarmonyOSVersion());
            json.put("harmony_pure_mode", getHarmonyPureMode());
            json.put("android_ua", System.getProperty("http.agent", ""));
            // Sent as "1" when the package is installed and "" otherwise.
            json.put("baidu_box_installed", DeviceInfo.isAppInstalled(context, BAIDU_BOX) ? "1" : "");
            // Failures while building or sending the JSON are only logged; the static fields set
            // above keep their new values.
            CupidJni.jniSetSdkStatus(json.toString());
        } catch (Throwable throwable) {
            Log.w(TAG, "Set cupid sdkstatus occured exception: " + throwable.toString());
        }
    }

    /**
     * A null array makes the constructor throw, so "" is returned; malformed UTF-8 sequences are
     * replaced rather than rejected.
     */
    public static String convertCStringToJniSafeString(byte[] input) {
        String result = "";
        try {
            result = new String(input, "UTF-8");
        } catch (Throwable throwable) {
            Log.e(TAG, "convertCStringToJniSafeString Couldn't convert the jbyteArray to jstring.", throwable);
        }
        return result;
    }
}
