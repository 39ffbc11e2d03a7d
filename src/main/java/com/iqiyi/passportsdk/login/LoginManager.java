/*
 * Chains server calls into full logins. The SMS path first checks the code through PBLoginMgr and
 * then logs in with the returned token. The password path sends one encrypted request through the
 * HTTP proxy. There is one shared instance and it holds no state.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.login.PBLoginMgr;

import org.json.JSONObject;

/**
 * Whole logins for callers without pages: the server check, then the login with the auth cookie
 * it answers, so the caller hears of success only once the user is current.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void loginOrRegisterBySms(int requestType, String phone, String areaCode, String smsCode,
                                     final LoginOrRegisterCallback callback) {
        PBLoginMgr.getInstance().loginOrRegisterBySms(requestType, areaCode, phone, smsCode, new LoginOrRegisterCallback() {
            @Override
            public void onSuccess(final String token, final boolean isNewUser) {
                // The caller is told of success only after this second login succeeds, and it
                // receives the token and new-user flag from the first stage.
                PB.loginByAuthReal(token, true, "psms", isNewUser, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(token, isNewUser);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // Failures and network errors from either stage reach the same caller
                        // methods, so the caller cannot tell which stage failed.
                        callback.onFailed(code, msg);
                    }

                    @Override
                    public void onNetworkError() {
                        callback.onNetworkError();
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }
        });
    }

    /** The password goes encrypted; a picture code or slide token answers an earlier challenge. */
    public void loginByPasswordAndVcodeOrSlideToken(String uname, String password, String areaCode, String vcode,
                                                    String slideToken, final PwdLoginCallback callback) {
        // The password passes through HttpParamsEncrypt.encrypt before it goes into the request;
        // the other arguments go as given.
        HttpRequest<JSONObject> request = PL.getPassportApi().loginByPassword(uname,
                HttpParamsEncrypt.encrypt(password), areaCode, vcode, slideToken);
        // The callback is attached before the request is handed to the proxy, so the answer has
        // somewhere to go.
        request.callback(new JsonRequestCallback(callback, true));
        PL.getHttpProxy().request(request);
    }
}
