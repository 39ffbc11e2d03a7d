/*
 * Fetches the advertising id synchronously: getAdvertisingIdInfo checks that the service exists
 * and that the caller is off the main thread, binds it, waits for the binder handed over through a
 * queue, makes one raw binder transaction and unbinds, returning the id wrapped in Info.
 */
package com.norvabex.cupid.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from the device's advertising-id service over its binder interface.
 */
class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        String getId() {
            return id;
        }
    }

    /**
     * Binds the service, asks for the id and unbinds. Throws when the service is absent, when
     * called on the main thread (the connection arrives there) or when it does not connect in 10 s.
     */
    static Info getAdvertisingIdInfo(Context context) throws Exception {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("no advertising id service");
        }
        // The ServiceConnection callback runs on the main thread, so blocking there on the queue
        // would wait the full timeout for a binder that could never arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("called on the main thread");
        }
        // Hands the binder from the connection callback to this waiting thread.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service not bound");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("advertising id service did not connect");
            }
            // The request parcel carries only the interface token; readException rethrows any
            // exception the service wrote into the reply before the id string is read.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            reply.readException();
            return new Info(reply.readString());
        } finally {
            // The parcels are recycled and the service unbound on every path after binding,
            // including a timeout or a remote error.
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
