package org.velreren.android.pingback.executor;

import java.util.concurrent.ExecutorService;

/**
 * Set by the app (PingbackManager.setExecutorFactory) to give pingback's work its own threads.
 */
public interface PingbackExecutorFactory {
    /**
     * A single-threaded executor, so each one runs its tasks in order.
     */
    ExecutorService createSingleThreadExecutor(String name);
}
