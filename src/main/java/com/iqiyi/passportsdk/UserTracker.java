/*
 * Delivers changes of the current user to an optional module-level listener. In the main process
 * it registers a local broadcast receiver for the user-changed action; in any other process it
 * binds UserTrackerService and registers a remote callback with it, posting each remote call onto
 * the UI handler. Both paths end in onCurrentUserChanged, which forwards only when a module
 * listener has been set. The constructor starts tracking at once, and stopTracking undoes
 * whichever path PB.isMainProcess selects, so both calls must run in the same process.
 */
package com.iqiyi.passportsdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.internal.ipc.IUserTracker;
import com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb;
import com.iqiyi.passportsdk.internal.ipc.UserTrackerService;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.video.module.event.passport.UserTrackerFactory;

public class UserTracker implements UserTrackerFactory.ISdkUserTracker {

    private static final String TAG = "UserTracker";
    /**
     * Guards start and stop so repeated calls do not register or bind twice.
     */
    private boolean isTracking = false;
    /**
     * Receives every change; until it is set, changes are dropped without being queued.
     */
    private UserTrackerFactory.IModuleUserTracker moduleUserTracker;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private IUserTracker iUserTracker;
    private ServiceConnection mServiceConnection;

    @Override
    public void setModuleUserTracker(UserTrackerFactory.IModuleUserTracker moduleUserTracker) {
        this.moduleUserTracker = moduleUserTracker;
    }

    /**
     * Shared end point for the broadcast path and the remote callback path.
     */
    protected void onCurrentUserChanged(UserInfo newUser, UserInfo lastUser) {
        if (moduleUserTracker != null) {
            moduleUserTracker.onCurrentUserChanged_public(newUser, lastUser);
        }
    }

    /**
     * A tracker is live as soon as it is built, so stopTracking must be called to release the
     * receiver or binding.
     */
    public UserTracker() {
        startTracking();
    }

    private void startTracking() {
        if (isTracking) {
            return;
        }
        // The main process gets changes by local broadcast directly; other processes need the
        // bound service to relay them.
        if (PB.isMainProcess()) {
            addBroadcastReceiver();
        } else {
            bindUserTrackerService();
        }

        isTracking = true;
    }

    /**
     * 移除观察者
     */
    @Override
    public void stopTracking() {
        // Makes a second stop, or a stop after the service disconnected, a no-op.
        if (!isTracking) {
            return;
        }
        if (PB.isMainProcess()) {
            broadcastManager.unregisterReceiver(receiver);
        } else {
            unBindUserTrackerService();
        }
        isTracking = false;
    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * 添加广播接收器
     */
    private void addBroadcastReceiver() {
        receiver = new UserChangeBroadcastReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(PB.app());
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.ACTION_CURRENT_USER_CHANGED);
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Reads the new and previous user from the intent extras and hands both to
     * onCurrentUserChanged.
     */
    private class UserChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserManager.ACTION_CURRENT_USER_CHANGED.equals(intent.getAction())) {
                UserInfo newUser = intent.getParcelableExtra(UserManager.EXTRA_NEW_USER);
                UserInfo lastUser = intent.getParcelableExtra(UserManager.EXTRA_LAST_USER);
                onCurrentUserChanged(newUser, lastUser);
            }
        }
    }

    /**
     * Binding is asynchronous, so the callback is registered only once onServiceConnected delivers
     * the binder.
     */
    private void bindUserTrackerService() {
        Intent intent = new Intent(PB.app(), UserTrackerService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iUserTracker = IUserTracker.Stub.asInterface(service);
                try {
                    // Registers iUserTrackerCb so the service can push later changes into this
                    // process.
                    iUserTracker.startTracking(iUserTrackerCb);
                } catch (RemoteException e) {
                    PBLog.d(TAG, "iUserTracker.startTracking:%s", e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference first makes the following stopTracking skip the remote
                // unregister and only unbind.
                iUserTracker = null;
                stopTracking();
            }
        };
        // A failed bind is logged and not rethrown, so isTracking still ends up true with no
        // connection.
        try {
            PB.app().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
            PBExceptionUtils.printStackTrace(TAG, e);
        }
    }

    private void unBindUserTrackerService() {
        if (iUserTracker != null) {
            try {
                // Unregisters the callback while the binder is still held; a remote failure is
                // logged and unbinding still goes ahead.
                iUserTracker.stopTracking(iUserTrackerCb);
            } catch (RemoteException e) {
                PBLog.d(TAG, "iUserTracker.stopTracking:%s", e.getMessage());
            }
        }
        if (mServiceConnection != null) {
            PB.app().unbindService(mServiceConnection);
        }
    }

    private IUserTrackerCb.Stub iUserTrackerCb = new IUserTrackerCb.Stub() {
        @Override
        public void onCurrentUserChanged(final UserInfo newUser, final UserInfo lastUser) throws RemoteException {
            // Remote calls arrive on a binder thread, so delivery is moved to the UI thread before
            // the listener runs.
            PBUtils.sUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserTracker.this.onCurrentUserChanged(newUser, lastUser);
                }
            });
        }
    };
}
