/*
 * Wraps the device-management endpoints: SMS codes, main-device binding and unbinding, online and
 * trusted device lists, kicking and deleting devices, and device protection. Each method builds an
 * HttpRequest, mostly from IMdeviceApi with the auth cookie, attaches a parser or callback, and
 * submits it through PL.getHttpProxy(). Results arrive asynchronously and the methods return
 * nothing. getSmsCode also records a secondary-check result in PBLoginFlow, and openDeviceProtect
 * splits its response across OpenDeviceCallback's methods.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParserNew;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParserNew;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.psdk.base.utils.PsdkSwitchLoginHelper;

import org.json.JSONObject;

public class MdeviceApiNew {
    /**
     * Request-type codes sent to the server. MdeviceApi.setOrChangeMDevice chooses between 24 and
     * 25, and kickDevice and deleteDevice send 28 and 29 as fixed arguments.
     */
    public static final int SMS_REQUEST_TYPE_ADD = 24;
    public static final int SMS_REQUEST_TYPE_MODIFY = 25;
    public static final int SMS_REQUEST_TYPE_KICK = 28;
    public static final int SMS_REQUEST_TYPE_DELETE_TRUST = 29;
    public static final int SMS_REQUEST_TYPE_DELETE = 52;

    /**
     * No instances: every member is static.
     */
    private MdeviceApiNew() {
    }

    public static void getSmsCode(int requestType, String phoneNumber, String verifyCode, String verifyToken, final ICallback<JSONObject> callback) {
        // The new-device token is sent only when PBLoginFlow reports that the device needs
        // verification; otherwise an empty string is sent.
        String newDeviceToken = PBLoginFlow.get().isNeedVerifyDevice() ? PBLoginFlow.get().getNewdevice_token() : "";
        String number = PBUtils.getDesenPhone(phoneNumber);
        HttpRequest<JSONObject> httpRequest;
        // A logged-in user who is not in the middle of an account switch is identified by the auth
        // cookie, and no phone number is sent. Otherwise the number, after PBUtils.getDesenPhone,
        // is encrypted with HttpParamsEncrypt and sent through the variant that takes a phone
        // number.
        if (PB.isLogin() && !PsdkSwitchLoginHelper.Companion.isFromSwitchStuff()) {
            String authCookie = PBUtil.getAuthcookie();
            httpRequest = PL.getBaseApi().getSmsCodeNoPhone(requestType, verifyCode, "1", authCookie, verifyToken, newDeviceToken, "0");
        } else {
            httpRequest = PL.getBaseApi().getSmsCodeWithVcode(requestType, HttpParamsEncrypt.encrypt(number), verifyCode, "1", "", verifyToken, newDeviceToken);
        }
        httpRequest.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // For P00223, the level, token and auth_type are read from the nested data.data
                // object and saved in PBLoginFlow before the caller is notified, so they are
                // available inside the caller's onSuccess. The raw object is forwarded for every
                // code.
                if ("P00223".equals(object.optString("code"))) {//需要二次认证
                    JSONObject data = PsdkJsonUtils.readObj(object, "data");//P00223外层的data
                    JSONObject authData = PsdkJsonUtils.readObj(data, "data");//需二次认证的内层数据
                    if (authData != null) {
                        CheckEnvResult checkEnvResult = new CheckEnvResult();
                        checkEnvResult.setLevel(authData.optInt("level"));
                        checkEnvResult.setToken(authData.optString("token"));
                        checkEnvResult.setAuthType(authData.optInt("auth_type"));
                        PBLoginFlow.get().setSecondaryCheckEnvResult(checkEnvResult);
                    }
                }
                callback.onSuccess(object);
            }

            @Override
            public void onFailed(Object obj) {
                callback.onFailed(obj);
            }
        });
        PL.getHttpProxy().request(httpRequest);
    }

    public static void getMdeviceInfo(ICallback<MdeviceInfoNew> callback) {
        HttpRequest<MdeviceInfoNew> mdeviceInfoHttpRequest = PL.getHttpApi(IMdeviceApi.class).getMdeviceInfoNew(PassportUtil.getAuthcookie());
        mdeviceInfoHttpRequest.parser(new MdeviceInfoParserNew()).callback(callback);
        PL.getHttpProxy().request(mdeviceInfoHttpRequest);
    }

    public static void setMdevice(int requestType, String deviceInfo, String verifyCode, String phoneNumber, final ICallback<JSONObject> callback) {
        String number = PBUtils.getDesenPhone(phoneNumber);
        HttpRequest<JSONObject> jsonObjectHttpRequest = PL.getHttpApi(IMdeviceApi.class).setMdeviceNew(PassportUtil.getAuthcookie(), requestType, 1, deviceInfo, verifyCode, number);
        jsonObjectHttpRequest.callback(callback);
        PL.getHttpProxy().request(jsonObjectHttpRequest);
    }

    public static void unbindMdevice(int requestType, String deviceInfo, String verifyCode, String phoneNumber, final ICallback<JSONObject> callback) {
        String number = PBUtils.getDesenPhone(phoneNumber);
        HttpRequest<JSONObject> jsonObjectHttpRequest = PL.getHttpApi(IMdeviceApi.class).unbindMdeviceNew(PassportUtil.getAuthcookie(), requestType, 1, deviceInfo, verifyCode, number);
        jsonObjectHttpRequest.callback(callback);
        PL.getHttpProxy().request(jsonObjectHttpRequest);
    }

    /**
     * The online-device, device-detail and trusted-device queries all parse with
     * OnlineDeviceInfoParserNew; the detail call also sends the deviceId and a fixed 1.
     */
    public static void getOnlineDevice(ICallback<OnlineDeviceInfoNew> callback) {
        HttpRequest<OnlineDeviceInfoNew> mdeviceInfoHttpRequest = PL.getHttpApi(IMdeviceApi.class).getOnlineDevice(PassportUtil.getAuthcookie());
        mdeviceInfoHttpRequest.parser(new OnlineDeviceInfoParserNew()).callback(callback);
        PL.getHttpProxy().request(mdeviceInfoHttpRequest);
    }

    public static void getOnlineDeviceDetail(String deviceId, ICallback<OnlineDeviceInfoNew> callback) {
        HttpRequest<OnlineDeviceInfoNew> request = PL.getHttpApi(IMdeviceApi.class).getOnlineDetail(PassportUtil.getAuthcookie(), deviceId, 1);
        request.parser(new OnlineDeviceInfoParserNew()).callback(callback);
        PL.getHttpProxy().request(request);
    }

    /**
     * Sends SMS_REQUEST_TYPE_KICK (28) as a fixed argument alongside the caller's requestType,
     * login time and deviceId.
     */
    public static void kickDevice(String loginTime, int requestType, String deviceInfo, String verifyCode, String deviceId, final ICallback<JSONObject> callback) {
        String number = PBUtils.getDesenPhone(verifyCode);
        HttpRequest<JSONObject> jsonObjectHttpRequest = PL.getHttpApi(IMdeviceApi.class).
                kickDevice(1, SMS_REQUEST_TYPE_KICK, PassportUtil.getAuthcookie(), loginTime, requestType, deviceId, number, deviceInfo);
        jsonObjectHttpRequest.callback(callback);
        PL.getHttpProxy().request(jsonObjectHttpRequest);
    }

    //获得信任设备
    public static void getTrustDevice(ICallback<OnlineDeviceInfoNew> callback) {
        HttpRequest<OnlineDeviceInfoNew> mdeviceInfoHttpRequest = PL.getHttpApi(IMdeviceApi.class).getTrustDeviceNew(PassportUtil.getAuthcookie());
        mdeviceInfoHttpRequest.parser(new OnlineDeviceInfoParserNew()).callback(callback);
        PL.getHttpProxy().request(mdeviceInfoHttpRequest);
    }

    /**
     * Maps the response code onto OpenDeviceCallback. A00000 goes to onOpenProtectSuccess; P00920
     * goes to onOverLimit with the OnlineDeviceInfoNew parsed by OnlineDeviceInfoParserNew(1); any
     * other code goes to onOpenProtectFailed with msg. A transport failure calls onNetError
     * without its error object.
     */
    public static void openDeviceProtect(final OpenDeviceCallback callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).openDeviceProtect(PassportUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String code = object.optString("code");
                if ("A00000".equals(code)) {
                    callback.onOpenProtectSuccess();
                } else if ("P00920".equals(code)) {
                    OnlineDeviceInfoParserNew parserNew = new OnlineDeviceInfoParserNew(1);
                    OnlineDeviceInfoNew deviceInfo = parserNew.parse(object);
                    callback.onOverLimit(deviceInfo);
                } else {
                    String msg = object.optString("msg");
                    callback.onOpenProtectFailed(msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                callback.onNetError();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * This method and the ones after it forward the raw JSON straight to the caller's callback
     * with no code check here, so callers must inspect the code themselves.
     */
    public static void initTrustDevice(String deviceId, final ICallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).initTrustDevice(PassportUtil.getAuthcookie(), deviceId);
        request.callback(callback);
        PL.getHttpProxy().request(request);
    }

    public static void closeDeviceProtect(final ICallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).closeDeviceProtectNew(PassportUtil.getAuthcookie());
        request.callback(callback);
        PL.getHttpProxy().request(request);
    }

    public static void getOnlineTrust(final ICallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).getOnlineTrust(PassportUtil.getAuthcookie());
        request.callback(callback);
        PL.getHttpProxy().request(request);
    }

    public static void addTrustDevice(String deviceId, String authCode, final ICallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IMdeviceApi.class).addTrustDevice(PassportUtil.getAuthcookie(), deviceId, authCode);
        request.callback(callback);
        PL.getHttpProxy().request(request);
    }

    /**
     * Sends SMS_REQUEST_TYPE_DELETE_TRUST (29) as the fixed type, together with the login time and
     * deviceId.
     */
    public static void deleteDevice(String loginTime, String deviceInfo, String verifyCode, String deviceId, final ICallback<JSONObject> callback) {
        String number = PBUtils.getDesenPhone(verifyCode);
        HttpRequest<JSONObject> jsonObjectHttpRequest = PL.getHttpApi(IMdeviceApi.class).
                deleteDeviceNew(1, SMS_REQUEST_TYPE_DELETE_TRUST, PassportUtil.getAuthcookie(), loginTime, deviceId, number, deviceInfo);
        jsonObjectHttpRequest.callback(callback);
        PL.getHttpProxy().request(jsonObjectHttpRequest);
    }
}
