package com.iqiyi.psdk.base.iface;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;

import org.json.JSONObject;

/**
 * The account checks the SMS login runs before it asks for a code.
 */
public class PBAPI {
    private PBAPI() {
    }

    /**
     * True for a registered phone. The failure is the code P00159 (not registered) or P02040 (a
     * sports account to merge), else the server's message; null when there was no answer.
     */
    public static void checkAccount(String areaCode, String phone, final ICallback<Boolean> callback) {
        HttpRequest<JSONObject> request = PB.getBaseApi().checkAccount(areaCode, phone, "1", 1);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailed("P00159".equals(code) || "P02040".equals(code) ? code : json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(null);
            }
        });
        PB.getHttpProxy().request(request);
    }

    /** Whether this device may log in to the phone's account; P00950 keeps what the second verification needs. */
    public static void checkAccountSecStatus(String areaCode, String phone, final RequestCallback callback) {
        HttpRequest<JSONObject> request = PB.getBaseApi().checkAccSecConStatus(areaCode,
                HttpParamsEncrypt.encrypt(phone), "", "1", PBUtils.getQyId());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                    return;
                }
                PsdkLoginSecVerifyManager.INSTANCE.parseData(code, json.optJSONObject("data"));
                callback.onFailed(code, json.optString("msg"));
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        PB.getHttpProxy().request(request);
    }
}
