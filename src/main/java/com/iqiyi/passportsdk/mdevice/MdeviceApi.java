/*
 * Builds device-related HTTP requests from IMdeviceApi with the current auth cookie, hands each
 * one to the shared HTTP proxy, and returns the request URL to the caller. Results arrive
 * asynchronously through the supplied callback.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.callback.PCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.psdk.base.utils.PBModules;

import org.json.JSONObject;

public class MdeviceApi {

    public static String getMdeviceInfo(ICallback<MdeviceInfo> callback) {
        HttpRequest<MdeviceInfo> mdeviceInfoHttpRequest = PL.getHttpApi(IMdeviceApi.class).getMdeviceInfo(PassportUtil.getAuthcookie());
        mdeviceInfoHttpRequest.parser(new MdeviceInfoParser()).callback(callback);
        PL.getHttpProxy().request(mdeviceInfoHttpRequest);
        return mdeviceInfoHttpRequest.getUrl();
    }

    /**
     * Uses request type 24 (SMS_REQUEST_TYPE_ADD) unless RegisterManager's set-mdevice type is
     * "1", in which case it uses 25 (SMS_REQUEST_TYPE_MODIFY). The request is retried at most
     * once, and PCallback adapts the JSON response to the Void callback.
     */
    public static String setOrChangeMDevice(String deviceInfo, String verifyCode, String deviceId, ICallback<Void> callback) {
        int requestType = MdeviceApiNew.SMS_REQUEST_TYPE_ADD;
        if ("1".equals(RegisterManager.getInstance().getSetMdeviceType())) {
            requestType = MdeviceApiNew.SMS_REQUEST_TYPE_MODIFY;
        }
        HttpRequest<JSONObject> httpRequest = PL.getHttpApi(IMdeviceApi.class).setMdevice(PassportUtil.getAuthcookie(), requestType, 1, deviceInfo, verifyCode, deviceId, PBModules.getEnvinfo());
        httpRequest.maxRetry(1).callback(new PCallback(callback));
        PL.getHttpProxy().request(httpRequest);
        return httpRequest.getUrl();
    }

    public static String getDeviceProtectStatus(ICallback<String> callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).getDeviceProtectStatus(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Success needs both code A00000 and a data object; if either is missing, the msg
                // field, which can be null, goes to onFailed instead.
                if ("A00000".equals(object.optString("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String str = data.optString("status");
                        callback.onSuccess(str);
                        return;
                    }
                }
                callback.onFailed(object.opt("msg"));
            }

            @Override
            public void onFailed(Object obj) {
                callback.onFailed(obj);
            }
        });
        PL.getHttpProxy().request(request);
        return request.getUrl();
    }
}
