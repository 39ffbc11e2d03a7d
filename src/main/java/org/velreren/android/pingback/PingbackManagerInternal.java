/*
 * Takes pingbacks from the app, drops the ones the app's prevent rejects and the ones already in
 * the scheduler's record set, and then either hands them to the shared InternalScheduler (when
 * started) or saves them to the store. start and stop, both synchronized, flip mStarted together
 * with a connectivity receiver that asks the scheduler for a new store sweep whenever the network
 * is available. One ParameterDelegate holds the global parameters and is returned both as the
 * PingbackContext and as the delegate, so changes made through either are seen by both.
 */
package org.velreren.android.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.params.StringParamGetter;

/**
 * The manager: hands pingbacks to the InternalScheduler, delivers the stored ones on start and
 * re-arms the store sweeps when the network comes back.
 */
final class PingbackManagerInternal implements IPingbackManager {
    private static final String TAG = "PingbackManager.Internal";
    private final Context mContext;
    private final ParameterDelegate mParameterDelegate = new ParameterDelegate();
    /**
     * Volatile because send reads it without holding the lock that start and stop take.
     */
    private volatile boolean mStarted;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an available network triggers a sweep; a change to no network does nothing.
            if (PingbackNetworkUtils.isNetAvailable(context)) {
                scheduler().scheduleNextDbSweepingDeliveryForNetworkChange();
            }
        }
    };

    PingbackManagerInternal(Context context) {
        mContext = context;
    }

    private InternalScheduler scheduler() {
        return InternalScheduler.getInstance(mContext);
    }

    @Override
    public synchronized void start() {
        // A second start returns here, so the start scheduling runs once per started period and
        // the receiver is never registered twice.
        if (mStarted) {
            return;
        }
        mStarted = true;
        scheduler().scheduleForClientStart();
        mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public synchronized void stop() {
        // Needed because unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered, as on a stop before any start.
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mContext.unregisterReceiver(mNetworkReceiver);
        scheduler().cancel();
    }

    /**
     * Drops prevented pingbacks and those already handed over. A stopped manager stores the
     * pingback; the stored ones are sent on start.
     */
    void send(final Pingback pingback) {
        if (PingbackManager.prevent(pingback)) {
            return;
        }
        final InternalScheduler scheduler = scheduler();
        // The check comes before the add, so a pingback sent a second time is dropped here even if
        // the first one was only saved while stopped.
        if (PingbackRecordUtils.contains(scheduler.getPingbackRecordSet(), pingback)) {
            PingbackLog.d(TAG, "Duplicate dropped: ", pingback);
            return;
        }
        // Recorded in both branches, so a pingback stored while stopped cannot be sent again
        // through this method later.
        PingbackRecordUtils.addPingback(scheduler.getPingbackRecordSet(), pingback);
        if (mStarted) {
            // The current time is passed as the scheduling time.
            scheduler.schedule(3, pingback, System.currentTimeMillis());
        } else {
            // Saved on the misc thread, not this one; the row id is set on the pingback only after
            // that task runs.
            PingbackExecutorUtil.savePingback(pingback, scheduler.getEnv().getPingbackDataSource());
        }
    }

    void handlePingbackScheduled(long targetTime) {
        scheduler().handlePingbackScheduled(targetTime);
    }

    void handlePingbackDbSweeping(String from) {
        scheduler().performDbSweepingDelivery(from);
    }

    @Override
    public PingbackContext getPingbackContext() {
        return mParameterDelegate;
    }

    @Override
    public ParameterDelegate getParameterDelegate() {
        return mParameterDelegate;
    }

    @Override
    public void addGlobalParameter(String name, String value) {
        mParameterDelegate.put(name, value);
    }

    @Override
    public void addGlobalParameter(String name, StringParamGetter getter) {
        mParameterDelegate.put(name, getter);
    }

    @Override
    public void removeGlobalParameter(String name) {
        mParameterDelegate.remove(name);
    }

    @Override
    public void updateCloudConfigurations(JSONObject response) {
        CloudControlManager.update(response);
    }
}
