/*
 * Sends all SDK logging to android.util.Log under one shared tag. The switch and the tag are
 * volatile statics, so a toggle on one thread is seen by logging on other threads without locking;
 * i also logs whatever the switch says.
 */
package com.iqiyi.hcim.utils;

import android.util.Log;

/**
 * The IM SDK's log: debug lines only while debugging is on (see {@link #toggle}), the "a" forms
 * always; warnings and errors always.
 */
public final class L {

    private static volatile boolean enabled;
    private static volatile String tag = "HCSDK";

    private L() {
    }

    public static void toggle(boolean enable, String suffix) {
        enabled = enable;
        // For example, toggle(true, ":im") makes the tag "HCSDK:im", and a null suffix gives plain
        // "HCSDK".
        tag = "HCSDK" + (suffix == null ? "" : suffix);
    }

    public static void d(String msg, Object... more) {
        if (enabled) {
            StringBuilder sb = new StringBuilder(msg);
            // Extra arguments are appended with no separator, each through its toString.
            for (Object o : more) {
                sb.append(o);
            }
            Log.d(tag, sb.toString());
        }
    }

    public static void df(String format, Object... args) {
        if (enabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void adf(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void w(Throwable e) {
        Log.w(tag, e);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
