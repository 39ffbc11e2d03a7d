package org.velreren.video.v2.net;

import java.util.concurrent.Executor;

/**
 * The host app's shared background executor for the SDK's network work; null until the host sets
 * one.
 */
public class BaseLineIQExecutor {
    private static volatile Executor sExecutor;

    public static void setExecutor(Executor executor) {
        sExecutor = executor;
    }

    public static Executor getExecutor() {
        return sExecutor;
    }
}
