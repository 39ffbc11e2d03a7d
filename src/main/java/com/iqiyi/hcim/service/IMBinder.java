package com.iqiyi.hcim.service;

import android.os.Binder;

import com.iqiyi.hcim.entity.SignalMessage;

/** The IM service's binder; it holds the app's receiver of device signals. */
public class IMBinder extends Binder {

    public interface SignalCallback {
        void onSignalReceive(SignalMessage message);
    }

    private volatile SignalCallback signalCallback;

    public SignalCallback getSignalCallback() {
        return signalCallback;
    }

    public void setSignalCallback(SignalCallback signalCallback) {
        this.signalCallback = signalCallback;
    }
}
