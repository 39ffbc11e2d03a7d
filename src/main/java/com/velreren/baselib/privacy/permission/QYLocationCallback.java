package com.velreren.baselib.privacy.permission;

/** The location asked for, or isSuccess false, a message why and no location. */
public interface QYLocationCallback {
    void onResult(boolean isSuccess, String message, QYLocation location);
}
