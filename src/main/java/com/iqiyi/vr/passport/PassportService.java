/*
 * Lazily created singleton that relays passport events to a single PassportLoginCallback and
 * forwards login and logout requests to PassportManager. Creating it also initializes passport.
 * Events that arrive while no callback is set are dropped, not queued.
 */
package com.iqiyi.vr.passport;

import android.app.Application;
import android.util.Log;

import com.velreren.vr.app.VRApplication;

public class PassportService {
    private String TAG = "PassportService";
    private static PassportService instance;
    private static Application appContext;

    /**
     * Synchronized, so only one caller creates the instance and runs initPassport. The instance is
     * assigned before initialization, so a nested call on the same thread during initPassport
     * returns it without initializing twice.
     */
    public static synchronized PassportService getInstance() {
        if (instance == null) {
            //创建实例
            appContext = VRApplication.getInstance();
            instance = new PassportService();
            PassportManager.initPassport(appContext);
        }
        return instance;
    }

    private PassportLoginCallback callback;

    /**
     * Replaces any earlier listener; null stops delivery.
     */
    public void setCallback(PassportLoginCallback newCallBack) {
        Log.i(TAG, "setCallback: " + newCallBack);
        this.callback = newCallBack;
    }

    public void toLogin() {
        Log.i(TAG, "toLogin: ");
        PassportManager.toLogin();
    }

    public void toLoginOut() {
        Log.i(TAG, "toLoginOut: ");
        PassportManager.logout();
    }

    public void onLogin() {
        Log.i(TAG, "onLogin: ");
        if (callback != null) {
            // The cookie is read fresh at event time.
            String authcookie = PassportUtils.getAuthcookie();
            callback.OnLogin(authcookie);
        }
    }

    public void onLogout() {
        Log.i(TAG, "onLogout: ");
        if (callback != null) {
            callback.OnLogout();
        }
    }

    public void openLiteWithSuccessCallback() {
        Log.i(TAG, "openLiteWithSuccessCallback: ");
        if (callback != null) {
            callback.OnOpenLiteWithCallback(true);
        }
    }

    public void openLiteWithCancelCallback() {
        Log.i(TAG, "openLiteWithCancelCallback");
        if (callback != null) {
            callback.OnOpenLiteWithCallback(false);
        }
    }
}
