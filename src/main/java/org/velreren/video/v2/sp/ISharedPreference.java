/*
 * Abstracts a store of typed values grouped under a file name sp, so that SharedPreferenceImpl and
 * PropertiesImpl can stand in for each other. In both of them a getter returns defValue when the
 * key is absent.
 */
package org.velreren.video.v2.sp;

import android.content.Context;

/**
 * A key-value store of the SDK, in named files ("sp").
 */
public interface ISharedPreference {
    String getString(Context context, String sp, String key, String defValue);

    void putString(Context context, String sp, String key, String value);

    long getLong(Context context, String sp, String key, long defValue);

    void putLong(Context context, String sp, String key, long value);

    int getInt(Context context, String sp, String key, int defValue);

    void putInt(Context context, String sp, String key, int value);

    boolean getBoolean(Context context, String sp, String key, boolean defValue);

    void putBoolean(Context context, String sp, String key, boolean value);

    /**
     * Removes every key of the one named store.
     */
    void clearAllCache(Context context, String sp);
}
