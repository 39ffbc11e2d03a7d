package com.iqiyi.passportsdk.login;

/**
 * Told when the profile guide after login ends.
 */
public interface IOnSelfInfoGuideListener {
    void onSuccess(Object result);
}
