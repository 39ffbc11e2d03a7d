package org.velreren.basecore.constant;

import android.content.Context;

/**
 * The application, set by the app at start-up for code that has no context of its own.
 */
public class ApplicationContext {
    public static Context app;

    private ApplicationContext() {
    }
}
