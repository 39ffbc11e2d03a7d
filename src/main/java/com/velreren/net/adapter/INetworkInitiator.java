package com.velreren.net.adapter;

import android.content.Context;

/**
 * Sets up the HTTP library behind NetworkManager; called once by NetworkManager.init.
 */
public interface INetworkInitiator {
    void init(Context context);
}
