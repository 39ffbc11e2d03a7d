package com.iqiyi.passportsdk.interflow.callback;

/**
 * Answer of the other app to a game's signature registration.
 */
public interface GameSignCheckCallback {
    void onSuccess();

    void onFail(String msg);
}
