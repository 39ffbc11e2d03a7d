/*
 * Binder plumbing for the tracking service: Stub unpacks start and stop calls on the serving side,
 * and Proxy packs them on the calling side. Both sides handle the interface token first and then
 * the callback binder, and this order must match on both sides.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The UserTrackerService's interface: other processes register a callback for user changes.
 */
public interface IUserTracker extends IInterface {
    String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTracker";
    int CODE_START = IBinder.FIRST_CALL_TRANSACTION;
    int CODE_STOP = IBinder.FIRST_CALL_TRANSACTION + 1;

    void startTracking(IUserTrackerCb callback) throws RemoteException;

    void stopTracking(IUserTrackerCb callback) throws RemoteException;

    abstract class Stub extends Binder implements IUserTracker {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserTracker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Within the same process, queryLocalInterface returns the Stub itself, so calls skip
            // parceling. From another process, a Proxy wraps the binder instead.
            return local instanceof IUserTracker ? (IUserTracker) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != CODE_START && code != CODE_STOP) {
                // Other codes, such as the framework's interface query, go to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            }
            // This throws SecurityException if the token differs from DESCRIPTOR, so a parcel
            // meant for another interface is refused before anything is read.
            data.enforceInterface(DESCRIPTOR);
            IUserTrackerCb callback = IUserTrackerCb.Stub.asInterface(data.readStrongBinder());
            if (code == CODE_START) {
                startTracking(callback);
            } else {
                stopTracking(callback);
            }
            return true;
        }
    }

    class Proxy implements IUserTracker {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void startTracking(IUserTrackerCb callback) throws RemoteException {
            call(CODE_START, callback);
        }

        @Override
        public void stopTracking(IUserTrackerCb callback) throws RemoteException {
            call(CODE_STOP, callback);
        }

        private void call(int code, IUserTrackerCb callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The callback must be non-null, because asBinder is called on it.
                data.writeStrongBinder(callback.asBinder());
                // Flags 0 make the call wait until the service has handled it, but with no reply
                // parcel no result comes back.
                remote.transact(code, data, null, 0);
            } finally {
                data.recycle();
            }
        }
    }
}
