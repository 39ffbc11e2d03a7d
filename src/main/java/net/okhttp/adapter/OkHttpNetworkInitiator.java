package net.okhttp.adapter;

import android.content.Context;

import com.velreren.net.adapter.INetworkInitiator;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the app's one OkHttp client. init may run more than once (PassportManager calls it, then
 * NetworkManager.init again): only the first call builds, so the operator keeps the same client.
 */
public class OkHttpNetworkInitiator implements INetworkInitiator {
    private static final long TIMEOUT_SECONDS = 15;

    private OkHttpClient okHttpClient;

    @Override
    public synchronized void init(Context context) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
