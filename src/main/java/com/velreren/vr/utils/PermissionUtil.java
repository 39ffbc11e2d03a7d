/*
 * Reports whether a permission is granted and logs both the request and the outcome.
 */
package com.velreren.vr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import androidx.core.content.PermissionChecker;

import com.iqiyi.ivrcinema.vrservice.SystemPropertyReader;
import com.velreren.vr.log.Logger;

public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    public static boolean hasSelfPermission(Context context, String permission) {
        Logger.d(TAG, "vr.qy: hasSelfPermission permision=" + permission);
        boolean ret = false;
        try {
            // On MIUI the check goes through PermissionChecker with the Binder caller's pid and
            // uid, which outside an incoming IPC call are this process's own; elsewhere the
            // context checks this process's pid and uid directly.
            ret = (SystemPropertyReader.isMiuiRom() ? PermissionChecker.checkPermission(context, permission,
                    Binder.getCallingPid(), Binder.getCallingUid(), context.getPackageName()) :
                    context.checkPermission(permission, Process.myPid(), Process.myUid())) ==
                    PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // Any exception leaves the result false, so a failed check reads as denied.
            e.printStackTrace();
        }
        Logger.d(TAG, "vr.qy: hasSelfPermission hasPermission=" + ret);
        return ret;
    }
}
