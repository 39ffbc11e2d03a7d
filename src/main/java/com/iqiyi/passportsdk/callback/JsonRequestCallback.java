package com.iqiyi.passportsdk.callback;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;

import org.json.JSONObject;

/**
 * Turns a server answer into a RequestCallback: A00000 is success (or, made with loginByCookie,
 * a login with the answer's data.authcookie), another code a failure with its message, no answer
 * a network error.
 */
public class JsonRequestCallback implements ICallback<JSONObject> {
    private final RequestCallback callback;
    private final boolean loginByCookie;

    public JsonRequestCallback(RequestCallback callback) {
        this(callback, false);
    }

    public JsonRequestCallback(RequestCallback callback, boolean loginByCookie) {
        this.callback = callback;
        this.loginByCookie = loginByCookie;
    }

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (!"A00000".equals(json.optString("code"))) {
            callback.onFailed(json.optString("code"), json.optString("msg"));
        } else if (!loginByCookie) {
            callback.onSuccess();
        } else if (data != null) {
            PB.loginByAuth(data.optString("authcookie"), callback);
        } else {
            callback.onFailed(json.optString("code"), "no authcookie");
        }
    }

    @Override
    public void onFailed(Object error) {
        callback.onNetworkError();
    }
}
