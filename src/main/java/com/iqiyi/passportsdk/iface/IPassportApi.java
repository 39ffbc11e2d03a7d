/*
 * Declares the passport server's endpoints as methods whose annotations describe each request:
 * @Url gives the address, @Method gives 0 for GET or 1 for POST, and @Param gives the name each
 * argument is sent under. HttpRequestFactory reads these when a method is called and yields an
 * HttpRequest of the declared type. The caller then attaches a callback and hands it to
 * PL.getHttpProxy().request(), as QYInterflow and HttpAuthRequest do.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.model.UserBindInfo;

import org.json.JSONObject;

/**
 * The passport's account, QR login and verification requests (PL.getPassportApi()).
 */
public interface IPassportApi {

    /**
     * The only GET here. Its result type UserBindInfo is what PhoneNumberBindTypeParser reads from
     * data.phone, data.area_code and data.bind_type of an A00000 answer.
     */
    @Url("https://passport.example/apis/user/bind_info.action")
    @Method(0)
    HttpRequest<UserBindInfo> getBindInfo(@Param("authcookie") String authcookie);

    /**
     * The result is the raw answer JSON, so the callback must check its code itself, the way
     * generateOptKey checks for A00000.
     */
    @Url("https://passport.example/apis/user/ab_login.action")
    @Method(1)
    HttpRequest<JSONObject> verifyStrangeLogin(@Param("fields") String fields, @Param("authcookie") String authcookie, @Param("verify") String verify);

    /** The answer's data.token is the new QR token. */
    @Url("https://passport.example/apis/qrcode/gen_login_token.action")
    @Method(1)
    HttpRequest<JSONObject> qrGenLoginToken(@Param("token") String token, @Param("area_code") String areaCode, @Param("qr_agenttype") String agentType);

    /** P01006 scanned, A00000 confirmed with data.authcookie. */
    @Url("https://passport.example/apis/qrcode/is_token_login.action")
    @Method(1)
    HttpRequest<JSONObject> qrIsTokenLogin(@Param("token") String token);

    @Url("https://passport.example/apis/user/send_verify_email.action")
    @Method(1)
    HttpRequest<JSONObject> sendVerifyEmail(@Param("requestType") int requestType, @Param("authcookie") String authcookie, @Param("email") String email);

    /**
     * Takes the same token as qrIsTokenLogin, together with an authcookie and a device_id.
     */
    @Url("https://passport.example/apis/qrcode/token_login_confirm.action")
    @Method(1)
    HttpRequest<JSONObject> qrTokenLoginConfirm(@Param("token") String token, @Param("authcookie") String authcookie, @Param("device_id") String deviceId);

    /**
     * Its CheckEnvResult is what CheckEnvParser reads (data.level, data.token, data.auth_type)
     * from an A00000 answer; the Java parameters version and encrypted go out as v and is_encrypt.
     */
    @Url("https://passport.example/apis/security/check_env.action")
    @Method(1)
    HttpRequest<CheckEnvResult> checkEnvironment(@Param("authcookie") String authcookie, @Param("v") String version, @Param("contact") String contact, @Param("hide_contact") String hideContact, @Param("is_encrypt") int encrypted, @Param("area_code") String areaCode, @Param("timestamp") long timestamp, @Param("case_code") int caseCode, @Param("agenttype") String agentType, @Param("qyid") String qyid);

    /**
     * Same ten parameters and result type as checkEnvironment; only the URL differs.
     */
    @Url("https://passport.example/apis/security/check_env_retry.action")
    @Method(1)
    HttpRequest<CheckEnvResult> checkEnvironmentRetry(@Param("authcookie") String authcookie, @Param("v") String version, @Param("contact") String contact, @Param("hide_contact") String hideContact, @Param("is_encrypt") int encrypted, @Param("area_code") String areaCode, @Param("timestamp") long timestamp, @Param("case_code") int caseCode, @Param("agenttype") String agentType, @Param("qyid") String qyid);

    /**
     * Its VerifyCenterInitResult matches VerifyCenterInitParser, which reads data.token,
     * data.inspect_type and data.phone of an A00000 answer.
     */
    @Url("https://passport.example/apis/verify/init.action")
    @Method(1)
    HttpRequest<VerifyCenterInitResult> verifyCenterInit(@Param("timestamp") long timestamp, @Param("data") String data, @Param("qyid") String qyid, @Param("agenttype") String agentType, @Param("platform") String platform, @Param("token") String token, @Param("version") String version);

    /**
     * Carries the same timestamp, qyid, agenttype, version and platform fields as the other
     * verify-centre calls.
     */
    @Url("https://passport.example/apis/verify/send_email_code.action")
    @Method(1)
    HttpRequest<JSONObject> verifyCenterSendEmailCode(@Param("timestamp") long timestamp, @Param("qyid") String qyid, @Param("agenttype") String agentType, @Param("email") String email, @Param("captcha") String captcha, @Param("version") String version, @Param("platform") String platform);

    /**
     * The Java parameter needVerifyCheck is sent as secondToken, a field that send_sms does not
     * carry.
     */
    @Url("https://passport.example/apis/verify/send_sms_v2.action")
    @Method(1)
    HttpRequest<JSONObject> verifyCenterSendSmsV2(@Param("timestamp") long timestamp, @Param("qyid") String qyid, @Param("agenttype") String agentType, @Param("inspect_type") String inspectType, @Param("secondToken") String needVerifyCheck, @Param("version") String version, @Param("platform") String platform, @Param("data") String data);

    /**
     * Same fields as send_sms_v2, except secondToken.
     */
    @Url("https://passport.example/apis/verify/send_sms.action")
    @Method(1)
    HttpRequest<JSONObject> verifyCenterSendSms(@Param("timestamp") long timestamp, @Param("qyid") String qyid, @Param("agenttype") String agentType, @Param("platform") String platform, @Param("inspect_type") String inspectType, @Param("version") String version, @Param("data") String data);

    /**
     * smsCode goes out as authCode, and token and help_token travel with it.
     */
    @Url("https://passport.example/apis/verify/verify.action")
    @Method(1)
    HttpRequest<JSONObject> verifyCenterVerify(@Param("timestamp") long timestamp, @Param("qyid") String qyid, @Param("uid") String uid, @Param("authCode") String smsCode, @Param("agenttype") String agentType, @Param("platform") String platform, @Param("token") String token, @Param("help_token") String helpToken, @Param("version") String version);

    /**
     * qrCode is sent under the name token.
     */
    @Url("https://passport.example/apis/qrcode/cancel_token.action")
    @Method(1)
    HttpRequest<JSONObject> cancelAuthFromScan(@Param("agenttype") String agentType, @Param("token") String qrCode);

    /**
     * Sends only the authcookie, and the callback gets the answer JSON unparsed.
     */
    @Url("https://passport.example/apis/user/account_num.action")
    @Method(1)
    HttpRequest<JSONObject> getAccountNum(@Param("authcookie") String authcookie);

    /**
     * Every argument here is a String, including is_encrypt, which checkEnvironment sends as an
     * int.
     */
    @Url("https://passport.example/apis/upsms/info.action")
    @Method(1)
    HttpRequest<JSONObject> getUpSmsInfo(@Param("case_code") String caseCode, @Param("contact") String contact, @Param("subcase") String subcase, @Param("is_encrypt") String encrypted, @Param("newdevice_token") String newdeviceToken, @Param("authcookie") String authcookie, @Param("regist_time") String registTime);

    /**
     * Shares contact, newdevice_token and authcookie with getUpSmsInfo, and adds token and
     * login_type.
     */
    @Url("https://passport.example/apis/upsms/status.action")
    @Method(1)
    HttpRequest<JSONObject> checkUpSmsStatus(@Param("token") String token, @Param("contact") String contact, @Param("login_type") String loginType, @Param("newdevice_token") String newdeviceToken, @Param("authcookie") String authcookie);

    /**
     * switch_token is the value genSwitchToken returns in data.switch_token.
     */
    @Url("https://passport.example/apis/reglogin/switch_token_login.action")
    @Method(1)
    HttpRequest<JSONObject> loginBySwitchToken(@Param("switch_token") String switchToken);

    /**
     * Takes the same switch_token as loginBySwitchToken.
     */
    @Url("https://passport.example/apis/reglogin/delete_switch_token.action")
    @Method(1)
    HttpRequest<JSONObject> deleteSwitchToken(@Param("switch_token") String switchToken);

    /** The password goes encrypted. */
    @Url("https://passport.example/apis/reglogin/pwd_login.action")
    @Method(1)
    HttpRequest<JSONObject> loginByPassword(@Param("email") String email, @Param("passwd") String passwd, @Param("area_code") String areaCode, @Param("vcode") String vcode, @Param("slide_token") String slideToken);

    /** A one-time login token (data.opt_key) of the logged-in user, for another app. */
    @Url("https://passport.example/apis/sso/gen_opt_key.action")
    @Method(1)
    HttpRequest<JSONObject> genOptKey(@Param("authcookie") String authcookie);

    /** Logs in with another app's token: data.authcookie. */
    @Url("https://passport.example/apis/sso/opt_login.action")
    @Method(1)
    HttpRequest<JSONObject> optLogin(@Param("opt_key") String optKey);

    /**
     * Used by QYInterflow.verifyGameSign, which wraps the caller's callback in
     * JsonRequestCallback.
     */
    @Url("https://passport.example/apis/sso/verify_game_sign.action")
    @Method(1)
    HttpRequest<JSONObject> verifyGameSign(@Param("game_package") String pkg, @Param("game_sign") String sign);

    /**
     * Logs in with another account (type 4 QQ, 29 WeChat with the code as token, 30 Xiaomi ...):
     * data.authcookie; verify_token carries a pending second verification.
     */
    @Url("https://passport.example/apis/thirdparty/login.action")
    @Method(1)
    HttpRequest<JSONObject> thirdpartyLogin(@Param("type") int loginType, @Param("uid") String uid,
                                            @Param("access_token") String accessToken, @Param("expire") String expire,
                                            @Param("verify_token") String verifyToken);

    /** A switch token of the logged-in user (data.switch_token, data.expire in seconds), to log in again without a code. */
    @Url("https://passport.example/apis/reglogin/gen_switch_token.action")
    @Method(1)
    HttpRequest<JSONObject> genSwitchToken(@Param("authcookie") String authcookie);

    /** Sets the logged-in user's password with the SMS code sent to the account's phone. */
    @Url("https://passport.example/apis/user/modify_pwd.action")
    @Method(1)
    HttpRequest<JSONObject> modifyPassword(@Param("authcookie") String authcookie, @Param("authCode") String authCode,
                                           @Param("newpass") String newPassword);
}
