// Stand-in for the device-fingerprint (dfp) SDK, which can't be had here: keeps the settings the
// host installs.
package com.velreren.security.fingerprint.wrapper;

import android.content.Context;

public final class FingerPrintDelegate {
    private static final FingerPrintDelegate INSTANCE = new FingerPrintDelegate();
    private volatile FpConfigure config;

    public static FingerPrintDelegate getInstance() {
        return INSTANCE;
    }

    /** A new configuration drops the fingerprint made under the old one. */
    public void setFpConfig(Context context, FpConfigure configure) {
        config = configure;
        com.velreren.security.fingerprint.FingerPrintManager.getInstance().clear();
    }

    public FpConfigure getFpConfig() {
        return config;
    }
}
