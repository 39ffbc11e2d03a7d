package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;

/**
 * A login through another account (QQ, WeChat, a carrier's one-tap ...): the page that shows it
 * and the presenter that runs it with the passport server.
 */
public interface ThirdLoginContract {

    interface View {
        void showLoading();

        void dismissLoading();

        void onThirdLoginFailed(int loginType, String code, String msg);

        void onThirdLoginSuccess(int loginType);

        void onLoginNewDevice();

        void onLoginNewDeviceH5();

        void onLoginProtect(String protectType);

        void onLoginMustVerifyPhone();

        void onShowDialogWhenRemoteSwiterOff(String title, String msg);

        void onShowReigsterProtocol(String title, String dataOptions);
    }

    interface Presenter {
        /** Logs in with what the other account's SDK gave (uid, access token, expiry in ms). */
        void thirdpartyLogin(int loginType, String uid, String openId, String accessToken, String expire);

        /** The carrier's one-tap login of this phone's number. */
        void mobileAuthorize(Activity activity);
    }
}
