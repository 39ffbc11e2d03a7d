package org.velreren.android.pingback.interceptor;

import org.velreren.android.pingback.Pingback;

/**
 * Set by the app (PingbackManager.setPrevent) to stop some pingbacks from being sent.
 */
public interface PingbackPrevent {
    boolean prevent(Pingback pingback);
}
