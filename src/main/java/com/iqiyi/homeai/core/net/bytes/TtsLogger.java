/*
 * Writes TTS lines to the Android log: info level, or error level when a throwable is given.
 */
package com.iqiyi.homeai.core.net.bytes;

import android.util.Log;

/**
 * The TTS parts' log.
 */
public class TtsLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
