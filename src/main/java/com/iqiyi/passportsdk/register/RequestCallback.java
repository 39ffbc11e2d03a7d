package com.iqiyi.passportsdk.register;

/**
 * Result of a passport request that returns nothing: success, the server's failure code and
 * message, or no answer at all.
 */
public interface RequestCallback {
    void onSuccess();

    void onFailed(String code, String msg);

    void onNetworkError();
}
