package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PBUtil;

import org.json.JSONObject;

/**
 * Login tokens between apps: the logged-in app asks the server for a one-time token of its user,
 * the other app logs in with it.
 */
public class HttpAuthRequest {
    private HttpAuthRequest() {
    }

    /** data.opt_key of an A00000 answer; anything else fails. */
    public static void generateOptKey(final AuthLoginTokenCallback callback) {
        HttpRequest<JSONObject> request = PL.getPassportApi().genOptKey(PBUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if ("A00000".equals(json.optString("code")) && data != null) {
                    callback.onGetToken(data.optString("opt_key"));
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onFail();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /** Exchanges the token for this app's auth cookie and logs in with it. */
    public static void optLogin(String token, final RequestCallback callback) {
        HttpRequest<JSONObject> request = PL.getPassportApi().optLogin(token);
        request.callback(new JsonRequestCallback(callback, true));
        PL.getHttpProxy().request(request);
    }
}
