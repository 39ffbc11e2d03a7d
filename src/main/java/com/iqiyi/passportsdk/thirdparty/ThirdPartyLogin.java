package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;

import org.json.JSONObject;

/**
 * Logins through another account's token: the passport server answers this app's auth cookie,
 * which then logs in; a second verification (P00950, P00951) or a login switched off for this
 * device (P00180, P00182) are told apart.
 */
public class ThirdPartyLogin {
    private static volatile String sVerifyToken = "";
    /** The last login, run again once the user agreed to register (see retry). */
    private static Object[] sLast;

    private ThirdPartyLogin() {
    }

    /** The next login verifies this device for the pending second verification. */
    public static void setVerifyToken(String token) {
        sVerifyToken = token == null ? "" : token;
    }

    public static void getXiaoMiUserInfo(String openId, String accessToken, ThirdpartyLoginCallback callback) {
        login(30, openId, accessToken, "", callback);
    }

    /** Runs the last login again (after the user agreed to what it asked). */
    public static void retry() {
        Object[] last = sLast;
        if (last != null) {
            login((Integer) last[0], (String) last[1], (String) last[2], (String) last[3], (ThirdpartyLoginCallback) last[4]);
        }
    }

    public static void login(int loginType, String uid, String accessToken, String expire,
                             final ThirdpartyLoginCallback callback) {
        sLast = new Object[]{loginType, uid, accessToken, expire, callback};
        callback.beforeLogin();
        String verifyToken = sVerifyToken;
        sVerifyToken = "";
        HttpRequest<JSONObject> request = PL.getPassportApi().thirdpartyLogin(loginType, uid, accessToken, expire, verifyToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                String msg = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                if ("A00000".equals(code) && data != null) {
                    PB.loginByAuth(data.optString("authcookie"), new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailed(String c, String m) {
                            callback.onFailed(c, m);
                        }

                        @Override
                        public void onNetworkError() {
                            callback.onFailed("", null);
                        }
                    });
                } else if (PsdkLoginSecVerifyManager.INSTANCE.isLoginVerifyCode(code)) {
                    PsdkLoginSecVerifyManager.INSTANCE.parseData(code, data);
                    callback.onLoginSecondVerify(code, msg);
                } else if ("P00180".equals(code) || "P00182".equals(code)) {
                    callback.onRemoteSwitchOff(code, msg);
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed("", null);
            }
        });
        PL.getHttpProxy().request(request);
    }
}
