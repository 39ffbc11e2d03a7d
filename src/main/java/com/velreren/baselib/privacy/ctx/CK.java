package com.velreren.baselib.privacy.ctx;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.velreren.baselib.privacy.PrivacyApi;

/**
 * The phone's identifiers that the privacy context carries, read through PrivacyApi: "" before the
 * user agrees to the privacy policy, without READ_PHONE_STATE, or where the system refuses them
 * (from Android 10 on it does for every ordinary app).
 */
class CK {

    static String getIMEI(Context context) {
        return PrivacyApi.read(context, "imei", PrivacyApi.INTERVAL_MAJOR,
                c -> telephony(c).getImei(), Manifest.permission.READ_PHONE_STATE);
    }

    static String getMEID(Context context) {
        return PrivacyApi.read(context, "meid", PrivacyApi.INTERVAL_MAJOR,
                c -> telephony(c).getMeid(), Manifest.permission.READ_PHONE_STATE);
    }

    static String getIMSI(Context context) {
        return PrivacyApi.read(context, "imsi", PrivacyApi.INTERVAL_MAJOR,
                c -> telephony(c).getSubscriberId(), Manifest.permission.READ_PHONE_STATE);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
