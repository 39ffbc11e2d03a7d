/*
 * Declares the passport HTTP endpoints as an annotated interface. @Url gives each endpoint, the
 * numeric @Method value and the optional @BaseParam steer how the request is built, and each
 * @Param names the form field its argument is sent under. Every method returns an HttpRequest
 * typed by how the response is parsed. Most return a raw JSONObject, while getAreaCode and info
 * are parsed into model types. Many calls take an authcookie argument, which is sent as the
 * authcookie field.
 */
package com.iqiyi.psdk.base.iface;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IPBAPI {

    /**
     * requestType travels as a String here, while most other methods send it as an int.
     */
    @Url("https://passport.example/apis/phone/new_verify_cellphone_authcode.action")
    @Method(0)
    HttpRequest<JSONObject> verifySmsCode(@Param("area_code") String areaCode, @Param("authCode") String authCode,
                                          @Param("cellphoneNumber") String cellphone, @Param("requestType") String requestType,
                                          @Param("authcookie") String authcookie, @Param("serviceId") String serviceId, @Param("token") String token);

    /**
     * Unlike getSmsCodeWithVcode, no cellphone number is sent; the request carries only the area
     * code, authcookie, tokens and a verify value.
     */
    @Url("https://passport.example/apis/phone/send_by_auth.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> getSmsCodeNoPhone(@Param("requestType") int requestType, @Param("area_code") String areaCode,
                                                       @Param("serviceId") String serviceId, @Param("authcookie") String authcookie,
                                                       @Param("env_token") String envToken, @Param("token") String token,
                                                       @Param("verify") String verify);

    @Url("https://passport.example/apis/reglogin/cellphone_authcode_login.action")
    @BaseParam(1)
    @Method(1)
    HttpRequest<org.json.JSONObject> smsLoginOrRegister(@Param("area_code") String area,
                                                        @Param("cellphoneNumber") String phone, @Param("authCode") String authCode,
                                                        @Param("requestType") int requestType, @Param("serviceId") int serviceId,
                                                        @Param("envinfo") String envInfo, @Param("uid_enc") String uidEnc);

    /**
     * The token argument is sent as merge_confirm_token, alongside the SMS code, phone and area
     * code.
     */
    @Url("https://passport.example/apis/reglogin/sports_token_login.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> sportMergeLogin(@Param("merge_confirm_token") String token,
                                                     @Param("loginType") int loginType,
                                                     @Param("serviceId") int serviceId,
                                                     @Param("requestType") int requestType,
                                                     @Param("authCode") String authCode,
                                                     @Param("cellphoneNumber") String cellphone,
                                                     @Param("area_code") String areaCode);


    /**
     * Unlike most calls here, no authcookie is sent, only sdk_agenttype.
     */
    @Url("https://passport.example/apis/toggle/list/PassSDK")
    @Method(0)
    HttpRequest<org.json.JSONObject> getMobileLoginAppKey(@Param("sdk_agenttype") String type);

    /**
     * authCookie goes out as authcookie and optType as opt_type.
     */
    @Url("https://passport.example/apis/user/logout.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> logout(@Param("authcookie") String authCookie, @Param("opt_type") String optType);

    /**
     * The Java names and field names differ: phone is sent as account and checkRegStatus as
     * is_reg_confirm.
     */
    @Url("https://passport.example/apis/user/check_account.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> checkAccount(@Param("area_code") String areaCode,
                                                  @Param("account") String phone, @Param("is_reg_confirm") String checkRegStatus
            , @Param("sports_account_merge") int sports_account_merge);

    /**
     * The response is parsed straight into region lists keyed by string rather than returned as
     * JSON; the three int flags go out as smart, local and use_case.
     */
    @Url("https://passport.example/apis/phone/get_support_areacode.action")
    @Method(0)
    HttpRequest<Map<String, List<Region>>> getAreaCode(@Param("smart") int smart,
                                                       @Param("local") int local,
                                                       @Param("use_case") int useCase);

    /**
     * serviceId is a String here, unlike the int used by smsLoginOrRegister and sportMergeLogin;
     * textKey and qyid go out under their own names.
     */
    @Url("https://passport.example/apis/phone/account_status.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> checkAccSecConStatus(@Param("area_code") String areaCode,
                                                          @Param("cellphoneNumber") String cellphone,
                                                          @Param("textKey") String textKey,
                                                          @Param("serviceId") String serviceId,
                                                          @Param("qyid") String qyid);

    @Url("https://passport.example/apis/phone/snatch_phone.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> snatchBindPhone(@Param("authcookie") String authcookie, @Param("snatchToken") String snatchToken);

    @Url("https://passport.example/apis/user/verify_status.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> queryVerificationState(@Param("authcookie") String authcookie);

    /**
     * The annotation order is swapped compared with most methods, which makes no difference to
     * Java; api_env_token is sent as env_token.
     */
    @Method(1)
    @Url("https://passport.example/apis/phone/secure_send_cellphone_authcode.action")
    HttpRequest<JSONObject> getSmsCodeWithVcode(@Param("requestType") int requestType,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("area_code") String areaCode,
                                                @Param("serviceId") String serviceId,
                                                @Param("authcookie") String authcookie,
                                                @Param("env_token") String api_env_token,
                                                @Param("token") String token);

    /**
     * Shares its URL with authTask but also sends the version and verification fields, and is
     * parsed into UserInfo.LoginResponse; businessAuth goes out as business.
     */
    @Method(1)
    @Url("https://passport.example/apis/profile/info.action")
    HttpRequest<UserInfo.LoginResponse> info(@Param("authcookie") String authCookie, @Param("business") int businessAuth
            , @Param("verifyPhone") int verifyPhone, @Param("fields") String fields
            , @Param("appVersion") String appVersion
            , @Param("v") String v
            , @Param("vinfo_version") String vInfoVersion);

    /**
     * Hits the same endpoint as info with only authcookie and fields, and returns the raw
     * JSONObject.
     */
    @Method(1)
    @Url("https://passport.example/apis/profile/info.action")
    HttpRequest<JSONObject> authTask(@Param("authcookie") String authCookie, @Param("fields") String fields);

    /**
     * Pairs with updateAppAuthStatus below: both go to the sso otp paths with the authcookie, and
     * only the update sends target and status fields.
     */
    @Method(1)
    @Url("https://passport.example/apis/sso/otp_apps.action")
    HttpRequest<org.json.JSONObject> queryAuthAppList(@Param("authcookie") String authCookie);

    /**
     * The type argument is sent under the field name target.
     */
    @Method(1)
    @Url("https://passport.example/apis/sso/update_otp_app.action")
    HttpRequest<org.json.JSONObject> updateAppAuthStatus(@Param("authcookie") String authCookie
            , @Param("target") String type
            , @Param("status") int status);

    @Url("https://passport.example/apis/user/uid.action")
    @Method(1)
    HttpRequest<org.json.JSONObject> checkAuthStatus(@Param("authcookie") String authCookie);

    /**
     * 二代码账号认证接口
     *
     * @param authcookie 一代码
     * @return 二代码
     */
    @Url("https://passport.example/apis/user/sso/gen_auth.action")
    @Method(1)
    HttpRequest<JSONObject> requestAuthcookie2ForOther(@Param("authcookie") String authcookie, @Param("envinfo") String envInfo
            , @Param("to_agenttype") String toAgentType, @Param("to_qyid") String toQyid
            , @Param("with_login_cookie") boolean withLoginCookie);

    /**
     * 申请一代码接口
     */
    @Url("https://passport.example/apis/reglogin/renew_authcookie.action")
    @Method(1)
    HttpRequest<JSONObject> renewAuthcookie(@Param("authcookie") String authcookie, @Param("envinfo") String envInfo
            , @Param("o_qyid") String oQYId, @Param("iqid") String iqid);

    /**
     * Sends two cookies: the authcookie, and tAuthcookie as tauthcookie.
     */
    @Method(1)
    @Url("https://passport.example/apis/reglogin/upgrade_authcookie.action")
    HttpRequest<JSONObject> upgradeAuthcookie(@Param("authcookie") String authcookie,
                                              @Param("tauthcookie") String tAuthcookie);


    @Method(1)
    @Url("https://passport.example/apis/sso/x_auth.action")
    HttpRequest<org.json.JSONObject> exchangeSportXauthCookie(@Param("authcookie") String authCookie);

    @Method(1)
    @Url("https://passport.example/apis/user/update_info.action")
    @BaseParam(1)
    HttpRequest<JSONObject> updateInfoUserReach(@Param("authcookie") String authCookie,
                                                @Param("user_reachable") int user_reachable);
}
