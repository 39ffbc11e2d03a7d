/*
 * One process-wide instance holds the two stores, the monitor and a lazily made ScheduleManager
 * for the schedulers to share. The store fields start null and stay so until their setters run.
 */
package org.velreren.android.pingback;

import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.db.PingbackDataSource;

/**
 * What the schedulers share: the stores, the monitor and the alarm manager.
 */
final class SharedEnv {
    private static final SharedEnv sInstance = new SharedEnv();
    /**
     * Volatile so a store set on one thread is seen by readers on the executor threads without
     * locking.
     */
    private volatile PingbackDataSource mPingbackDataSource;
    private volatile PingbackDataSource mMmkvDataSource;
    private final PingbackMonitor mPingbackMonitor = new PingbackMonitor();
    /**
     * Not volatile; it is read and written only inside the synchronized getter, which also keeps
     * concurrent first calls from making two managers.
     */
    private ScheduleManager mScheduleManager;

    static SharedEnv getInstance() {
        return sInstance;
    }

    PingbackDataSource getPingbackDataSource() {
        return mPingbackDataSource;
    }

    void setPingbackDataSource(PingbackDataSource dataSource) {
        mPingbackDataSource = dataSource;
    }

    PingbackDataSource getMmkvDataSource() {
        return mMmkvDataSource;
    }

    void setMmkvDataSource(PingbackDataSource dataSource) {
        mMmkvDataSource = dataSource;
    }

    PingbackMonitor getPingbackMonitor() {
        return mPingbackMonitor;
    }

    synchronized ScheduleManager getScheduleManager() {
        if (mScheduleManager == null) {
            mScheduleManager = new ScheduleManager();
        }
        return mScheduleManager;
    }
}
