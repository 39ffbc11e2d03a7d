/*
 * Permission checks for the privacy code; SystemLocation calls hasSelfPermission before choosing
 * GPS, and any result other than PERMISSION_GRANTED gives false.
 */
package com.velreren.baselib.privacy.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Utils {

    /** Whether this app holds the system permission. */
    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
