/*
 * Stand-in for the log of the engine's native TV-API wrapper, which is not part of this program.
 * The engine initialises that log; no engine runs here, so it reports itself uninitialised and
 * whatever reaches it goes to android.util.Log.
 */
package com.iqiyi.vr.tvapi.wrapper.common;

import android.util.Log;

public class QyLog {

    private static final QyLog INSTANCE = new QyLog();

    public static QyLog getInstance() {
        return INSTANCE;
    }

    public boolean qlHasLogInitCalled() {
        return false;
    }

    public void qlLog(String tag, int priority, String msg) {
        Log.println(priority, tag, msg);
    }
}
