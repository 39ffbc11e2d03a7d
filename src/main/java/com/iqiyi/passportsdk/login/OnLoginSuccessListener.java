package com.iqiyi.passportsdk.login;

/**
 * Told once when the login under way ends; held by PBLoginFlow until then.
 */
public interface OnLoginSuccessListener<T> {
    void onLoginSuccess();

    void onLoginFailed();
}
