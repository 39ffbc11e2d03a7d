package org.velreren.android.pingback.internal.qos;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Notes the pingback service's own figures in the log.
 */
public final class QosMonitor {
    private static final QosMonitor sInstance = new QosMonitor();

    public static QosMonitor getInstance() {
        return sInstance;
    }

    /**
     * The number of stored pingbacks found on a client start.
     */
    public void saveInitCount(int count) {
        PingbackLog.i("PingbackManager.Qos", "stored on start: ", count);
    }
}
