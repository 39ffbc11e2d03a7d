package com.iqiyi.passportsdk.external;

/**
 * The host's listener of login changes.
 */
public interface PassportCallback {
    void onLoginUserInfoChanged();

    void onLogin();

    void onLogout();
}
