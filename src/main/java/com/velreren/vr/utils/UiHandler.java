package com.velreren.vr.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs what is posted to it on the given looper's thread.
 */
public class UiHandler extends Handler {

    public UiHandler(Looper looper) {
        super(looper);
    }
}
