/*
 * Events PassportService relays: login with auth cookie, logout, lite-login outcome.
 */
package com.iqiyi.vr.passport;

public interface PassportLoginCallback {
    void OnLogin(String authcookie);

    void OnLogout();

    void OnOpenLiteWithCallback(boolean isSuccess);
}
