package com.iqiyi.passportsdk;

import android.content.Context;

/**
 * The host's passport start-up, run once and late by PassportLazyInitializer.
 */
public abstract class PassportInitializer {
    protected Context context;
    protected String processName;

    public abstract void realInit();
}
