package com.iqiyi.passportsdk.interflow.callback;

/**
 * Answer of the other app to a login token request.
 */
public interface AuthLoginTokenCallback {
    void onGetToken(String token);

    void onFail();
}
