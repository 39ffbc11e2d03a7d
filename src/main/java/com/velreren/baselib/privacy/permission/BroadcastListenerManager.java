package com.velreren.baselib.privacy.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.android.corejar.utils.CompatUtil;

/**
 * Listeners waiting for the result that a page of this library sends by broadcast within the app.
 * Each result goes once to each listener that it answers, which is then dropped.
 */
abstract class BroadcastListenerManager<T> {

    private final CopyOnWriteArrayList<T> mListeners = new CopyOnWriteArrayList<>();

    BroadcastListenerManager(Context context, String action) {
        CompatUtil.registerReceiver(context.getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (T listener : mListeners) {
                    if (answer(listener, intent)) {
                        mListeners.remove(listener);
                    }
                }
            }
        }, new IntentFilter(action));
    }

    void registerListener(T listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Hands the result on to the listener if it is one for this result; false if not. */
    abstract boolean answer(T listener, Intent result);
}
