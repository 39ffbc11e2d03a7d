/*
 * Binder plumbing for the user-change callback that UserTrackerService calls in each registered
 * process. The Proxy side packs the new and last user into a one-way call, and the Stub side
 * unpacks them and calls onCurrentUserChanged.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Told by the UserTrackerService (in the main process) of each current-user change.
 */
public interface IUserTrackerCb extends IInterface {
    String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb";
    int CODE_CHANGED = IBinder.FIRST_CALL_TRANSACTION;

    void onCurrentUserChanged(UserInfo newUser, UserInfo lastUser) throws RemoteException;

    abstract class Stub extends Binder implements IUserTrackerCb {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserTrackerCb asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUserTrackerCb ? (IUserTrackerCb) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != CODE_CHANGED) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the first typed object read is newUser
            // and the second is lastUser, matching the write order in Proxy. The typed-object
            // encoding writes a presence flag, so either user may be null.
            onCurrentUserChanged(data.readTypedObject(UserInfo.CREATOR), data.readTypedObject(UserInfo.CREATOR));
            return true;
        }
    }

    class Proxy implements IUserTrackerCb {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onCurrentUserChanged(UserInfo newUser, UserInfo lastUser) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(newUser, 0);
                data.writeTypedObject(lastUser, 0);
                // FLAG_ONEWAY returns at once without waiting for the other process, so a slow
                // client does not hold up the broadcast loop. There is no reply, hence the null
                // reply parcel.
                remote.transact(CODE_CHANGED, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
