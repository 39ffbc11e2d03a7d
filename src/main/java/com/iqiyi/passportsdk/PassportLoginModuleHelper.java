/*
 * Static entry points that other modules use to call into passport code. Third-party info and
 * binding requests are forwarded to the passport_extra module, which is looked up through
 * ModuleManager again on each call. The WeChat subscription launch parses a JSON string, builds a
 * SubscribeMessage request and records flags in the shared LoginFlow state for the later result
 * callback. Pendant lookups read from the logged-in user's login response and unwrap nested JSON
 * in steps. The profile-completion count is built from flags saved in PBSpUtil.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.api.passport.IPassportExtraApiV2;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

/**
 * 用作安装psdk后，各个模块之间相互调用辅助类
 */

public class PassportLoginModuleHelper {

    public static final String TAG = "PassportLoginModuleHelper--->";

    /**
     * Like the three methods below and bindThirdPartyInfo, this only forwards the callback, and
     * the result arrives through the extra module. The lookup result is used without a null check,
     * so a module must be registered under passport_extra.
     */
    public static void getInfoFromWx(final Callback<String> impl) {
        getExtraModuleV2().getInfoFromWx(impl);
    }

    public static void getInfoFromQQ(final Callback<String> impl) {
        getExtraModuleV2().getInfoFromQQ(impl);
    }

    public static void obtainWxAuthInfo(Callback<String> impl) {
        getExtraModuleV2().obtainWxAuthInfo(impl);
    }

    public static void obtainQqAuthInfo(final Callback<String> impl) {
        getExtraModuleV2().obtainQqAuthInfo(impl);
    }

    /**
     * 拉起微信订阅操作
     *
     * @param params 加入的相关参数
     */
    public static boolean launchWechatForSubsrciption(String params) {
        // Empty input, unparsable JSON and a missing WeChat app each return false before any
        // request is built.
        if (PBUtils.isEmpty(params)) {
            PassportLog.d(TAG, "launchWechatForSubsrciption params is empty, so return");
            return false;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            PBExceptionUtils.printStackTrace(e);
            PassportLog.d(TAG, "launchWechatForSubsrciption exception: " + e.getMessage());
        }

        // json stays null only when parsing threw above.
        if (json == null) {
            PBLog.d(TAG, "launchWechatForSubScription json is null, so return");
            return false;
        }

        if (!PsdkUtils.isWechatInstalled(PB.app())) {
            PBLog.d(TAG, "wechat not installed, so return");
            return false;
        }

        //组装请求参数
        int scene = PsdkJsonUtils.readInt(json, "scene");
        String templateID = PsdkJsonUtils.readString(json, "templateID");
        String reserved = PsdkJsonUtils.readString(json, "reserved");
        String from = PsdkJsonUtils.readString(json, "from");
        String weixinAppId = PsdkJsonUtils.readString(json, "wechat_appId");

        PBLog.d(TAG, "scene is : " + scene + " templateId is : " + templateID + " reserved is : " + reserved
                + " from is: " + from);
        // Only scene, templateID and reserved go into the request; from and wechat_appId just
        // steer this method.
        final SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = templateID;
        req.reserved = reserved;

        // The SDK's configured app id is the default, and a non-empty wechat_appId in the params
        // replaces it. The chosen id is used both to create and to register the API.
        String mAppID = PL.client().sdkLogin().getWeixinAppid();
        if (!PBUtils.isEmpty(weixinAppId)) {
            PassportLog.d(TAG, "input wechatAppId is ： " + weixinAppId);
            mAppID = weixinAppId;
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(PB.app(), mAppID, true);
        msgApi.registerApp(mAppID);
        boolean result = msgApi.sendReq(req);
        PassportLog.d(TAG, "launch wechat result is : " + result);
        //记录下该类型，用于结果回调时候将该结果做出传递
        LoginFlow.get().setSubscriptionFromRN("com.velreren.video.reactext".equals(from));
        // Both flags are set after sendReq whatever its result. The subscription flag is true only
        // when from equals the reactext caller string, and the callback marker is reset to false.
        LoginFlow.get().setHasSubscribeCallback(false);
        return result;
    }

    /**
     * 统计热启动登录接口的返回码
     */
    public static void judgeHotLoginResponCode(String requestURL, String responseCode) {
        PBLoginStatistics.judgeHotLoginResponCode(requestURL, responseCode, "init_login.action");
    }

    /**
     * 获取用户的挂件信息
     */
    public static String getUserPendantInfo() {
        UserInfo userInfo = PB.user();
        // Returns an empty string, not null, when there is no user or no login response.
        if (userInfo != null && userInfo.getLoginResponse() != null) {
            return userInfo.getLoginResponse().pendantInfo;
        }
        return "";
    }

    /**
     * 获取用户的挂件信息
     * 获取核心挂件，没有则返回空
     */
    public static JSONObject getUserPendantCoreInfo() {
        // The stored pendant info is a JSON object whose pendant field is itself a JSON string, so
        // it is parsed twice. Empty info or any parse failure yields null.
        String info = getUserPendantInfo();
        if (!PBUtils.isEmpty(info)) {
            try {
                JSONObject dataObj = new JSONObject(info);
                String pendantInfo = PsdkJsonUtils.readString(dataObj, "pendant");
                return new JSONObject(pendantInfo);
            } catch (JSONException e) {
                PBExceptionUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 根据挂件信息获取用户头像顶部标签信息
     */
    public static String getUserPendantIconUrl() {
        // Chains the two lookups above: login response, then the inner pendant object, then its
        // pendantUrl field.
        JSONObject pendantObj = getUserPendantCoreInfo();
        return PsdkJsonUtils.readString(pendantObj, "pendantUrl");
    }

    /**
     * 获取完善用户信息的数量
     */
    public static int getUserEditPerfectNum() {
        // Counts the profile items the user no longer needs to fill, from 0 to 6. City and
        // province count together as one item, and only when neither is needed: for example, a
        // finished city with the province still needed adds nothing.
        int num = 0;
        if (!PBSpUtil.isNeedIcon()) {
            num += 1;
        }
        if (!PBSpUtil.isNeedNickname()) {
            num += 1;
        }
        if (!PBSpUtil.isNeedBirth()) {
            num += 1;
        }
        if (!PBSpUtil.isNeedCity() && !PBSpUtil.isNeedProvince()) {
            num += 1;
        }
        if (!PBSpUtil.isNeedGender()) {
            num += 1;
        }
        if (!PBSpUtil.isNeedSelfIntro()) {
            num += 1;
        }
        return num;
    }

    private static IPassportExtraApiV2 getExtraModuleV2() {
        return ModuleManager.getModule("passport_extra", IPassportExtraApiV2.class);
    }

    public static void bindThirdPartyInfo(Context context, int loginType, Callback<String> impl) {
        getExtraModuleV2().bindThirdPartyInfo(context, loginType, impl);
    }
}
