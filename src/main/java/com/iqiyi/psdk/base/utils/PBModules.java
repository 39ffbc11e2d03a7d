package com.iqiyi.psdk.base.utils;

import com.iqiyi.psdk.base.PB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values of other modules sent with passport requests: the device fingerprint and the device
 * environment.
 */
public class PBModules {
    private PBModules() {
    }

    /** The host's device fingerprint; "" when it has none yet. */
    public static String getDfp() {
        String dfp = PB.getter() == null ? null : PB.getter().getDfp();
        return dfp == null ? "" : dfp;
    }

    public static String getFingerPrint() {
        return getDfp();
    }

    /** Model, system version and device id as JSON. */
    public static String getEnvinfo() {
        JSONObject env = new JSONObject();
        try {
            env.put("model", PBUtils.getDeviceType());
            env.put("os", android.os.Build.VERSION.RELEASE);
            env.put("qyid", PBUtils.getQyId());
        } catch (JSONException e) {
            PBExceptionUtils.printStackTrace(e);
        }
        return env.toString();
    }
}
