/*
 * Static helpers for account and verification calls. Each builds an HttpRequest from
 * PL.getPassportApi(), attaches a parser and/or callback, and submits it through the shared HTTP
 * proxy. Results arrive later through the callback. Most handlers treat the response code A00000
 * as success and send any other code to a failure callback, while transport failures go to a
 * separate network-error path. The verify-center methods share state through RegisterManager: the
 * sendSms variants may overwrite the inspect token with a server-issued secondToken, and
 * verifyCenterInit and verifyCenterVerify read it back.
 */
package com.iqiyi.passportsdk;

import android.text.TextUtils;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.callback.InspectSendSmsCallback;
import com.iqiyi.passportsdk.callback.PCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.iface.parser.CheckEnvParser;
import com.iqiyi.passportsdk.iface.parser.PhoneNumberBindTypeParser;
import com.iqiyi.passportsdk.iface.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.register.INetReqCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.psdk.base.utils.PsdkSwitchLoginHelper;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only a private constructor and static members, so it is never instantiated.
 */
public class PassportApi {

    public static final String TAG = "PassportApi";

    /**
     * Failure code from the QR status poll; the ICallback overload of isQrTokenLogin passes this
     * code itself as the failure message, so callers can compare the message with this constant.
     */
    public static final String SCAN_SUCCESS_CODE = "P01006";

    private PassportApi() {

    }

    /**
     * 查询用户绑定的手机号
     */
    public static String getBindInfo(ICallback<UserBindInfo> callback) {
        // Sends the current auth cookie; PhoneNumberBindTypeParser turns the response into
        // UserBindInfo before the callback sees it.
        HttpRequest<UserBindInfo> res = PL.getPassportApi().getBindInfo(PassportUtil.getAuthcookie());
        res.parser(new PhoneNumberBindTypeParser());
        res.callback(callback);
        PL.getHttpProxy().request(res);
        // The URL is returned right away, while the parsed result reaches callback later.
        return res.getUrl();
    }

    /**
     * 验证异常登录
     */
    public static String verifyStrangeLogin(final RequestCallback iCallback) {
        final HttpRequest<JSONObject> request = PL.getPassportApi().verifyStrangeLogin("ablogin",
                PassportUtil.getAuthcookie(), "1");
        request.callback(new ICallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject obj) {
                if (obj != null) {
                    String code = obj.optString("code");
                    if ("A00000".equals(code) && obj.has("data")) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null && data.has("ablogin")) {
                            int status = data.optInt("ablogin", -1);
                            // Only code A00000 with a data.ablogin status of 1 or 2 reaches
                            // iCallback.onSuccess. Any other code, a missing data object, the -1
                            // default from optInt, or a network failure calls nothing on
                            // iCallback.
                            if (status == 1 || status == 2) {
                                iCallback.onSuccess();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                PassportLog.d(TAG, "verifyStrangeLogin failed");
            }
        });
        PL.getHttpProxy().request(request);
        return request.getUrl();
    }

    /**
     * 使用二维码令牌换取token
     */
    public static void genQrloginToken(String token, String areaCode, String agentType, ICallback<String> iCallback) {
        // Adapts the ICallback form onto the INetReqCallback overload. A server failure passes
        // only msg and drops the code, and a network error passes the Throwable. A null iCallback
        // discards every result.
        genQrloginToken(token, areaCode, agentType, new INetReqCallback<String>() {
            @Override
            public void onSuccess(String o) {
                if (iCallback != null) {
                    iCallback.onSuccess(o);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (iCallback != null) {
                    iCallback.onFailed(msg);
                }
            }

            @Override
            public void onNetworkError(Throwable error) {
                if (iCallback != null) {
                    iCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * 使用二维码令牌换取token
     */
    public static void genQrloginToken(String token, String areaCode, String agentType, final INetReqCallback<String> iCallback) {
        // An area code that PsdkUtils.isEmpty reports as empty is replaced with an empty string
        // before the request is built.
        if (PsdkUtils.isEmpty(areaCode)) {
            areaCode = "";
        }
        HttpRequest<JSONObject> res = PL.getPassportApi().qrGenLoginToken(token, areaCode, agentType);
        res.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                PBLog.d(TAG, "genQrloginToken: " + obj);
                String code = PsdkJsonUtils.readString(obj, "code");
                String msg = PsdkJsonUtils.readString(obj, "msg");
                if ("A00000".equals(code)) {
                    // On A00000 the token comes from data.token, and the return skips the failure
                    // call. If iCallback is null, control falls through and the null check below
                    // also does nothing. Any other code goes to onFailed with the server's code
                    // and msg.
                    String loginToken = PsdkJsonUtils.readString(PsdkJsonUtils.readObj(obj, "data"), "token");
                    if (iCallback != null) {
                        iCallback.onSuccess(loginToken);
                        return;
                    }
                }
                if (iCallback != null) {
                    iCallback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                PBLog.d(TAG, String.valueOf(obj));
                // Transport failures reach the caller as onNetworkError with a null Throwable; the
                // failure object itself is only logged.
                iCallback.onNetworkError(null);
            }
        });
        PL.getHttpProxy().request(res);
    }

    /**
     * 轮询当前二维码令牌状态
     *
     * @param qrcodeToken
     * @param iCallback
     */
    public static void isQrTokenLogin(String qrcodeToken, final ICallback<String> iCallback) {
        // The polling-friendly ICallback form. Server failures pass msg alone, except that code
        // P01006 replaces msg with the code so the caller can match SCAN_SUCCESS_CODE. Network
        // errors pass null.
        isQrTokenLogin(qrcodeToken, new INetReqCallback<String>() {
            @Override
            public void onSuccess(String authcookie) {
                if (iCallback != null) {
                    iCallback.onSuccess(authcookie);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (SCAN_SUCCESS_CODE.equals(code)) {
                    msg = SCAN_SUCCESS_CODE;
                }
                if (iCallback != null) {
                    iCallback.onFailed(msg);
                }
            }

            @Override
            public void onNetworkError(Throwable error) {
                if (iCallback != null) {
                    iCallback.onFailed(null);
                }
            }
        });
    }

    /**
     * 轮询当前二维码令牌状态
     *
     * @param qrcodeToken
     * @param iCallback
     */
    public static void isQrTokenLogin(String qrcodeToken, final INetReqCallback<String> iCallback) {
        HttpRequest<JSONObject> request = PL.getPassportApi().qrIsTokenLogin(qrcodeToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                PBLog.d(TAG, "isQrTokenLogin " + obj);
                String code = PsdkJsonUtils.readString(obj, "code");
                String msg = PsdkJsonUtils.readString(obj, "msg");
                if ("A00000".equals(code)) {
                    // The pingback is sent before the iCallback null check, so it fires on every
                    // A00000 result even when nobody is listening.
                    PBLoginStatistics.sendVerifySuccessPingback("");
                    // The auth cookie is read from data.authcookie; a non-null iCallback gets it
                    // and the return skips onFailed.
                    String authCookie = PsdkJsonUtils.readString(PsdkJsonUtils.readObj(obj, "data"), "authcookie");
                    if (iCallback != null) {
                        iCallback.onSuccess(authCookie);
                        return;
                    }
                }
                if (iCallback != null) {
                    iCallback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object obj) {
                PBLog.d(TAG, String.valueOf(obj));
                if (iCallback != null) {
                    iCallback.onNetworkError(null);
                }
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 发验证邮件
     *
     * @param email 待验证的邮箱
     */
    public static String sendVerifyEmail(String email, ICallback<Void> iCallback) {
        // A logged-in user sends their auth cookie and anyone else sends an empty string; the
        // value 16 is passed through unchanged.
        String authcookie = PL.isLogin() ? PassportUtil.getAuthcookie() : "";
        HttpRequest<JSONObject> request = PL.getPassportApi().sendVerifyEmail(16, authcookie, email);
        request.callback(new PCallback(iCallback));
        PL.getHttpProxy().request(request);
        return request.getUrl();
    }

    /**
     * 二维码扫码后确认登录
     *
     * @param token
     */
    public static void qrTokenLoginConfirm(String token, String agentType, ICallback<Void> iCallback) {
        // Confirms the scan with the current user's auth cookie; PCallback is built with iCallback
        // plus three empty strings.
        HttpRequest<JSONObject> request = PL.getPassportApi().qrTokenLoginConfirm(token,
                PassportUtil.getAuthcookie(), agentType);
        request.callback(new PCallback(iCallback, "", "", ""));
        PL.getHttpProxy().request(request);
    }

    /**
     * 当前登录环境检测
     */
    public static void checkSecurityPhoneEnvironment(String hideContactInfo, int caseCode,
                                                     ICallback<CheckEnvResult> callback) {
        // Delegates with empty contentInfo and areaCode, so only the hidden contact info and the
        // case code vary.
        checkEnvironment(hideContactInfo, "", "", caseCode, callback);
    }

    /**
     * 当前登录环境检测，失败时重试一次
     */
    public static void checkEnvironment(String hideContactInfo, String contentInfo, String areaCode,
                                        int caseCode, final ICallback<CheckEnvResult> callback) {
        // contentInfo is encrypted with HttpParamsEncrypt before sending, and the timestamp is in
        // seconds: for example, 12345678 ms becomes 12345.
        final HttpRequest<CheckEnvResult> request = PL.getPassportApi()
                .checkEnvironment(
                        PassportUtil.getAuthcookie(),
                        "1.1",
                        HttpParamsEncrypt.encrypt(contentInfo),
                        hideContactInfo,
                        1,
                        areaCode,
                        System.currentTimeMillis() / 1000,
                        caseCode,
                        PL.getter().getAgentType(),
                        PBUtils.getQyId()
                );
        request.parser(new CheckEnvParser()).callback(new ICallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult checkEnvResult) {
                callback.onSuccess(checkEnvResult);
            }

            @Override
            public void onFailed(Object data) {
                // Any failure of the first attempt triggers one call to the separate retry
                // endpoint. Its arguments are rebuilt fresh, including a new timestamp, auth
                // cookie and encryption.
                checkEnvironmentRetry(hideContactInfo, contentInfo, areaCode, caseCode, callback);
            }
        });
        PL.getHttpProxy().request(request);

    }

    /**
     * 当前登录环境检测 失败时，重新发送
     */
    private static void checkEnvironmentRetry(String hideContactInfo, String contentInfo, String areaCode,
                                              int caseCode, final ICallback<CheckEnvResult> callback) {
        final HttpRequest<CheckEnvResult> request = PL.getPassportApi().checkEnvironmentRetry(
                PassportUtil.getAuthcookie(),
                "1.1",
                HttpParamsEncrypt.encrypt(contentInfo),
                hideContactInfo,
                1, areaCode,
                System.currentTimeMillis() / 1000,
                caseCode,
                PL.getter().getAgentType(),
                PBUtils.getQyId());
        // The caller's callback is attached directly, so the retry's parsed result or its failure
        // goes straight to it and no further retry follows.
        request.parser(new CheckEnvParser()).callback(callback);
        PL.getHttpProxy().request(request);

    }

    /**
     * 风控-校验中心 初始化接口
     *
     * @param contactInfo 需要被操作的手机号码、邮箱号
     * @param areaCode    需要被操作的手机号码区域码
     * @param callback    返回 VerifyCenterInitResult
     */
    public static void verifyCenterInit(String contactInfo, String areaCode,
                                        final ICallback<VerifyCenterInitResult> callback) {
        // The encrypted phone number and the area code are packed into one JSON string. If a
        // JSONException is thrown, data stays empty and the request is still sent.
        String data = "";
        JSONObject object = new JSONObject();
        try {
            object.put("cellphoneNumber", HttpParamsEncrypt.encrypt(contactInfo));
            object.put("areaCode", areaCode);
            data = object.toString();
        } catch (JSONException e) {
            PassportLog.d(TAG, "verifyCenterInit:%s", e.getMessage());
        }
        // Uses a millisecond timestamp, unlike the seconds in checkEnvironment. It sends whatever
        // inspect token RegisterManager currently holds, which the sendSms methods may have
        // replaced with a secondToken.
        final HttpRequest<VerifyCenterInitResult> request = PL.getPassportApi().verifyCenterInit(
                System.currentTimeMillis(),
                data,
                PBUtils.getQyId(),
                PL.getter().getAgentType(),
                "android_native",
                RegisterManager.getInstance().getInspectToken(),
                PsdkUtils.getVersionName(PL.app()));
        request.parser(new VerifyCenterInitParser()).callback(callback);
        PL.getHttpProxy().request(request);
    }

    /**
     * 风控-校验中心 邮箱验证码
     *
     * @param contactEmail 需要被操作邮箱号
     * @param captcha      邮箱验证码
     * @param callback
     */
    public static void verifyCenterSendEmailCode(String contactEmail, String captcha,
                                                 final RequestCallback callback) {
        final HttpRequest<JSONObject> request = PL.getPassportApi().verifyCenterSendEmailCode(
                System.currentTimeMillis(),
                PBUtils.getQyId(),
                PL.getter().getAgentType(),
                contactEmail,
                captcha,
                PsdkUtils.getVersionName(PL.app()),
                "android_native");
        // The only request in this class that sets an explicit header, a User-Agent built by
        // PsdkUtils.getUserAgentInfo.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("User-Agent", PsdkUtils.getUserAgentInfo());
        request.headers(hashMap);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A00000 maps to onSuccess and any other code to onFailed with its code and msg,
                // while a transport failure maps to onNetworkError. The other verify-center
                // handlers follow the same pattern.
                String code = jsonObject.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = jsonObject.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object data) {
                callback.onNetworkError();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 风控-校验中心 sendSms，返回 secondToken 时转上行短信验证
     *
     * @param contactInfo 需要被操作的手机号码
     * @param areaCode    需要被操作的手机号码区域码
     * @param callback
     */
    public static void verifyCenterSendSmsV2(String contactInfo, String inspectType, String needVerifyCheck,
                                             String areaCode, final InspectSendSmsCallback callback) {
        String data = "";
        JSONObject object = new JSONObject();
        try {
            object.put("cellphoneNumber", HttpParamsEncrypt.encrypt(contactInfo));
            object.put("areaCode", areaCode);
            data = object.toString();
        } catch (JSONException e) {
            PassportLog.d(TAG, "verifyCenterSendSmsV2:%s", e.getMessage());
        }
        final HttpRequest<JSONObject> request = PL.getPassportApi().verifyCenterSendSmsV2(
                System.currentTimeMillis(),
                PBUtils.getQyId(),
                PL.getter().getAgentType(),
                inspectType,
                needVerifyCheck,
                PsdkUtils.getVersionName(PL.app()),
                "android_native",
                data);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Three outcomes. A00000 calls onSuccess. B00023 with a non-empty data.secondToken
                // stores that token as RegisterManager's inspect token and calls onVerifyUpSMS, so
                // later verify calls carry it. B00023 without such a token, or any other code,
                // calls onFailed.
                String code = jsonObject.optString("code");
                String msg = PsdkJsonUtils.readString(jsonObject, "msg");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else if ("B00023".equals(code)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null && data.has("secondToken")) {
                        String secondToken = data.optString("secondToken");
                        if (!PsdkUtils.isEmpty(secondToken)) {
                            RegisterManager.getInstance().setInspectToken(secondToken);
                            callback.onVerifyUpSMS(code, msg);
                            return;
                        }
                    }
                    callback.onFailed(code, msg);
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object data) {
                callback.onNetworkError();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 风控-校验中心 sendSms
     *
     * @param contactInfo 需要被操作的手机号码
     * @param areaCode    需要被操作的手机号码区域码
     * @param callback
     */
    public static void verifyCenterSendSms(String contactInfo, String inspectType, String needVerifyCheck,
                                           String areaCode, final InspectSendSmsCallback callback) {
        String data = "";
        JSONObject object = new JSONObject();
        try {
            object.put("cellphoneNumber", HttpParamsEncrypt.encrypt(contactInfo));
            // needVerifyCheck is sent inside the JSON payload as secondToken, and only when it is
            // non-empty; in the V2 method it is a separate request parameter instead.
            if (!TextUtils.isEmpty(needVerifyCheck)) {
                object.put("secondToken", needVerifyCheck);
            }
            object.put("areaCode", areaCode);
            data = object.toString();
        } catch (JSONException e) {
            PassportLog.d(TAG, "verifyCenterSendSms:%s", e.getMessage());
        }
        final HttpRequest<JSONObject> request = PL.getPassportApi().verifyCenterSendSms(
                System.currentTimeMillis(),
                PBUtils.getQyId(),
                PL.getter().getAgentType(),
                "android_native",
                inspectType,
                PsdkUtils.getVersionName(PL.app()),
                data);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                // Here the switch to up-SMS happens under A00000, not B00023. A non-empty
                // data.secondToken is stored and triggers onVerifyUpSMS, while an empty token or a
                // missing data or secondToken ends in onSuccess. Every other code goes to
                // onFailed.
                if ("A00000".equals(code)) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null && data.has("secondToken")) {
                            String secondToken = data.optString("secondToken");
                            if (!PsdkUtils.isEmpty(secondToken)) {
                                RegisterManager.getInstance().setInspectToken(secondToken);
                                callback.onVerifyUpSMS(code, msg);
                            } else {
                                callback.onSuccess();
                            }
                            return;
                        }
                    }
                    callback.onSuccess();
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object data) {
                callback.onNetworkError();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 风控-校验中心verify
     *
     * @param smsCode  短信验证码
     * @param callback
     */
    public static void verifyCenterVerify(String smsCode, final RequestCallback callback) {
        // Sends the user id together with both the inspect token and the inspect help token held
        // by RegisterManager, so its result depends on the tokens left there by the earlier init
        // and sendSms steps.
        final HttpRequest<JSONObject> request = PL.getPassportApi().verifyCenterVerify(
                System.currentTimeMillis(),
                PBUtils.getQyId(),
                PassportUtil.getUserId(),
                smsCode,
                PL.getter().getAgentType(),
                "android_native",
                RegisterManager.getInstance().getInspectToken(),
                RegisterManager.getInstance().getInspectHelpToken(),
                PsdkUtils.getVersionName(PL.app()));
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = data.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object data) {
                callback.onNetworkError();
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 二维码扫码后取消登录
     *
     * @param qrCode
     */
    public static void cancelAuthFromScan(String qrCode) {
        // Fire-and-forget: the caller gets no callback, and both outcomes are only logged.
        HttpRequest<JSONObject> request = PL.getPassportApi().cancelAuthFromScan(PL.getter().getAgentType(), qrCode);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                PassportLog.d(TAG, "cancelAuthFromScan : onSuccess : ", obj.toString());
            }

            @Override
            public void onFailed(Object obj) {
                PassportLog.d(TAG, "cancelAuthFromScan : onFailed");
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 请求账号的各种通知数量
     *
     * @param callback
     */
    public static void requestAccountNum(ICallback<JSONObject> callback) {
        // Without an auth cookie no request is made, and callback.onFailed(null) runs immediately
        // on the calling thread. Otherwise the raw JSON response goes to callback unchanged.
        String authcookie = PBUtil.getAuthcookie();
        if (PBUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailed(null);
            }
        } else {
            HttpRequest<JSONObject> request = PL.getPassportApi().getAccountNum(authcookie);
            request.callback(callback);
            PB.getHttpProxy().request(request);
        }
    }

    /**
     * 上行一键登录时获取上行用的短信信息。
     *
     * @param caseCode
     * @param contactInfo 需要被操作的手机号码
     * @param subcase
     * @param registTime
     * @param callback
     */
    public static void getUpSmsInfo(int caseCode, String contactInfo, String subcase, String registTime,
                                    final ICallback<JSONObject> callback) {
        // The new-device token is sent only while LoginFlow reports that device verification is
        // needed; otherwise it is an empty string.
        final String newdeviceToken;
        if (LoginFlow.get().isNeedVerifyDevice()) {
            newdeviceToken = LoginFlow.get().getNewdevice_token();
        } else {
            newdeviceToken = "";
        }
        // The auth cookie is blanked when PsdkSwitchLoginHelper reports the flow came from the
        // account-switch path.
        String authcookie = !PsdkSwitchLoginHelper.Companion.isFromSwitchStuff() ? PassportUtil.getAuthcookie() : "";
        // caseCode is turned into a string and the contact info is encrypted; maxRetry is set to 1
        // on this request.
        final HttpRequest<JSONObject> request = PL.getPassportApi().getUpSmsInfo("" + caseCode,
                HttpParamsEncrypt.encrypt(contactInfo), subcase, "1", newdeviceToken, authcookie, registTime);
        request.maxRetry(1);
        request.callback(callback);
        PL.getHttpProxy().request(request);
    }

    /**
     * 上行后轮询短信状态,并在成功收到短信后获取返回的 authCode。
     *
     * @param token 上行后得到的 accessToken
     * @param contactInfo
     * @param loginType
     * @param newdeviceToken
     * @param authcookie
     * @param callback
     */
    public static void checkUpSmsStatus(String token, String contactInfo, String loginType,
                                        String newdeviceToken, String authcookie, final ICallback<String> callback) {
        final HttpRequest<JSONObject> request = PL.getPassportApi().checkUpSmsStatus(token,
                contactInfo, loginType, newdeviceToken, authcookie);
        // Each status check uses timeout(3000). Only A00000 calls onSuccess with data.authCode,
        // and any other code produces no callback, so a poller hears nothing until the SMS is
        // confirmed or the request fails with onFailed(null).
        request.timeout(3000);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String authCode = null;
                String code = PsdkJsonUtils.readString(object, "code");
                if ("A00000".equals(code)) {
                    authCode = PsdkJsonUtils.readString(PsdkJsonUtils.readObj(object, "data"), "authCode");
                    if (callback != null) {
                        callback.onSuccess(authCode);
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 切号功能使用
     * 使用切号token获取登录状态
     *
     * @param switchToken
     * @param callback
     */
    public static void loginBySwitchToken(String switchToken, final INetReqCallback<String> callback) {
        HttpRequest<JSONObject> request = PL.getPassportApi().loginBySwitchToken(switchToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                PassportLog.d(TAG, " loginBySwitchToken result is : " + object);
                String code = PsdkJsonUtils.readString(object, "code");
                String msg = PsdkJsonUtils.readString(object, "msg");
                if ("A00000".equals(code)) {
                    String authcookie = PsdkJsonUtils.readString(PsdkJsonUtils.readObj(object, "data"), "authcookie");
                    if (callback != null) {
                        callback.onSuccess(authcookie);
                    }
                } else {
                    // On P00950 the data object is handed to PsdkLoginSecVerifyManager before
                    // onFailed runs, so that manager already holds the data when the caller
                    // handles the failure.
                    if ("P00950".equals(code)) {
                        JSONObject data = PsdkJsonUtils.readObj(object, "data");
                        PsdkLoginSecVerifyManager secVerifyManager = PsdkLoginSecVerifyManager.INSTANCE;
                        secVerifyManager.parseData(code, data);
                    }
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    // Transport failures become onNetworkError(null); server failures keep their
                    // code and msg through onFailed.
                    callback.onNetworkError(null);
                }
            }
        });
        PL.getHttpProxy().request(request);
    }

    /**
     * 切号用 删除传入的切号
     *
     * @param switchToken
     */
    public static void deleteSwitchToken(String switchToken) {
        // Fire-and-forget deletion: the caller gets no callback, and the result or failure is only
        // logged.
        final HttpRequest<JSONObject> request = PL.getPassportApi().deleteSwitchToken(switchToken);
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                PassportLog.d(TAG, " deleteSwitchToken result is : " + object);
            }

            @Override
            public void onFailed(Object obj) {
                PassportLog.d(TAG, " deleteSwitchToken result is : " + obj);
            }
        });
        PL.getHttpProxy().request(request);
    }
}
