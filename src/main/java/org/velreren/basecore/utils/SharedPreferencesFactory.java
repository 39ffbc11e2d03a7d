/*
 * Each overload gets its file through sp and, for writes, finishes through save, so every public
 * method checks for a null context itself. Only the int methods take a file name; float, boolean
 * and String always use DEFAULT_SP_NAME.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes of private SharedPreferences. Without a file name the "default_sp" file
 * is used. A null context reads the default value and writes nothing. Writes are applied in the
 * background unless commitNow asks for a synchronous commit.
 */
public class SharedPreferencesFactory {

    private static final String DEFAULT_SP_NAME = "default_sp";

    public static int get(Context context, String key, int defaultValue) {
        return get(context, key, defaultValue, DEFAULT_SP_NAME);
    }

    public static int get(Context context, String key, int defaultValue, String spName) {
        // getInt throws ClassCastException if the key holds a value of another type; defaultValue
        // covers only a missing key or a null context.
        return context == null ? defaultValue : sp(context, spName).getInt(key, defaultValue);
    }

    public static float get(Context context, String key, float defaultValue) {
        return context == null ? defaultValue : sp(context, DEFAULT_SP_NAME).getFloat(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return context == null ? defaultValue : sp(context, DEFAULT_SP_NAME).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return context == null ? defaultValue : sp(context, DEFAULT_SP_NAME).getString(key, defaultValue);
    }

    public static void set(Context context, String key, int value) {
        set(context, key, value, DEFAULT_SP_NAME, false);
    }

    public static void set(Context context, String key, int value, boolean commitNow) {
        set(context, key, value, DEFAULT_SP_NAME, commitNow);
    }

    public static void set(Context context, String key, int value, String spName, boolean commitNow) {
        if (context != null) {
            // Each set opens its own editor, so values written by two calls are saved separately,
            // not as one atomic edit.
            save(sp(context, spName).edit().putInt(key, value), commitNow);
        }
    }

    public static void set(Context context, String key, boolean value) {
        if (context != null) {
            save(sp(context, DEFAULT_SP_NAME).edit().putBoolean(key, value), false);
        }
    }

    public static void set(Context context, String key, String value) {
        if (context != null) {
            save(sp(context, DEFAULT_SP_NAME).edit().putString(key, value), false);
        }
    }

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private static void save(SharedPreferences.Editor editor, boolean commitNow) {
        if (commitNow) {
            // commit blocks the calling thread until the write reaches disk and returns whether it
            // succeeded, which this method ignores.
            editor.commit();
        } else {
            // apply updates the in-memory map at once, so a get right after sees the value, and
            // writes to disk in the background.
            editor.apply();
        }
    }
}
