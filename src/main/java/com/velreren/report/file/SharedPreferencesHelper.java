/*
 * Wraps the "LOGRECORD-PRIVATE" shared preferences file with typed getters and setters. Each
 * setter puts its value through one shared editor and commits at once, so the value is stored
 * before the call returns.
 */
package com.velreren.report.file;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
    private static Context appContext=null;


    private static SharedPreferencesHelper instance =null;
    /**
     * This builds a new helper on every call and replaces the static instance. Callers that keep a
     * helper, such as LogRecordSetting, keep their own copy.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        appContext=context;
        instance = new SharedPreferencesHelper(context,"LOGRECORD-PRIVATE");
        return instance;
    }

    public SharedPreferencesHelper(Context context,String name) {
        this(context,context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)) ;
    }

    public SharedPreferencesHelper(Context context,SharedPreferences prefs) {
        appContext=context;
        this.prefs = prefs;
        // One editor serves all setters of this helper. Each put is committed right away, so no
        // edits are left pending between calls.
        editor =prefs.edit() ;
    }

    public void setBoolean(String tag, boolean val) {
        editor.putBoolean(tag, val);
        editor.commit();
    }

    public void setLong(String tag, long val) {
        editor.putLong(tag, val);
        editor.commit();
    }

    public void setString(String tag, String val) {
        editor.putString(tag, val);
        editor.commit();
    }

    public boolean getBoolean(String tag, boolean defaultReturnVal) {
        return prefs.getBoolean(tag, defaultReturnVal);
    }

    public long getLong(String tag, long defaultReturnVal) {
        return prefs.getLong(tag, defaultReturnVal);
    }

    public String getString(String tag, String defaultReturnVal) {
        return prefs.getString(tag, defaultReturnVal);
    }


}
