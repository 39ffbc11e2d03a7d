package com.qualerix.utils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The glasses SDK's way to the application context: its callers pass none, so it is taken from
 * the process's running application.
 */
public class ContextUtil {

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication().getApplicationContext();
    }
}
