/*
 * Holds the state of the current login in one shared object reached through get(). Login pages
 * store tokens, the page tag, API and flags here, and later steps read them back. resetLoginState
 * clears the per-attempt results but leaves the page, package and carrier fields until they are
 * set again. The success listener is a one-shot handoff: PBLoginMgr reads it, clears it and then
 * reports the login outcome to it.
 */
package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.login.OnLoginSuccessListener;

/**
 * State of the login under way, shared by the SDK base and the passport's LoginFlow: device
 * verification tokens, the page and API in use and the package that logs in by interflow.
 */
public class PBLoginFlow {
    /**
     * Created when the class loads; every caller shares these fields.
     */
    private static final PBLoginFlow INSTANCE = new PBLoginFlow();
    /**
     * These three strings are stored and returned as given; nothing in this class reads them, and
     * resetLoginState leaves them alone.
     */
    private String s2;
    private String s3;
    private String s4;
    private VerifyPhoneResult verifyPhoneResult;
    private String mustverify_token;
    /**
     * A non-empty value makes isNeedVerifyDevice true until resetLoginState or a setter clears it.
     */
    private String newdevice_token;
    /**
     * PBLoginMgr.loginByAuthReal reads this and sets it back to null before calling it, so each
     * listener hears at most one outcome.
     */
    private OnLoginSuccessListener onLoginSuccessListener;
    private boolean thirdpartyLogin;
    private boolean pwdLogin;
    private String pageTag;
    private String api;
    private String securityphone;
    private String accessCode;
    private int ctccExpireTime;
    private int cuccExpireTime;
    private CheckEnvResult secondaryCheckEnvResult;
    private boolean fromOuterLogin;
    private String pkgName;
    private boolean selectProtocol;
    private String userEnterNumber;
    private boolean phoneEncrypt;
    private boolean callCancel;
    private boolean testElderModel;
    private boolean jumpEditPage;
    /**
     * One strategy object for the process; it is final and never reset, so callers change it in
     * place.
     */
    private final ThirdLoginStrategy thirdLoginStrategy = new ThirdLoginStrategy();

    public static PBLoginFlow get() {
        return INSTANCE;
    }

    /** Drops what an earlier attempt left: device tokens, verify results and prompt flags. */
    public void resetLoginState() {
        // Only these six fields are cleared; the page tag, API, package name, carrier fields,
        // listener and entry flags survive into the next attempt.
        verifyPhoneResult = null;
        mustverify_token = null;
        newdevice_token = null;
        secondaryCheckEnvResult = null;
        thirdpartyLogin = false;
        pwdLogin = false;
    }

    /** A new-device token from the server means the device must be verified before login. */
    public boolean isNeedVerifyDevice() {
        // An empty token counts as none: null and "" both give false, and "abc" gives true.
        return newdevice_token != null && newdevice_token.length() > 0;
    }

    public ThirdLoginStrategy getThirdLoginStrategy() {
        return thirdLoginStrategy;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getS4() {
        return s4;
    }

    public void setS4(String s4) {
        this.s4 = s4;
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return verifyPhoneResult;
    }

    public void setVerifyPhoneResult(VerifyPhoneResult verifyPhoneResult) {
        // Set to null again by resetLoginState.
        this.verifyPhoneResult = verifyPhoneResult;
    }

    public String getMustverify_token() {
        return mustverify_token;
    }

    public void setMustverify_token(String mustverify_token) {
        this.mustverify_token = mustverify_token;
    }

    public String getNewdevice_token() {
        return newdevice_token;
    }

    public void setNewdevice_token(String newdevice_token) {
        this.newdevice_token = newdevice_token;
    }

    public OnLoginSuccessListener getOnLoginSuccessListener() {
        return onLoginSuccessListener;
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        // Replaces any listener still waiting, which then hears no outcome.
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    public boolean isThirdpartyLogin() {
        return thirdpartyLogin;
    }

    public void setThirdpartyLogin(boolean thirdpartyLogin) {
        this.thirdpartyLogin = thirdpartyLogin;
    }

    public boolean isPwdLogin() {
        return pwdLogin;
    }

    public void setPwdLogin(boolean pwdLogin) {
        this.pwdLogin = pwdLogin;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        // Not cleared by resetLoginState, so a tag from an earlier page stays until it is set
        // again.
        this.pageTag = pageTag;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getSecurityphone() {
        return securityphone;
    }

    public void setSecurityphone(String securityphone) {
        this.securityphone = securityphone;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public int getCtccExpireTime() {
        return ctccExpireTime;
    }

    public void setCtccExpireTime(int ctccExpireTime) {
        // Kept across resetLoginState; nothing here reads it back.
        this.ctccExpireTime = ctccExpireTime;
    }

    public int getCuccExpireTime() {
        return cuccExpireTime;
    }

    public void setCuccExpireTime(int cuccExpireTime) {
        this.cuccExpireTime = cuccExpireTime;
    }

    public CheckEnvResult getSecondaryCheckEnvResult() {
        return secondaryCheckEnvResult;
    }

    public void setSecondaryCheckEnvResult(CheckEnvResult secondaryCheckEnvResult) {
        this.secondaryCheckEnvResult = secondaryCheckEnvResult;
    }

    public boolean isFromOuterLogin() {
        return fromOuterLogin;
    }

    public void setFromOuterLogin(boolean fromOuterLogin) {
        this.fromOuterLogin = fromOuterLogin;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        // Not cleared by resetLoginState, so an interflow package name stays set for later logins
        // until it is overwritten.
        this.pkgName = pkgName;
    }

    public boolean isSelectProtocol() {
        return selectProtocol;
    }

    public void setSelectProtocol(boolean selectProtocol) {
        this.selectProtocol = selectProtocol;
    }

    public String getUserEnterNumber() {
        return userEnterNumber;
    }

    public void setUserEnterNumber(String userEnterNumber) {
        // Stored as entered; this class neither checks nor clears it.
        this.userEnterNumber = userEnterNumber;
    }

    public boolean isPhoneEncrypt() {
        return phoneEncrypt;
    }

    public void setPhoneEncrypt(boolean phoneEncrypt) {
        this.phoneEncrypt = phoneEncrypt;
    }

    public boolean isCallCancel() {
        return callCancel;
    }

    public void setCallCancel(boolean callCancel) {
        // Not touched by resetLoginState; it stays set until set again.
        this.callCancel = callCancel;
    }

    public boolean isTestElderModel() {
        return testElderModel;
    }

    public void setTestElderModel(boolean testElderModel) {
        this.testElderModel = testElderModel;
    }

    public boolean isJumpEditPage() {
        return jumpEditPage;
    }

    public void setJumpEditPage(boolean jumpEditPage) {
        this.jumpEditPage = jumpEditPage;
    }
}
