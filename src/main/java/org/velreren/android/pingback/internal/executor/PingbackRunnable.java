package org.velreren.android.pingback.internal.executor;

import org.velreren.android.pingback.Pingback;

/**
 * A task about one pingback (null for the store's own deliveries).
 */
public abstract class PingbackRunnable implements Runnable {
    protected final Pingback mPingback;

    public PingbackRunnable(Pingback pingback) {
        mPingback = pingback;
    }
}
