package org.velreren.video.v2.net;

import java.util.concurrent.Executor;

/**
 * The host app's shared background executor for the SDK's network work. This app shares none, so
 * NetworkProcessor runs that work on its own single thread.
 */
public class BaseLineIQExecutor {

    public static Executor getExecutor() {
        return null;
    }
}
