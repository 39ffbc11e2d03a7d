package org.velreren.context;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

/**
 * Holds the application context for code that has no context of its own.
 */
public class QyContext {

    private static Context sAppContext;

    /**
     * Keeps the application context of the given context; null is ignored.
     */
    public static void bindContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Null until bindContext has been called.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * True when this process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        return context != null && context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The app's channel key, from the application meta-data "APP_CHANNEL_KEY"; "" without it.
     */
    public static String getAppChannelKey() {
        try {
            Bundle metaData = sAppContext.getPackageManager()
                    .getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString("APP_CHANNEL_KEY", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The versionName of the app; "" when it cannot be read.
     */
    public static String getClientVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
