// Stand-in for the device-fingerprint (dfp) SDK, whose collection and dfp server can't be had
// here. The fingerprint is derived from what the host's IFingerPrintInfo gives (device id, OAID,
// iQID, TV or not): the hex SHA-256 of those values, kept until the configuration changes. No
// server is contacted.
package com.velreren.security.fingerprint;

import android.content.Context;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;
import com.velreren.security.fingerprint.wrapper.FpConfigure;
import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FingerPrintManager {
    private static final FingerPrintManager INSTANCE = new FingerPrintManager();
    private String cached;

    public static FingerPrintManager getInstance() {
        return INSTANCE;
    }

    /** The fingerprint made so far, null before one is. */
    public synchronized String getCachedFingerPrint(Context context) {
        return cached;
    }

    /** Drops the fingerprint (the configuration changed). */
    public synchronized void clear() {
        cached = null;
    }

    public void getCachedFingerPrintOrDoRequest(Context context, Callback<String> callback) {
        FpConfigure config = FingerPrintDelegate.getInstance().getFpConfig();
        if (context == null || config == null || config.getDeviceInfo() == null) {
            callback.onFailed("not configured");
            return;
        }
        String dfp;
        synchronized (this) {
            if (cached == null) {
                IFingerPrintInfo info = config.getDeviceInfo();
                cached = sha256(info.getDeviceId(context) + "|" + info.getOaid(context) + "|"
                        + info.getIqid(context) + "|" + info.isTv());
            }
            dfp = cached;
        }
        callback.onSuccess(dfp);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
