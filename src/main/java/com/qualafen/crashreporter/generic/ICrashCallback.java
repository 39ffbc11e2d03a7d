package com.qualafen.crashreporter.generic;

import org.json.JSONObject;

/**
 * The app's part in crash reports. level is 3 for a Java crash and 1 for a native one.
 */
public interface ICrashCallback {

    /** The app's data to add to the report's AppData (keys the log lacks). */
    JSONObject getAppData(String process, boolean isOnCrash, int level);

    /** Called at the crash with the parsed log. */
    void onCrash(JSONObject log, int level, String msg);
}
