/*
 * Holds the process-wide state of an ongoing passport login, registration or verification flow, so
 * that separate pages can hand values to one another through a single shared object. Many
 * accessors keep nothing locally: they read and write through PBLoginFlow.get(), so callers here
 * and users of that object see the same values. The remaining values sit in plain fields of this
 * singleton and persist until they are overwritten or, for a few of them, cleared by
 * resetLoginState. fromPlug is the only value here that is also saved to shared preferences, so it
 * outlives the process. isFromPassport packs a flag and a step number into one int.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.bean.BindPhoneInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBSpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFlow {
    public final static String TAG = "LoginFlow";

    private LoginFlow() {

    }

    /**
     * Uses the initialization-on-demand holder idiom. The instance is built when SingletonHolder
     * is first loaded, which is the first get() call, and JVM class initialization guarantees it
     * is built once.
     */
    public static LoginFlow get() {
        return LoginFlow.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static LoginFlow instance = new LoginFlow();
    }

    /**
     * Packed value: bit 0 is the on/off flag and the higher bits hold the step. 0 means off. The
     * layout is defined by setFromPassport and decoded by isFromPassport().
     */
    private int isFromPassport = 0;
    private boolean toPwdApply = false;
    private String logoutCode = "";
    private JSONObject dataJson;
    private JSONObject dataLogoutJson;
    private JSONArray dataEventJson;
    private int mobileLoginOrigin = 0;
    private boolean isQrCodeSuccess = false;
    private boolean isQQFromMobilePage = false;
    private boolean isFingerTransPageEver = false;
    private int simOperator;
    private String registerAuthcookie;
    private String registerConfirmToken;
    private String currentEnterNickName;
    private boolean isIqiyiFingerFlow;
    private IFingerForPayListener mFingerForPayListener;
    private String avatarImgPath;
    private boolean isChangeAvatar;//头像是否有变化
    private boolean isFromFullEditPage;
    private String toModifyNickName;
    private boolean isQrProtect = false;
    private String newDeviceVerifyTips;//新设备验证时的提示信息
    private String thirdBtype;
    private String reqUrl;
    private String hiddenPhoneWithoutArea;
    private boolean finishBindPage = false;
    private boolean issubscriptionFromRN = false;
    private boolean hasSubscribeCallback = false;
    private boolean fromOpenScreen = false;

    private String fromPlug;
    /**
     * Fallback used in two places: when nothing is stored under LOGIN_FROM_PLUG, and when
     * setFromPlug receives null or an empty string.
     */
    public final static String DEFAULT_FROM_PLUG = "200";

    /**
     * 登录场景
     * 普通登录
     */
    public final static int GENERAL = 0;

    /**
     * 其他方式登录
     */
    public final static int OTHERWY = 1;

    /**
     * Lite 登录
     */
    public final static int LITE = 2;

    /**
     * 注册
     */
    public final static int REGISTER = 3;
    private int requestCode;
    private String newdevice_phone;
    private String newdevice_areaCode;
    private String newdevice_areaName;
    private String qrloginRpage;
    private boolean isThirdportNewDeviceToken;
    private String newdevice_email;
    private int loginAction;
    private UserInfo.LoginResponse thirdLoginResponse;
    private boolean need_up_msg;
    private String needUpMsgTip;
    private boolean insecure_account;
    private String master_device;
    private boolean recommend_qrcode;
    private AuthorizationCall authorizationCall;
    private IOnSelfInfoGuideListener onSelfInfoGuideListener;
    private boolean isNeedShowToastAfterGuide;
    private boolean isSelfInfoGuideFromPaopao;
    private BindPhoneInfo bindPhoneInfo;
    private MultiAccountResult.MultiAccount mMultiAccount;

    /**
     * Clears the shared state in PBLoginFlow first, then only these local fields.
     * newdevice_areaName, master_device, thirdLoginResponse, authorizationCall, fromPlug and the
     * other fields keep their values across a reset. Callers that need those cleared must set them
     * explicitly.
     */
    public void resetLoginState() {
        PBLoginFlow.get().resetLoginState();
        insecure_account = false;
        newdevice_phone = null;
        newdevice_areaCode = null;
        isThirdportNewDeviceToken = false;
        newdevice_email = null;
        need_up_msg = false;
        needUpMsgTip = null;
        recommend_qrcode = false;
    }

    /**
     * Stored and returned by setFingerForPayListener and getFingerForPayListener. Nothing in this
     * class invokes it, so whoever fetches it is responsible for calling onSuccess or onFailed.
     */
    public interface IFingerForPayListener {
        /**
         * 获取finger成功
         *
         * @param fingerToken
         */
        void onSuccess(String fingerToken);

        /**
         * 异常 - error code
         *
         * @param code
         * @param msg
         */
        void onFailed(String code, String msg);
    }

//    公共

    public String getFromPlug() {
        // Lazy load: the in-memory value is read from the "LOGIN_FROM_PLUG" preference only while
        // it is null or empty. After that, the cached field is returned without touching storage.
        if (TextUtils.isEmpty(fromPlug)) {
            fromPlug = PBSP.getValue("LOGIN_FROM_PLUG", DEFAULT_FROM_PLUG, PBSpUtil.SP_NAME);
        }
        return fromPlug;
    }

    public void setFromPlug(String plug) {
        if (TextUtils.isEmpty(plug)) {
            plug = DEFAULT_FROM_PLUG;
        }
        // Compares against the cached field, not the stored preference. If the field has not been
        // loaded yet, the value is written even when storage already holds the same string.
        // Otherwise, a repeated identical value skips the write.
        if (!plug.equals(this.fromPlug)) {
            this.fromPlug = plug;
            PBSP.saveKeyValue("LOGIN_FROM_PLUG", plug, PBSpUtil.SP_NAME);
        }
    }

    /**
     * This accessor and the other PBLoginFlow-backed ones keep no copy in this class. A value set
     * here is whatever PBLoginFlow holds, and it can change through either object.
     */
    public String getS2() {
        return PBLoginFlow.get().getS2();
    }

    public void setS2(String s2) {
        PBLoginFlow.get().setS2(s2);
    }

    public String getS3() {
        return PBLoginFlow.get().getS3();
    }

    public void setS3(String s3) {
        PBLoginFlow.get().setS3(s3);
    }

    public String getS4() {
        return PBLoginFlow.get().getS4();
    }

    public void setS4(String s4) {
        PBLoginFlow.get().setS4(s4);
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * 登录请求的 requestCode
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return PBLoginFlow.get().getVerifyPhoneResult();
    }

    public void setVerifyPhoneResult(VerifyPhoneResult result) {
        PBLoginFlow.get().setVerifyPhoneResult(result);
    }

    public String getMustverify_token() {
        return PBLoginFlow.get().getMustverify_token();
    }

    public void setMustverify_token(String mustverify_token) {
        PBLoginFlow.get().setMustverify_token(mustverify_token);
    }

    public String getNewdevice_token() {
        return PBLoginFlow.get().getNewdevice_token();
    }

    /**
     * Splits its inputs across two owners: the token goes to PBLoginFlow, and the third-party flag
     * stays local. isThirdportNewDeviceToken() therefore describes the last call here, even if the
     * token was later changed directly on PBLoginFlow.
     */
    public void setNewdevice_token(String newdevice_token, boolean isThirdportNewDeviceToken) {
        PBLoginFlow.get().setNewdevice_token(newdevice_token);
        this.isThirdportNewDeviceToken = isThirdportNewDeviceToken;
    }

    public void setNewdevice_phone(String newdevice_phone) {
        this.newdevice_phone = newdevice_phone;
    }

    public String getNewdevice_phone() {
        return newdevice_phone;
    }

    public String getNewdevice_areaCode() {
        return newdevice_areaCode;
    }

    public void setNewdevice_areaCode(String newdevice_areaCode) {
        this.newdevice_areaCode = newdevice_areaCode;
    }

    public String getNewdevice_areaName() {
        return newdevice_areaName;
    }

    public void setNewdevice_areaName(String newdevice_areaName) {
        this.newdevice_areaName = newdevice_areaName;
    }

    public boolean isThirdportNewDeviceToken() {
        return isThirdportNewDeviceToken;
    }

    /**
     * Answered entirely by PBLoginFlow. It is not derived from the newdevice_ phone, area or email
     * fields held in this class.
     */
    public boolean isNeedVerifyDevice() {
        return PBLoginFlow.get().isNeedVerifyDevice();
    }

    public String getNewdevice_email() {
        return newdevice_email;
    }

    public void setNewdevice_email(String newdevice_email) {
        this.newdevice_email = newdevice_email;
    }

    public void setLoginAction(int action) {
        loginAction = action;
    }

    public int getLoginAction() {
        return loginAction;
    }

    public UserInfo.LoginResponse getThirdLoginResponse() {
        return thirdLoginResponse;
    }

    public void setThirdLoginResponse(UserInfo.LoginResponse thirdLoginResponse) {
        // Before storing the response, clears the new-device token, phone and area code. Passing
        // true also marks the cleared token as third-party. newdevice_areaName and newdevice_email
        // are not touched here.
        setNewdevice_token(null, true);
        setNewdevice_phone(null);
        setNewdevice_areaCode(null);
        this.thirdLoginResponse = thirdLoginResponse;
    }

    public String getQrloginRpage() {
        // Falls back to "qr_login" when the value is null or empty, so callers never receive an
        // empty page name.
        return TextUtils.isEmpty(qrloginRpage) ? "qr_login" : qrloginRpage;
    }

    public void setQrloginRpage(String qrloginRpage) {
        this.qrloginRpage = qrloginRpage;
    }

    //是否需要弹窗
    public boolean isNeed_up_msg() {
        return need_up_msg;
    }

    /**
     * The flag and its tip text are always replaced together. resetLoginState likewise clears
     * both, to false and null.
     */
    public void setNeed_up_msg(boolean need_up_msg, String needUpMsgTip) {
        this.need_up_msg = need_up_msg;
        this.needUpMsgTip = needUpMsgTip;
    }

    public String getNeedUpMsgTip() {
        return needUpMsgTip;
    }

    public boolean isInsecure_account() {
        return insecure_account;
    }

    public void setInsecure_account(boolean insecure_account) {
        this.insecure_account = insecure_account;
    }

    public String getMaster_device() {
        return master_device;
    }

    public void setMaster_device(String master_device) {
        this.master_device = master_device;
    }

    public boolean isRecommend_qrcode() {
        return recommend_qrcode;
    }

    public void setRecommend_qrcode(boolean recommend_qrcode) {
        this.recommend_qrcode = recommend_qrcode;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall authorizationCall) {
        this.authorizationCall = authorizationCall;
    }

    public OnLoginSuccessListener getOnLoginSuccessListener() {
        return PBLoginFlow.get().getOnLoginSuccessListener();
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        PBLoginFlow.get().setOnLoginSuccessListener(onLoginSuccessListener);
    }

    public IOnSelfInfoGuideListener getOnSelfInfoGuideListener() {
        return onSelfInfoGuideListener;
    }

    public void setOnSelfInfoGuideListener(IOnSelfInfoGuideListener onSelfInfoGuideListener) {
        this.onSelfInfoGuideListener = onSelfInfoGuideListener;
    }
    public boolean isSelfInfoGuideFromPaopao() {
        return isSelfInfoGuideFromPaopao;
    }

    public void setSelfInfoGuideFromPaopao(boolean isSelfInfoGuideFromPaopao) {
        this.isSelfInfoGuideFromPaopao = isSelfInfoGuideFromPaopao;
    }

    public boolean isNeedShowToastAfterGuide() {
        return isNeedShowToastAfterGuide;
    }

    public void setNeedShowToastAfterGuide(boolean isNeedShowToastAfterGuide) {
        this.isNeedShowToastAfterGuide = isNeedShowToastAfterGuide;
    }

    /**
     * 是否是获取Token密码登录流程
     *
     * @return -1 不是；否则是具体某流程
     */
    public int isFromPassport() {
        // Decodes the packed int. If bit 0 is clear the result is -1; otherwise the step is the
        // value shifted right by one. Example: a stored 7 (binary 111) has bit 0 set, and 7 >> 1
        // gives step 3. A stored 0 returns -1.
        if ((this.isFromPassport & 1) == 0) {
            return -1;
        }
        return this.isFromPassport >> 1;
    }

    /**
     * 设置是否是获取Token密码登录流程
     *
     * @param isFromPassport true or false
     * @param step           具体流程
     */
    public void setFromPassport(boolean isFromPassport, int step) {
        if (isFromPassport) {
            // Encodes the step above the flag bit. Example: step 3 gives 3 << 1 = 6, and 1 | 6 =
            // 7. The step must fit in 31 bits, because the shift drops its highest bit. Passing
            // false discards any step and stores 0.
            this.isFromPassport = 1 | (step << 1);
        } else {
            this.isFromPassport = 0;
        }
    }

    /**
     * 是否转到密码申请
     */
    public boolean getToPwdApply() {
        return this.toPwdApply;
    }
    public void setToPwdApply(boolean toPwdApply) {
        this.toPwdApply = toPwdApply;
    }

    /**
     * 第三方登录
     */
    public boolean isThirdpartyLogin() {
        return PBLoginFlow.get().isThirdpartyLogin();
    }

    public void setThirdpartyLogin(boolean thirdpartyLogin) {
        PBLoginFlow.get().setThirdpartyLogin(thirdpartyLogin);
    }

    public String getLogoutCode() {
        return this.logoutCode;
    }

    public void setLogoutCode(String logoutCode) {
        this.logoutCode = logoutCode;
    }

    public boolean isPwdLogin() {
        return PBLoginFlow.get().isPwdLogin();
    }

    public void setPwdLogin(boolean pwdLogin) {
        PBLoginFlow.get().setPwdLogin(pwdLogin);
    }


    //记录登录页面的 pageTag
    public String getPageTag() {
        return PBLoginFlow.get().getPageTag();
    }

    public void setPageTag(String pageTag) {
        PBLoginFlow.get().setPageTag(pageTag);
    }

    public String getApi() {
        return PBLoginFlow.get().getApi();
    }

    public void setApi(String api) {
        PBLoginFlow.get().setApi(api);
    }

    public MultiAccountResult.MultiAccount getMultiAccount() {
        return mMultiAccount;
    }

    public void setMultiAccount(MultiAccountResult.MultiAccount mMultiAccount) {
        this.mMultiAccount = mMultiAccount;
    }

//    手机号码

    public String getSecurityphone() {
        return PBLoginFlow.get().getSecurityphone();
    }

    public void setSecurityphone(String securityphone) {
        PBLoginFlow.get().setSecurityphone(securityphone);
    }

    /**
     * mobileAccessCode 一键登录 凭证
     */
    public String getAccessCode() {
        return PBLoginFlow.get().getAccessCode();
    }

    public void setAccessCode(String accessCode) {
        PBLoginFlow.get().setAccessCode(accessCode);
    }

    public int getCtccExpireTime() {
        return PBLoginFlow.get().getCtccExpireTime();
    }

    public void setCtccExpireTime(int ctccExpireTime) {
        PBLoginFlow.get().setCtccExpireTime(ctccExpireTime);
    }

    public int getCuccExpireTime() {
        return PBLoginFlow.get().getCuccExpireTime();
    }

    public void setCuccExpireTime(int cuccExpireTime) {
        PBLoginFlow.get().setCuccExpireTime(cuccExpireTime);
    }

    public int getMobileLoginOrigin() {
        return mobileLoginOrigin;
    }

    public void setMobileLoginOrigin(int mobileLoginOrigin) {
        this.mobileLoginOrigin = mobileLoginOrigin;
    }

    public boolean isQrCodeSuccess() {
        return isQrCodeSuccess;
    }

    public void setQrCodeSuccess(boolean qrCodeSuccess) {
        isQrCodeSuccess = qrCodeSuccess;
    }

    public CheckEnvResult getSecondaryCheckEnvResult() {
        return PBLoginFlow.get().getSecondaryCheckEnvResult();
    }

    public void setSecondaryCheckEnvResult(CheckEnvResult secondaryCheckEnvResult) {
        PBLoginFlow.get().setSecondaryCheckEnvResult(secondaryCheckEnvResult);
    }

    /**
     * Read-only here: there is no matching setter in this class, so the strategy can only be
     * supplied through PBLoginFlow.
     */
    public ThirdLoginStrategy getThirdLoginStrategy() {
        return PBLoginFlow.get().getThirdLoginStrategy();
    }

    public boolean isQQFromMobilePage() {
        return isQQFromMobilePage;
    }

    public void setQQFromMobilePage(boolean QQFromMobilePage) {
        isQQFromMobilePage = QQFromMobilePage;
    }

    public boolean isFingerTransPageEver() {
        return isFingerTransPageEver;
    }

    public void setFingerTransPageEver(boolean fingerTransPageEver) {
        isFingerTransPageEver = fingerTransPageEver;
    }

    public int getSimOperator() {
        return simOperator;
    }

    public void setSimOperator(int simOperator) {
        this.simOperator = simOperator;
    }

    /**
     * The JSON values are kept by reference, not copied. A caller that mutates the object after
     * setDataJson changes what later getDataJson calls return, and the same holds for the logout
     * and event data.
     */
    public JSONObject getDataJson() {
        return dataJson;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }

    public JSONObject getDataLogoutJson() {
        return dataLogoutJson;
    }

    public void setDataLogoutJson(JSONObject dataLogoutJson) {
        this.dataLogoutJson = dataLogoutJson;
    }


    public JSONArray getDataEventJson() {
        return dataEventJson;
    }

    public void setDataEventJson(JSONArray dataEventJson) {
        this.dataEventJson = dataEventJson;
    }


    public String getRegisterAuthcookie() {
        return registerAuthcookie;
    }

    public void setRegisterAuthcookie(String registerAuthcookie) {
        this.registerAuthcookie = registerAuthcookie;
    }

    public String getRegisterConfirmToken() {
        return registerConfirmToken;
    }

    public void setRegisterConfirmToken(String registerConfirmToken) {
        this.registerConfirmToken = registerConfirmToken;
    }

    public boolean isFromOuterLogin() {
        return PBLoginFlow.get().isFromOuterLogin();
    }

    public void setFromOuterLogin(boolean fromOuterLogin) {
        PBLoginFlow.get().setFromOuterLogin(fromOuterLogin);
    }


    public String getCurrentEnterNickName() {
        return currentEnterNickName;
    }

    public void setCurrentEnterNickName(String currentEnterNickName) {
        this.currentEnterNickName = currentEnterNickName;
    }

    public boolean isIqiyiFingerFlow() {
        return isIqiyiFingerFlow;
    }

    public void setIqiyiFingerFlow(boolean iqiyiFingerFlow) {
        isIqiyiFingerFlow = iqiyiFingerFlow;
    }

    /**
     * Returns null until setFingerForPayListener is called. resetLoginState does not clear it, so
     * a listener stays registered until it is replaced.
     */
    public IFingerForPayListener getFingerForPayListener() {
        return mFingerForPayListener;
    }

    public void setFingerForPayListener(IFingerForPayListener mFingerForPayListener) {
        this.mFingerForPayListener = mFingerForPayListener;
    }


    public String getAvatarImgPath() {
        return avatarImgPath;
    }

    public void setAvatarImgPath(String avatarImgPath) {
        this.avatarImgPath = avatarImgPath;
    }

    public boolean isChangeAvatar() {
        return isChangeAvatar;
    }

    public void setChangeAvatar(boolean changeAvatar) {
        isChangeAvatar = changeAvatar;
    }

    public boolean isFromFullEditPage() {
        return isFromFullEditPage;
    }

    public String getToModifyNickName() {
        return toModifyNickName;
    }

    public void setToModifyNickName(String toModifyNickName) {
        this.toModifyNickName = toModifyNickName;
    }

    /**
     * Flag paired with toModifyNickName and the avatar fields. None of these are cleared by
     * resetLoginState, so they must be reset by the caller when the edit flow ends.
     */
    public void setFromFullEditPage(boolean fromFullEditPage) {
        isFromFullEditPage = fromFullEditPage;
    }

    public boolean isQrProtect() {
        return isQrProtect;
    }

    public void setQrProtect(boolean qrProtect) {
        isQrProtect = qrProtect;
    }

    public String getNewDeviceVerifyTips() {
        return newDeviceVerifyTips;
    }

    public void setNewDeviceVerifyTips(String newDeviceVerifyTips) {
        this.newDeviceVerifyTips = newDeviceVerifyTips;
    }

    public String getThirdBtype() {
        return thirdBtype;
    }

    public void setThirdBtype(String thirdBtype) {
        this.thirdBtype = thirdBtype;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public String getHiddenPhoneWithoutArea() {
        return hiddenPhoneWithoutArea;
    }

    public void setHiddenPhoneWithoutArea(String hiddenPhoneWithoutArea) {
        this.hiddenPhoneWithoutArea = hiddenPhoneWithoutArea;
    }

    public boolean isFinishBindPage() {
        return finishBindPage;
    }

    public void setFinishBindPage(boolean finishBindPage) {
        this.finishBindPage = finishBindPage;
    }

    public boolean isSubscriptionFromRN() {
        return issubscriptionFromRN;
    }

    public void setSubscriptionFromRN(boolean subscriptionFromRN) {
        this.issubscriptionFromRN = subscriptionFromRN;
    }

    /**
     * Set and read only through these two methods. Its value carries over between flows because
     * resetLoginState leaves it unchanged.
     */
    public boolean hasSubscribeCallback() {
        return hasSubscribeCallback;
    }

    public void setHasSubscribeCallback(boolean has) {
        this.hasSubscribeCallback = has;
    }

    /**
     * Like the other plain flags here, this keeps its value until set again. resetLoginState does
     * not restore it to false.
     */
    public void setFromOpenScreen(boolean fromOpenScreen) {
        this.fromOpenScreen = fromOpenScreen;
    }

    public boolean isFromOpenScreen() {
        return fromOpenScreen;
    }

    public BindPhoneInfo getBindPhoneInfo() {
        return bindPhoneInfo;
    }

    public void setBindPhoneInfo(BindPhoneInfo bindPhoneInfo) {
        // Stored by reference and not cleared by resetLoginState. A later flow sees the previous
        // bind info until it is overwritten.
        this.bindPhoneInfo = bindPhoneInfo;
    }
}
