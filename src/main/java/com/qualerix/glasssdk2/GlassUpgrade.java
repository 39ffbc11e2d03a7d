package com.qualerix.glasssdk2;

import android.content.Context;

/**
 * Glass firmware that the app ships for an upgrade. This app ships none: there is no SDK firmware
 * version and no upgrade to prepare.
 */
public class GlassUpgrade {

    public GlassUpgrade(Context context) {
    }

    public boolean prepareUpgrade(String hwVersion, GlassUpgradeListener listener) {
        return false;
    }

    public String getSDKFirmwareVersion(String hwVersion) {
        return null;
    }

    /**
     * Compares dotted numbers part by part ("1.10" is above "1.9"); 0 when either is missing.
     */
    public static int FwVersionCompare(String versionA, String versionB) {
        if (versionA == null || versionB == null) {
            return 0;
        }
        String[] a = versionA.split("\\.");
        String[] b = versionB.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int result = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
