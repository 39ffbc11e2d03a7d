package org.velreren.android.pingback.internal;

/**
 * Limits and intervals of the scheduling.
 */
public final class PingbackConfig {
    private static final long DB_SWEEP_DELIVER_INTERVAL = 60000L;
    private static final long PINGBACK_MAXIMUM_LIFETIME = 86400000L;
    private static volatile long sDbSweepDeliverTempInterval = -1;

    private PingbackConfig() {
    }

    /**
     * A temporary sweep interval: 0 sweeps at once, -1 goes back to the regular one.
     */
    public static void setDbSweepDeliverTempInterval(long interval) {
        sDbSweepDeliverTempInterval = interval;
    }

    public static long getDbSweepDeliverInterval(String from) {
        long temp = sDbSweepDeliverTempInterval;
        return temp >= 0 ? temp : DB_SWEEP_DELIVER_INTERVAL;
    }

    /**
     * A pingback older than this is dropped instead of being retried, and its row removed.
     */
    public static long getPingbackMaximumLifetime() {
        return PINGBACK_MAXIMUM_LIFETIME;
    }

    public static int getMaxDbLoadLimitation() {
        return 20;
    }

    public static int getMaxAccumulateCount() {
        return 10;
    }

    public static int getClientStartMaxDbLoadLimitation() {
        return 100;
    }
}
