/*
 * Maps each store name to the app's private SharedPreferences of that name and forwards every call
 * to it. Values therefore keep their types, instead of being saved as text as in PropertiesImpl.
 */
package org.velreren.video.v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The primary store: the app's private SharedPreferences of that name.
 */
public class SharedPreferenceImpl implements ISharedPreference {

    private static SharedPreferences sp(Context context, String sp) {
        // The platform caches each SharedPreferences by name, so looking it up on every call
        // returns the same loaded instance after the first call.
        return context.getSharedPreferences(sp, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(Context context, String sp, String key, String defValue) {
        return sp(context, sp).getString(key, defValue);
    }

    @Override
    public void putString(Context context, String sp, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get in
        // this process already sees the new value.
        sp(context, sp).edit().putString(key, value).apply();
    }

    @Override
    public long getLong(Context context, String sp, String key, long defValue) {
        return sp(context, sp).getLong(key, defValue);
    }

    @Override
    public void putLong(Context context, String sp, String key, long value) {
        sp(context, sp).edit().putLong(key, value).apply();
    }

    @Override
    public int getInt(Context context, String sp, String key, int defValue) {
        // A key saved under another type, for example with putLong, makes this getter throw
        // ClassCastException.
        return sp(context, sp).getInt(key, defValue);
    }

    @Override
    public void putInt(Context context, String sp, String key, int value) {
        sp(context, sp).edit().putInt(key, value).apply();
    }

    @Override
    public boolean getBoolean(Context context, String sp, String key, boolean defValue) {
        return sp(context, sp).getBoolean(key, defValue);
    }

    @Override
    public void putBoolean(Context context, String sp, String key, boolean value) {
        sp(context, sp).edit().putBoolean(key, value).apply();
    }

    @Override
    public void clearAllCache(Context context, String sp) {
        sp(context, sp).edit().clear().apply();
    }
}
