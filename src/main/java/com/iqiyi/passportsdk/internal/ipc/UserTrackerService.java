/*
 * Keeps a RemoteCallbackList of cross-process callbacks, filled and emptied through the
 * IUserTracker binder. A local broadcast receiver forwards each current-user change, with its new
 * and last user, to every registered callback. The receiver is registered from onCreate until
 * onDestroy.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;

/**
 * Runs in the main process, where the current user lives, and relays each user-change broadcast
 * to the callbacks that other processes registered.
 */
public class UserTrackerService extends Service {
    /**
     * RemoteCallbackList holds one entry per callback binder and drops entries whose process dies,
     * so clients that crash need not call stopTracking.
     */
    private final RemoteCallbackList<IUserTrackerCb> callbacks = new RemoteCallbackList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserInfo newUser = intent.getParcelableExtra(UserManager.EXTRA_NEW_USER);
            UserInfo lastUser = intent.getParcelableExtra(UserManager.EXTRA_LAST_USER);
            // beginBroadcast takes a snapshot of the callbacks and must be paired with
            // finishBroadcast. A RemoteException from one client is only logged, so the remaining
            // clients still get the change.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onCurrentUserChanged(newUser, lastUser);
                } catch (RemoteException e) {
                    PBExceptionUtils.printStackTrace(e);
                }
            }
            callbacks.finishBroadcast();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only broadcasts sent within this process, so changes made
        // in other processes do not reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(UserManager.ACTION_CURRENT_USER_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IUserTracker.Stub() {
            @Override
            public void startTracking(IUserTrackerCb callback) {
                callbacks.register(callback);
            }

            @Override
            public void stopTracking(IUserTrackerCb callback) {
                callbacks.unregister(callback);
            }
        };
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        callbacks.kill();
        super.onDestroy();
    }
}
