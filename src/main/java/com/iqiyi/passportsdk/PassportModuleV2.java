/*
 * Exposes the passport SDK's user, VIP and login operations as protected methods, many of them
 * one-line delegations to PB, PBUtil, LoginFlow, PassportUtil and other SDK helpers. User and VIP
 * reads go through response(), which substitutes an empty LoginResponse when none is stored, so
 * getters read default fields instead of a null response. Asynchronous actions adapt the module's
 * Callback to the SDK's RequestCallback or ICallback through toRequestCallback and toICallback,
 * which tolerate a null callback; the handlers written inline call the callback directly and need
 * it non-null. The ICommunication entry points serve no requests: getDataFromModule returns null
 * and sendDataToModule fails the callback.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;
import com.iqiyi.passportsdk.login.ScanOpt;
import com.iqiyi.passportsdk.mdevice.MdeviceApi;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.login.PBLoginMgr;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.util.Queue;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * The passport module's answers and actions, which PassportModule maps to action codes. VIP
 * states: status "1" valid, "0" expired, "2" suspended for now, "3" suspended for good; VIP kind
 * (v_type): "1" gold, "3" silver, "4" platinum, "13" student; region (type): "1" mainland, "2"
 * Taiwan.
 */
public class PassportModuleV2 implements ICommunication {
    private static final String TAG = "PassportModuleV2";
    /**
     * Base of the picture-code URLs built by vcodeUrl; the page name is appended to it with no
     * separator added.
     */
    private static final String VCODE_URL = "https://passport.example/apis/vcode/";

    protected PassportModuleV2() {
    }

    /** Beans of other kinds carry no passport request. */
    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // Returns null for every bean, whatever type V the caller expects.
        return null;
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        // Every request fails with a null reason; a null callback is skipped.
        if (callback != null) {
            callback.onFail(null);
        }
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    // ----- user values

    private static UserInfo.LoginResponse response() {
        UserInfo.LoginResponse r = PB.user().getLoginResponse();
        // The substitute response is not saved to the user, so each call without a stored response
        // gets a fresh empty one.
        return r != null ? r : new UserInfo.LoginResponse();
    }

    protected UserInfo cloneUserInfo() {
        // Returns a new UserInfo built from the current user rather than the shared instance, for
        // callers that change it before storing it.
        return new UserInfo(PB.user());
    }

    protected UserInfo getCurrentUser() {
        return PB.user();
    }

    protected String getAuthcookie() {
        return PBUtil.getAuthcookie();
    }

    protected boolean isLogin() {
        return PB.isLogin();
    }

    protected String getUserId() {
        return PBUtil.getUserId();
    }

    protected String getUserName() {
        return PBUtil.getUserName();
    }

    protected String getUserIcon() {
        return PBUtil.getUserIcon();
    }

    protected String getUserPhone() {
        return response().phone;
    }

    protected String getGender() {
        return response().gender;
    }

    protected boolean isInsecure_account() {
        // Insecure when the stored response flags it with 1, or when the login flow was marked
        // insecure through setInsecure_account.
        return response().insecure_account == 1 || LoginFlow.get().isInsecure_account();
    }

    protected boolean isNeedBindPhone() {
        // A logged-out user never needs binding; a logged-in one does when the stored phone is
        // null or empty.
        return isLogin() && PBUtils.isEmpty(response().phone);
    }

    protected boolean isEmailActivite() {
        // Only the exact string "1" counts as activated; null or any other value gives false.
        return "1".equals(response().activated);
    }

    protected int getRequestCode() {
        return LoginFlow.get().getRequestCode();
    }

    protected String getLogs() {
        return PassportLog.getLogs();
    }

    protected Queue<String> getLogQueue() {
        return PassportLog.getLogQueue();
    }

    protected void addLog(String log) {
        PassportLog.addLog(log);
    }

    protected boolean isBaiduSdkLogin() {
        return PB.client().sdkLogin().isBaiduSdkLogin();
    }

    protected String getQC005() {
        return PBLoginMgr.getInstance().getQC005();
    }

    protected String getApi() {
        return LoginFlow.get().getApi();
    }

    protected String getPtid() {
        return PB.getter().getPtid();
    }

    protected int getLoginType() {
        return PassportUtil.getLoginType();
    }

    protected int getVerificationState() {
        return PassportUtil.getVerificationState();
    }

    protected void setVerificationState(int state) {
        PassportUtil.setVerificationState(state);
    }

    protected String getLogoutCode() {
        return LoginFlow.get().getLogoutCode();
    }

    protected String getFromPlug() {
        return LoginFlow.get().getFromPlug();
    }

    /** The last login went through QQ (4) or WeChat (29). */
    protected boolean isReThirdLoginLast() {
        int type = PassportUtil.getLoginType();
        return type == 4 || type == 29;
    }

    protected boolean ifgoAuthrization(String action) {
        return ScanOpt.ifgoAuthrization(action);
    }

    protected String appendForH5(String url) {
        return CommonParams.appendParamsForH5(url);
    }

    /** Picture codes: the static form has no timestamp, so it may be cached. */
    private static String vcodeUrl(String page, boolean isStatic) {
        // The qyid parameter is on every picture-code URL; for page "login" with isStatic false
        // the result ends in "login?qyid=<id>&t=<millis>", with isStatic true it ends at the qyid.
        String url = VCODE_URL + page + "?qyid=" + PBUtils.getQyId();
        return isStatic ? url : url + "&t=" + System.currentTimeMillis();
    }

    protected String getSendSmsVcodeUrl(boolean isStatic) {
        return vcodeUrl("send_sms", isStatic);
    }

    protected String getPwdLoginVcodeUrl(boolean isStatic) {
        return vcodeUrl("pwd_login", isStatic);
    }

    protected String getLoginVcodeUrl(boolean isStatic) {
        return vcodeUrl("login", isStatic);
    }

    protected String getRegisterVcodeUrl(boolean isStatic) {
        return vcodeUrl("register", isStatic);
    }

    // ----- VIP values

    private static boolean has(UserInfo.BaseVip vip, String status) {
        // Comparing with the literal first makes a null vip.status give false as well as a missing
        // vip.
        return vip != null && status.equals(vip.status);
    }

    private static String deadline(UserInfo.BaseVip vip) {
        // A missing membership gives an empty deadline; a present one returns its deadline as
        // stored, which may itself be null.
        return vip == null ? "" : vip.deadline;
    }

    protected boolean isVipValid() {
        return PBUtil.isVipValid();
    }

    protected boolean isVipExpired() {
        return has(response().vip, "0");
    }

    protected boolean isVipSuspended() {
        // Combines the temporary and permanent suspension states that the next two methods test
        // one by one.
        return has(response().vip, "2") || has(response().vip, "3");
    }

    protected boolean isVipSuspendedNow() {
        return has(response().vip, "2");
    }

    protected boolean isVipSuspendedForever() {
        return has(response().vip, "3");
    }

    protected String getVipDeadline() {
        return deadline(response().vip);
    }

    private boolean isVipKind(String vType) {
        // vip is read without a null check, so this relies on isVipValid() being true only when a
        // vip entry is stored; a null v_type gives false.
        return isVipValid() && vType.equals(response().vip.v_type);
    }

    protected boolean isHuangjinVip() {
        return isVipKind("1");
    }

    protected boolean isBaiyinVip() {
        return isVipKind("3");
    }

    protected boolean isBaijinVip() {
        return isVipKind("4");
    }

    protected boolean isStudentVip() {
        return isVipKind("13");
    }

    protected boolean isMainlandVip() {
        // Same reliance on isVipValid as isVipKind; the region is read from vip.type, not v_type.
        return isVipValid() && "1".equals(response().vip.type);
    }

    protected boolean isTaiwanVip() {
        return isVipValid() && "2".equals(response().vip.type);
    }

    /** The last VIP query answered with an error code. */
    protected boolean isGetVipFailed() {
        UserInfo.Vip vip = response().vip;
        // True only for a stored vip whose code is non-empty and not the success code A00000; an
        // empty or null code counts as no failure.
        return vip != null && !PBUtils.isEmpty(vip.code) && !"A00000".equals(vip.code);
    }

    protected String getAllVipTypes() {
        StringBuilder sb = new StringBuilder();
        // mVipList is iterated without a null check and must be non-null; entries with v_type 1
        // and 4 give "1,4", and an empty list gives "".
        for (UserInfo.VipListBean bean : response().mVipList) {
            sb.append(sb.length() > 0 ? "," : "").append(bean.v_type);
        }
        return sb.toString();
    }

    protected boolean isFunVip() {
        return has(response().funVip, "1");
    }

    protected boolean isFunVipExpired() {
        return has(response().funVip, "0");
    }

    protected String getFunVipDeadline() {
        return deadline(response().funVip);
    }

    protected boolean isFunVipSuspended() {
        return has(response().funVip, "2") || has(response().funVip, "3");
    }

    protected boolean isFunVIPSuspendedTem() {
        return has(response().funVip, "2");
    }

    protected boolean isFunVipSuspendedForever() {
        return has(response().funVip, "3");
    }

    protected boolean isSportVip() {
        return has(response().sportVip, "1");
    }

    protected boolean isSportVipExpired() {
        return has(response().sportVip, "0");
    }

    protected String getSportVipDeadline() {
        return deadline(response().sportVip);
    }

    protected String getSportVipSurplus() {
        // A missing sport membership gives an empty string, as deadline() does; surplus is
        // returned as stored.
        return response().sportVip == null ? "" : response().sportVip.surplus;
    }

    protected boolean isSportVipAutoRenew() {
        // Auto-renew only when a sport membership exists and its flag is exactly "1".
        return response().sportVip != null && "1".equals(response().sportVip.autoRenew);
    }

    protected boolean isSportVipSuspended() {
        return has(response().sportVip, "2") || has(response().sportVip, "3");
    }

    protected boolean isSportVIPSuspendedTem() {
        return has(response().sportVip, "2");
    }

    protected boolean isSportVipSuspendedForever() {
        return has(response().sportVip, "3");
    }

    protected boolean isTennisVip() {
        return has(response().tennisVip, "1");
    }

    protected boolean isTennisVipExpired() {
        return has(response().tennisVip, "0");
    }

    protected String getTennisVipDeadline() {
        return deadline(response().tennisVip);
    }

    protected boolean isTennisVipSuspended() {
        return has(response().tennisVip, "2") || has(response().tennisVip, "3");
    }

    protected boolean isTennisVIPSuspendedTem() {
        return has(response().tennisVip, "2");
    }

    protected boolean isTennisVipSuspendedForever() {
        return has(response().tennisVip, "3");
    }

    // ----- actions

    /** Server outcome to a module callback: success with null, failure with the message. */
    private static RequestCallback toRequestCallback(final Callback callback) {
        // Each outcome maps to one Callback call: success carries null, a server failure passes
        // only its message and drops the code, a network error fails with null; a null callback
        // ignores all three.
        return new RequestCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (callback != null) {
                    callback.onFail(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        };
    }

    private static <T> ICallback<T> toICallback(final Callback callback) {
        // Results and error objects pass through unchanged; with the raw Callback the success
        // value is whatever the API delivers for T.
        return new ICallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
    }

    protected void setCurrentUser(UserInfo userInfo) {
        // The path by which this class replaces the current user, used by setVipSuspendNormal
        // after it changes the VIP status.
        UserManager.getInstance().setCurrentUser(userInfo, true, null);
    }

    protected void loginByAuth(String authcookie, Callback callback) {
        PB.loginByAuth(authcookie, toRequestCallback(callback));
    }

    protected void loginAndBind(String authcookie, Callback callback) {
        // No separate binding step here: identical to loginByAuth.
        loginByAuth(authcookie, callback);
    }

    /** A custom login hands over the auth cookie of an account made elsewhere. */
    protected void customLogin(Bundle bundle, Callback callback) {
        // A null bundle, or one without an "authcookie" entry, passes a null cookie to
        // loginByAuth.
        loginByAuth(bundle == null ? null : bundle.getString("authcookie"), callback);
    }

    protected void renewAuthcookie(String authcookie, Callback callback) {
        PB.renewAuthcookie(authcookie, toRequestCallback(callback));
    }

    protected void upgradeAuthcookie(String tauthcookie) {
        PBLoginMgr.getInstance().upgradeAuthcookie(tauthcookie);
    }

    protected void authAndUpdateUserInfo(Callback callback) {
        PB.authAndUpdateUserInfo(toRequestCallback(callback));
    }

    protected void updateUserInfoAfterPay() {
        // Refreshes the profile with a null callback, so the outcome is reported to no caller.
        PB.authAndUpdateUserInfo(null);
    }

    /** The VIP state is part of the profile: reloads it and answers the user. */
    protected void getVipInfoFromBoss(final Callback callback) {
        // callback must be non-null, as this adapter calls it unchecked; on success the answer is
        // the refreshed PB.user().
        PB.authAndUpdateUserInfo(new RequestCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(PB.user());
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onFail(msg);
            }

            @Override
            public void onNetworkError() {
                callback.onFail(null);
            }
        });
    }

    protected void verifyStrangeLogin(Callback callback) {
        PassportApi.verifyStrangeLogin(toRequestCallback(callback));
    }

    protected void getBindInfo(Callback callback) {
        // UserBindInfo is given as getBindInfo's type argument, so the module callback receives a
        // UserBindInfo on success.
        PassportApi.<UserBindInfo>getBindInfo(toICallback(callback));
    }

    protected void cancelAuthFromScan(String qrCode) {
        PassportApi.cancelAuthFromScan(qrCode);
    }

    protected void getDeviceProtectStatus(Callback callback) {
        MdeviceApi.getDeviceProtectStatus(toICallback(callback));
    }

    /** Answers whether this device is the account's main device. */
    protected void isMdevice(final Callback callback) {
        // Answers only the isMdevice field of the fetched info, not the info itself; callback must
        // be non-null.
        MdeviceApi.getMdeviceInfo(new ICallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                callback.onSuccess(info.isMdevice);
            }

            @Override
            public void onFailed(Object error) {
                callback.onFail(error);
            }
        });
    }

    protected void doOptLogin(String token, Callback callback) {
        ScanOpt.doOptLogin(token, callback);
    }

    protected void doOPTLoginDirect(String token, Callback callback) {
        ScanOpt.doOPTLoginDirect(token, callback);
    }

    protected void ott_token_bind(String token, Callback callback) {
        ScanOpt.ott_token_bind(token, callback);
    }

    protected void onAuthorizationResult(int resultCode, Callback callback) {
        ScanOpt.onAuthorizationResult(resultCode, callback);
    }

    /** Answers the real-name verification state (data.status) and keeps it. */
    protected void queryVerificationState(final Callback callback) {
        // Built with the current auth cookie; the handler is attached before the request is handed
        // to the HTTP proxy at the end.
        HttpRequest<JSONObject> request = PB.getBaseApi().queryVerificationState(PBUtil.getAuthcookie());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Success needs both code A00000 and a data object; the status is stored before
                // the callback hears it, so getVerificationState in the handler already sees it,
                // and a missing status reads as 0.
                if ("A00000".equals(json.optString("code")) && data != null) {
                    setVerificationState(data.optInt("status"));
                    if (callback != null) {
                        callback.onSuccess(data.optInt("status"));
                    }
                } else if (callback != null) {
                    // A server-side failure passes the server's msg, empty when absent; a
                    // transport failure below passes null.
                    callback.onFail(json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        });
        PB.getHttpProxy().request(request);
    }

    protected void queryVerificationStateLogic(boolean isStatic, Callback callback) {
        // isStatic is ignored; this is queryVerificationState.
        queryVerificationState(callback);
    }

    /** Fetches the passport switches for this app and keeps them (key psdk_key_value). */
    protected void requestKeyValue() {
        HttpRequest<JSONObject> request = PB.getBaseApi().getMobileLoginAppKey(PB.getter().getAgentType());
        request.callback(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if ("A00000".equals(json.optString("code"))) {
                    // Stores data as its JSON text; with no data object String.valueOf gives
                    // "null", which is saved. A non-success code leaves the stored value as it
                    // was.
                    PBSP.saveKeyValue("psdk_key_value", String.valueOf(json.optJSONObject("data")), PBSpUtil.SP_NAME);
                }
            }

            @Override
            public void onFailed(Object error) {
                // Failures are only logged, so the previously stored switches stay in use.
                PassportLog.d(TAG, "requestKeyValue failed");
            }
        });
        PB.getHttpProxy().request(request);
    }

    protected void setOnLoginSuccessListener(final Callback callback) {
        // callback must be non-null; success and failure both carry null.
        LoginFlow.get().setOnLoginSuccessListener(new OnLoginSuccessListener<Object>() {
            @Override
            public void onLoginSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onLoginFailed() {
                callback.onFail(null);
            }
        });
    }

    protected void setOnLoginSuccessListenerForScan(Callback callback) {
        // Scan logins share the ordinary login listener.
        setOnLoginSuccessListener(callback);
    }

    /** The social app's caller is told at the next login, as any login listener. */
    protected void registerCallbackForPaopao(Callback callback) {
        setOnLoginSuccessListener(callback);
    }

    protected void checkIfNeedGuidForPaopaoAndCallback(PassportExBean bean, Callback callback) {
        // Marks the self-info guide as coming from the social app before answering true when a
        // nickname or an icon is still needed, else false.
        LoginFlow.get().setSelfInfoGuideFromPaopao(true);
        if (callback != null) {
            callback.onSuccess(PBSpUtil.isNeedNickname() || PBSpUtil.isNeedIcon());
        }
    }

    protected void getCurrentLoginWayAsync(Context context, Callback callback) {
        // Answers at once on the caller's thread; context is unused and callback must be non-null.
        callback.onSuccess(PassportUtil.getLoginType());
    }

    /** The logged-in user's auth cookie and phone. */
    protected void getAtokenAndPhone(Callback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("authcookie", PBUtil.getAuthcookie());
        // The phone comes from the stored login response, through the same substitute as
        // getUserPhone.
        bundle.putString("phone", getUserPhone());
        callback.onSuccess(bundle);
    }

    protected void setModifyPwdCall() {
        LoginFlow.get().setToPwdApply(true);
    }

    protected void setInsecure_account() {
        LoginFlow.get().setInsecure_account(true);
    }

    /** A suspended VIP is valid again (after the user unlocked it). */
    protected void setVipSuspendNormal() {
        // Changes a new UserInfo and stores it through setCurrentUser; with no main VIP entry
        // nothing is stored, and funVip, sportVip and tennisVip keep their status.
        UserInfo user = new UserInfo(PB.user());
        if (user.getLoginResponse().vip != null) {
            user.getLoginResponse().vip.status = "1";
            setCurrentUser(user);
        }
    }

    /** Contacts are not imported by this app: the caller is told so. */
    protected void importContacts(String contacts, Callback callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }

    protected void abnormalPingback(String url, String failType, String failSubType, String eventCode, String msg) {
        // Builds a query string starting t=11; url and msg go through PBUtils.encoding while the
        // three codes are inserted as given, so they must not contain & or =.
        PB.client().pingback("t=11&url=" + PBUtils.encoding(url) + "&fc=" + failType + "&sc=" + failSubType
                + "&ec=" + eventCode + "&emsg=" + PBUtils.encoding(msg));
    }

    protected void addLoginChangeListener(PassportCallback listener) {
        PBLoginMgr.getInstance().addLoginChangeListener(listener);
    }

    protected void removeLoginChangeListener(PassportCallback listener) {
        PBLoginMgr.getInstance().removeLoginChangeListener(listener);
    }

    protected void clearLoginChangeListenerList() {
        PBLoginMgr.getInstance().clearLoginChangeListenerList();
    }

    // ----- third-party SDKs and fingerprint, through the host

    protected void initBaiduSapi() {
        PB.client().sdkLogin().initBaiduSapi();
    }

    protected void sendBaiduAtoken() {
        // Hands the current auth cookie to the host's SDK login.
        PB.client().sdkLogin().sendBaiduAtoken(PBUtil.getAuthcookie());
    }

    /** Binding a Baidu account needs the host's Baidu SDK, which answers through the bundle. */
    protected void baiduBind(Bundle bundle, Callback callback) {
        if (callback != null) {
            // Here every call fails with a null reason and the bundle is not read.
            callback.onFail(null);
        }
    }

    protected void prefetchMobilePhone(Context context, Callback callback) {
        PB.client().sdkLogin().prefetchMobilePhone(context, 0, callback);
    }

    protected void getMobileLoginInfoAsync(Context context, Callback callback) {
        // The same as prefetchMobilePhone.
        prefetchMobilePhone(context, callback);
    }

    protected void showMobileLoginDialogAsync(Context context) {
        PassportLog.d(TAG, "no mobile one-tap login in this app");
    }

    /** The logout dialog is a page of the passport UI; without it the caller gets no choice. */
    protected void showLogoutDialog(Context context, Callback callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }

    protected void logoutFinger() {
        FingerSDKLoginHelper.logoutFinger();
    }

    protected void checkFingerLogin() {
        FingerSDKLoginHelper.checkSupportFingerType();
    }

    /** Guides to fingerprint login when the device has a reader and none is set up. */
    protected void checkCanGuideRegisterFigner(Callback callback) {
        // Guidance fits only when the device supports fingerprints and none is registered; success
        // and failure carry null, and with a null callback the check runs unanswered.
        boolean can = FingerSDKLoginHelper.isSupportFinger() && !FingerSDKLoginHelper.isFingerRegistered();
        if (callback != null) {
            if (can) {
                callback.onSuccess(null);
            } else {
                callback.onFail(null);
            }
        }
    }

    protected void regFingerAndLogout(Activity activity) {
        // The activity is unused and only the logout happens, with true as its argument; nothing
        // is registered here.
        PB.logout(true);
    }
}
