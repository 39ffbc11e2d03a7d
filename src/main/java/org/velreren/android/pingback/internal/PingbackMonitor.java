/*
 * Receives each pingback's outcome and only writes it to PingbackLog: handling and successes and
 * retries appear only in debug, failures and discards always as warnings.
 */
package org.velreren.android.pingback.internal;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Logs what becomes of the pingbacks.
 */
public class PingbackMonitor {
    private static final String TAG = "PingbackManager.Monitor";

    public void onHandlePingback(Pingback pingback, int from) {
        PingbackLog.v(TAG, "handle from ", from, ": ", pingback);
    }

    public void onSuccess(List<Pingback> pingbacks) {
        // A null list is logged as 0, so callers may report with null.
        PingbackLog.d(TAG, "sent: ", pingbacks == null ? 0 : pingbacks.size());
    }

    public void onFailure(List<Pingback> pingbacks) {
        PingbackLog.w(TAG, "failed: ", pingbacks == null ? 0 : pingbacks.size());
    }

    /**
     * @param reason 5000 too old, 1000 not retried, 1001 out of retries
     */
    public void onDiscard(Pingback pingback, int reason) {
        PingbackLog.w(TAG, "discarded (", reason, "): ", pingback);
    }

    public void onRetry(Pingback pingback, int retryCount) {
        PingbackLog.d(TAG, "retry ", retryCount, ": ", pingback);
    }
}
