package com.iqiyi.passportsdk.register;

/**
 * Result of an SMS login or registration: the auth cookie (token) and whether the account is new.
 */
public interface LoginOrRegisterCallback {
    void onSuccess(String token, boolean isNewUser);

    void onFailed(String code, String msg);

    void onNetworkError();
}
