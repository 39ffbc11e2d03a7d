package com.iqiyi.pui.login;

import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.utils.PToast;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * The end of a login on a passport screen: done (what follows a login), or the loading bar
 * goes and the failure is told.
 */
public class LoginResultCallback implements PwdLoginCallback {
    private final PBActivity activity;

    public LoginResultCallback(PBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.doLogicAfterLoginSuccess();
    }

    @Override
    public void onFailed(String code, String msg) {
        activity.dismissLoadingBar();
        PToast.toast(activity, msg);
    }

    @Override
    public void onNetworkError() {
        activity.dismissLoadingBar();
        PToast.toast(activity, R.string.psdk_net_err);
    }
}
