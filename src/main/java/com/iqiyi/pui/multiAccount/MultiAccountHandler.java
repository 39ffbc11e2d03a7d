/*
 * Switches the login to another account: onSwitchLogin shows the activity's loading bar, then logs
 * in by phone and password through PL, whose result goes to a LoginResultCallback built on the
 * same activity.
 */
package com.iqiyi.pui.multiAccount;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.pui.login.LoginResultCallback;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * Switches to another account of the user (by its phone and password).
 */
public class MultiAccountHandler {
    private final PBActivity activity;

    public MultiAccountHandler(PBActivity activity, IMultiAccountContract.IPresenter presenter, String rpage) {
        this.activity = activity;
    }

    public void onSwitchLogin(String phone, String uid, String pwd) {
        activity.showLoginLoadingBar(null);
        PL.loginByPassword(phone, pwd, "", new LoginResultCallback(activity));
    }
}
