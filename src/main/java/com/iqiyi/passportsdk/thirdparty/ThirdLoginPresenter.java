/*
 * Turns the outcomes of a third-party login into calls on the page. thirdpartyLogin hands the
 * token to ThirdPartyLogin.login with a callback that maps each server outcome onto one View
 * method and closes the loading before most of them. mobileAuthorize shows the loading and starts
 * the carrier SDK's login. The View given to the constructor is the only state, and every callback
 * reaches it.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;

import com.iqiyi.psdk.base.PB;

import org.velreren.video.module.icommunication.Callback;

/**
 * Runs logins through other accounts for a page: the page shows the loading and the outcome.
 */
public class ThirdLoginPresenter implements ThirdLoginContract.Presenter {
    private final ThirdLoginContract.View view;

    public ThirdLoginPresenter(ThirdLoginContract.View view) {
        this.view = view;
    }

    public ThirdLoginContract.View getView() {
        return view;
    }

    @Override
    public void thirdpartyLogin(final int loginType, String uid, String openId, String accessToken, String expire) {
        // openId is not passed on; only uid, accessToken and expire reach the request.
        // ThirdPartyLogin.login calls beforeLogin synchronously before it queues the request, so
        // the loading shows first.
        ThirdPartyLogin.login(loginType, uid, accessToken, expire, new ThirdpartyLoginCallback() {
            @Override
            public void beforeLogin() {
                view.showLoading();
            }

            @Override
            public void onSuccess() {
                view.dismissLoading();
                // The page gets back the same loginType it started with, because the anonymous
                // callback captures the final parameter.
                view.onThirdLoginSuccess(loginType);
            }

            @Override
            public void onFailed(String code, String msg) {
                // The code and message reach the page unchanged; when there is no answer,
                // ThirdPartyLogin passes an empty code and a null message.
                view.onThirdLoginFailed(loginType, code, msg);
            }

            @Override
            public void onNewDevice() {
                view.dismissLoading();
                view.onLoginNewDevice();
            }

            @Override
            public void onNewDeviceH5() {
                view.dismissLoading();
                view.onLoginNewDeviceH5();
            }

            @Override
            public void onProtect(String wToken) {
                view.dismissLoading();
                view.onLoginProtect(wToken);
            }

            @Override
            public void onMustVerifyPhone() {
                view.dismissLoading();
                view.onLoginMustVerifyPhone();
            }

            @Override
            public void onRemoteSwitchOff(String code, String msg) {
                view.dismissLoading();
                // The server's code is passed where the page expects a dialog title.
                view.onShowDialogWhenRemoteSwiterOff(code, msg);
            }

            @Override
            public void onShowRegisterDialog(String code, String msg) {
                view.dismissLoading();
                view.onShowReigsterProtocol(code, msg);
            }

            @Override
            public void onLoginSecondVerify(String code, String msg) {
                // A second verification reaches the page as a failure that carries its code.
                // ThirdPartyLogin has already parsed the verification data by the time this runs.
                view.onThirdLoginFailed(loginType, code, msg);
            }
        });
    }

    /** The carrier's SDK logs in the number it fetched (type 15); it answers through this presenter. */
    @Override
    public void mobileAuthorize(Activity activity) {
        view.showLoading();
        // The presenter itself is handed to the SDK along with this Callback, which only closes
        // the loading on success.
        PB.client().sdkLogin().mobileAuthorize(activity, 1, "", 86, this, new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                view.dismissLoading();
            }

            @Override
            public void onFail(Object error) {
                // A failure is reported as type 15 with an empty code and a null message, the same
                // shape ThirdPartyLogin uses when there is no answer.
                view.onThirdLoginFailed(15, "", null);
            }
        });
    }
}
