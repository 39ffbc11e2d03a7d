package com.velreren.qyapm.agent.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The APM agent's state. The app starts it with its context; in debug every user and every dump
 * is sampled and the monitors run faster. No cloud configuration reaches this app, so the agent
 * and memory switches are on and the sampling rates take everyone (1 in 1); a monitor that fails
 * turns its switch off.
 */
public class QyApm {

    private static volatile Context context;
    private static volatile boolean debug;
    private static volatile boolean started;
    private static volatile boolean memMonitorSwitch = true;

    public static void start(Context ctx, boolean isDebug) {
        context = ctx.getApplicationContext();
        debug = isDebug;
        started = true;
    }

    public static Context getContext() {
        return context;
    }

    /** The APM runs in the app itself: the app is its plug-in. Null before start. */
    public static String getPluginName() {
        return context == null ? null : context.getPackageName();
    }

    public static String getPluginVersion() {
        try {
            return context == null ? null
                    : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isQyapmSwitch() {
        return true;
    }

    public static boolean isMemMonitorSwitch() {
        return memMonitorSwitch;
    }

    public static void setMemMonitorSwitch(boolean on) {
        memMonitorSwitch = on;
    }

    public static int getMemMonitorUserSamplingRate() {
        return 1;
    }

    public static int getMemMonitorUserSamplingRateBase() {
        return 1;
    }

    public static int getMemMonitorPostSamplingRate() {
        return 1;
    }

    public static int getMemMonitorPostSamplingRateBase() {
        return 1;
    }
}
