package com.iqiyi.psdk.base.login;

/**
 * Told when a step ends, whatever its outcome.
 */
public interface SimpleEndCallback {
    void onEnd();
}
