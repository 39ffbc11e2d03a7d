package com.iqiyi.passportsdk.model;

import android.content.Context;

/**
 * The application, set by the host before the passport starts.
 */
public class PsdkStatic {
    public static Context sAppContext;

    private PsdkStatic() {
    }
}
