/*
 * Static SharedPreferences access through PB.app(), so PB's context must be set before any call.
 * Small values go to the file the caller names and are saved with apply. The large user-info
 * values use a file of their own and are saved with commit, which blocks until written.
 */
package com.iqiyi.psdk.base.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.psdk.base.PB;

/**
 * The passport SDK's SharedPreferences: small values in the file a caller names, large values
 * (the cached user info) in a file of their own, written at once.
 */
public class PBSP {
    /**
     * Kept apart from callers' files so the large cached user info stays in its own file.
     */
    private static final String BIG_SP_NAME = "com.iqiyi.passportsdk.big";

    private PBSP() {
    }

    /**
     * Opens the named file in private mode on every call.
     */
    private static SharedPreferences sp(String spName) {
        return PB.app().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defValue, String spName) {
        return sp(spName).getString(key, defValue);
    }

    public static int getValue(String key, int defValue, String spName) {
        return sp(spName).getInt(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue, String spName) {
        return sp(spName).getBoolean(key, defValue);
    }

    public static void saveKeyValue(String key, String value, String spName) {
        // apply updates memory at once and writes to disk later.
        sp(spName).edit().putString(key, value).apply();
    }

    public static void saveKeyValue(String key, int value, String spName) {
        sp(spName).edit().putInt(key, value).apply();
    }

    public static void saveKeyValue(String key, boolean value, String spName) {
        sp(spName).edit().putBoolean(key, value).apply();
    }

    public static void saveBigKeyValueSync(String key, String value) {
        // commit blocks until the value is on disk.
        sp(BIG_SP_NAME).edit().putString(key, value).commit();
    }

    public static String getBigValueSync(String key, String defValue) {
        return sp(BIG_SP_NAME).getString(key, defValue);
    }
}
