/*
 * Stores and reads one agreement flag in the private "default_sp" preferences. saveLicenseValue
 * only ever writes true, so once it has run, isLicensed keeps returning true.
 */
package com.velreren.vr.privacy;

import android.content.Context;
import android.content.SharedPreferences;

public class LicenseUtil {
    
    private static final String SP_KEY_LICENCE_FLAG = "SP_KEY_LICENCE_FLAG";

    /**
     * 保存协议同意标记
     *
     * @param context
     */
    public static void saveLicenseValue(Context context) {
        // With a null context nothing is saved.
        if (context == null){
            return;
        }
        SharedPreferences spf = context.getSharedPreferences("default_sp", Context.MODE_PRIVATE);
        spf.edit().putBoolean(SP_KEY_LICENCE_FLAG, true).apply();
    }

    /**
     * 检查是否同意隐私保护协议
     * @param context
     * @return
     */
    public static boolean isLicensed(Context context) {
        if (context == null){
            return false;
        }
        SharedPreferences spf = context.getSharedPreferences("default_sp", Context.MODE_PRIVATE);
        // Returns false until saveLicenseValue has run on this app's data.
        return spf.getBoolean(SP_KEY_LICENCE_FLAG, false);
    }
}
