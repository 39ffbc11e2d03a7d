package org.velreren.video.util;

import android.content.Context;
import android.os.Build;

import com.velreren.baselib.privacy.PrivacyApi;

/**
 * Device identifiers. The phone ids (IMEI, IMSI), the Bluetooth address and the build serial are
 * closed to apps on the Android versions this app runs on: they are "".
 */
public class DeviceUtil {

    public static String getImei(Context context) {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getBluetoothAddress(Context context) {
        return "";
    }

    public static String getBuildSerial(Context context) {
        return "";
    }

    /** Read through the privacy gate: "" until the user has agreed. */
    public static String getAndroidId(Context context) {
        return PrivacyApi.getPhAndId(context);
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }
}
