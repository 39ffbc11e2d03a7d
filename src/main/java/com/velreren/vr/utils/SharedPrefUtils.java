/*
 * Lazily creates one shared wrapper around the private "ivr_config" preferences file and exposes
 * typed getters and setters. Getters return the given default when the key is absent. Setters
 * write with apply(), so the new value is visible in memory at once while the disk write happens
 * in the background.
 */
package com.velreren.vr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.vr.app.VRApplication;

public class SharedPrefUtils {
  private final static String prefName = "ivr_config";

  private volatile static SharedPrefUtils instance;
  private SharedPreferences sharedPref = null;

  private SharedPrefUtils(Context context) {
    sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  /**
   * Double-checked locking on the volatile field builds only one instance, and
   * VRApplication.getInstance() must already return a context at the first call.
   */
  public static SharedPrefUtils getInstance() {
    if (instance == null) {
      synchronized (SharedPrefUtils.class) {
        if (instance == null) {
          instance = new SharedPrefUtils(VRApplication.getInstance());
        }
      }
    }
    return instance;
  }

  public String getString(String key, String defaultValue) {
    return sharedPref.getString(key, defaultValue);
  }

  public void putString(String key, String value) {
    sharedPref.edit().putString(key, value).apply();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return sharedPref.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    sharedPref.edit().putBoolean(key, value).apply();
  }

  public int getInt(String key, int defaultValue) {
    return sharedPref.getInt(key, defaultValue);
  }

  public void putInt(String key, int value) {
    sharedPref.edit().putInt(key, value).apply();
  }

  public long getLong(String key, long defaultValue) {
    return sharedPref.getLong(key, defaultValue);
  }

  /**
   * Despite its name, this overload stores a long, which is read back with getLong. A call such as
   * putBoolean(key, 5) picks it, because an int widens to long but not to boolean.
   */
  public void putBoolean(String key, long value) {
    sharedPref.edit().putLong(key, value).apply();
  }

  public float getFloat(String key, float defaultValue) {
    return sharedPref.getFloat(key, defaultValue);
  }

  public void putFloat(String key, float value) {
    sharedPref.edit().putFloat(key, value).apply();
  }
}
