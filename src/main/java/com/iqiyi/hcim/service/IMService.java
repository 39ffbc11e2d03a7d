package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCSDK;

/**
 * Keeps the connection to the IM server: each start connects it (when not connected). Started
 * again by the system in a fresh process, it first sets the SDK up from the stored config.
 */
public class IMService extends Service {

    private static final IMBinder BINDER = new IMBinder();

    public static IMBinder getImBinder() {
        return BINDER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!HCSDK.INSTANCE.hasInit() && HCSDK.INSTANCE.fillStoreConfig(this)) {
            HCSDK.init(getApplicationContext(), HCSDK.INSTANCE.getConfig());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Connector.INSTANCE.connect();
            }
        });
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
