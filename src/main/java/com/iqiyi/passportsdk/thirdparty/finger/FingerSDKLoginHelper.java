package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.pm.PackageManager;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;

/**
 * Fingerprint login support of this device, and the fingerprint login mark of the account.
 */
public class FingerSDKLoginHelper {
    private static final String KEY_SUPPORT = "psdk_finger_support_type";
    private static final String KEY_REGISTERED = "psdk_finger_registered";

    private FingerSDKLoginHelper() {
    }

    /** Stores 1 when the device has a fingerprint reader, else 0. */
    public static void checkSupportFingerType() {
        boolean has = PB.app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        PBSP.saveKeyValue(KEY_SUPPORT, has ? 1 : 0, PBSpUtil.SP_NAME);
    }

    public static boolean isSupportFinger() {
        return PBSP.getValue(KEY_SUPPORT, 0, PBSpUtil.SP_NAME) == 1;
    }

    public static boolean isFingerRegistered() {
        return PBSP.getValue(KEY_REGISTERED, false, PBSpUtil.SP_NAME);
    }

    public static void logoutFinger() {
        PBSP.saveKeyValue(KEY_REGISTERED, false, PBSpUtil.SP_NAME);
    }
}
