/*
 * Keeps the keys of dispatched pushes as one comma-joined string under "dispatched" in the push
 * SDK's preferences. filterPushMessage checks a key against that list, and storeDispatchedMessage
 * appends one while keeping only the newest 100. Both are synchronized, so each read-then-write
 * runs under one lock.
 */
package com.iqiyi.commom.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.commom.sharepreference.QiyiPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Remembers the last pushes dispatched (their keys), so a push that comes again is dropped. */
public final class MessageFilterManager {

    private static final MessageFilterManager INSTANCE = new MessageFilterManager();
    private static final int KEPT = 100;

    public static MessageFilterManager getInstance() {
        return INSTANCE;
    }

    /** True when a push of this key was dispatched before. */
    public synchronized boolean filterPushMessage(Context context, String key) {
        return keys(context).contains(key);
    }

    public synchronized void storeDispatchedMessage(Context context, String key) {
        List<String> keys = keys(context);
        keys.add(key);
        // Drops the oldest keys from the front: with keys 1 to 100 stored, adding key 101 leaves
        // keys 2 to 101.
        while (keys.size() > KEPT) {
            keys.remove(0);
        }
        QiyiPrefUtils.prefs(context).edit().putString("dispatched", TextUtils.join(",", keys)).apply();
    }

    private static List<String> keys(Context context) {
        SharedPreferences prefs = QiyiPrefUtils.prefs(context);
        String stored = prefs.getString("dispatched", "");
        return stored.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split(",")));
    }
}
