// Stand-in for the device-fingerprint (dfp) SDK, which can't be had here: the result callback
// its callers implement.
package com.velreren.security.fingerprint.action;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(String reason);
}
