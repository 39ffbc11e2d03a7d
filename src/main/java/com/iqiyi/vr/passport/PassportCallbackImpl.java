/*
 * Receives login-state events from the passport SDK and forwards login and logout to the
 * PassportService singleton, which relays them to its registered PassportLoginCallback; user-info
 * changes are only logged.
 */
package com.iqiyi.vr.passport;

import android.content.Context;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.velreren.vr.log.Logger;

public class PassportCallbackImpl implements PassportCallback {

    private String TAG = "PassportCallbackImpl";

    private Context context;

    public PassportCallbackImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginUserInfoChanged() {
        Logger.d(TAG, "onLoginUserInfoChanged");
    }

    @Override
    public void onLogin() {
        Logger.d(TAG, "onLogin");
        // The first getInstance call also initializes passport.
        PassportService.getInstance().onLogin();
    }

    @Override
    public void onLogout() {
        Logger.d(TAG, "onLogout");
        PassportService.getInstance().onLogout();
    }

}
