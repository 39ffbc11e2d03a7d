/*
 * Implements the third-party login callbacks for the lite account activity, turning each outcome
 * into loading-bar changes, pingbacks, toasts and navigation. On failure the code is recorded,
 * then the sport-merge H5 page and the second-verification flow each get a chance to handle it. If
 * neither does, the user sees a toast and is sent to SMS login or, when launched from outside, the
 * activity finishes. On success pingbacks are chosen by login type and by the re-login marker
 * LiteReSnsLoginUI saved, the type is stored as the last login way, and the activity runs its
 * post-login logic. Most of the other callbacks check that the activity is still usable before
 * moving to another screen.
 */
package com.iqiyi.pui.lite;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.pbui.helper.PsdkSportMergeHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBLoginRecord;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.helper.RegisterLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

public class LiteThirdLoginContractView implements ThirdLoginContract.View {

    private static final String TAG = "LiteThirdLoginContractView-->";
    private LiteAccountActivity activity;

    public LiteThirdLoginContractView(LiteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoading() {
        activity.showLoginLoadingBar(null);
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoadingBar();
    }

    /**
     * Closes the activity only when the login flow was started from outside; otherwise the
     * activity stays open.
     */
    private void checkFinish() {
        if (LoginFlow.get().isFromOuterLogin() && activity != null) {
            // 外部拉起
            activity.finish();
        }
    }

    @Override
    public void onThirdLoginFailed(int loginType, String code, String msg) {
        dismissLoading();
        PBLoginRecord recordInstance = PBLoginRecord.getInstance();
        // A QQ (type 4) cancel code is recorded as an auth cancel with a cancel pingback; every
        // other failure is recorded as a failure.
        if (loginType == 4 && "登录取消".equals(code)) {
            recordInstance.setResultMsg("qq_auth_cancel", "qq_auth_cancel", "loginType_" + loginType);
            PBLoginStatistics.sendLoginCancelPingbackNew("onThirdLoginFailed");
        } else {
            // An empty code becomes Z10000, and that replaced value is also what the sport-merge
            // and second-verify checks below see.
            code = PBUtils.isEmpty(code) ? "Z10000" : code;
            recordInstance.setResultMsg(code, msg, "loginType_" + loginType);
            PBLoginStatistics.sendLoginFailedPingbackNew("onThirdLoginFailed");
        }
        // Type 15 maps to bizType 13, types 0, 1 and 3 map to 4, and any other type stays 0; the
        // value is only passed to the sport-merge check.
        int bizType = 0;
        if (loginType == 15) {
            bizType = 13;
        } else if (loginType == 1 || loginType == 0 || loginType == 3) {
            bizType = 4;
        }

        //体育融合，跳转到h5页面
        if (PsdkSportMergeHelper.checkJumpToH5SportMergePage(activity, activity.getCurentLiteDialog(), code, bizType)){
            return;
        }

        // Codes claimed by the second-verify manager go to that flow, with no toast or navigation
        // here.
        if (PsdkLoginSecVerifyManager.INSTANCE.isLoginVerifyCode(code)) {
            PsdkLoginSecondVerify psdkLoginSecondVerify = new PsdkLoginSecondVerify(activity);
            psdkLoginSecondVerify.handleSecondLoginCode(code, msg);
        } else {
            if (PsdkUtils.isEmpty(msg)) {
                // Builds the failure text from the channel name for this login type when the
                // server gives no message.
                msg = activity.getString(R.string.psdk_sns_login_fail, activity.getString(PassportHelper.getNameByLoginType(loginType)));
            }
            PToast.toast(activity, msg);
            //如果登陆类型是mobile，跳转到短信登录页
            if (loginType == 15) {
                activity.finishShowingDialog();
                LiteSmsLoginUI.show(activity);
                PBLog.d(TAG, "mobile login failed,so jump to sms page");
            } else {
                checkFinish();
            }
        }
    }

    @Override
    public void onThirdLoginSuccess(int loginType) {
        if (loginType == 15){
            PassportPingback.showL("pssdkhf-ocscs");
        }else{
            // The tp2scs pingback fires only for non-mobile logins started from the re-login
            // button, which saved one of these two markers.
            String reLoginType = PBSpUtil.getCurReLoginType();
            if ("TAG_RE_WEIXIN_LOGIN".equals(reLoginType)
                || "TAG_RE_QQ_LOGIN".equals(reLoginType)){
                PassportPingback.showL("pssdkhf-tp2scs");
            }
        }
        if (loginType == 29){
            PBPingback.showL("pssdkhf-wxscs");
        }else if (loginType == 4){
            PBPingback.showL("pssdkhf-qqscs");
        }else if (loginType == 2){
            PBPingback.showL("pssdkhf-sinascs");
        }
        PassportUtil.setLoginType(loginType);
        // Stored as a string, e.g. 29 becomes "29", the form LiteReSnsLoginUI.initData parses to
        // choose its button the next time.
        UserBehavior.setLastLoginWay(String.valueOf(loginType));
        PToast.toast(activity, activity.getString(R.string.psdk_login_success));
        doLogicAfterLogin();
    }

    private void doLogicAfterLogin() {
        activity.doLogicAfterLoginSuccess();
    }

    @Override
    public void onLoginNewDevice() {
        PassportHelper.showLoginNewDevicePage(activity, "onLoginNewDevice");
    }

    private boolean checkActivity() {
        return PBUtils.isActivityAvailable(activity);
    }

    @Override
    public void onLoginNewDeviceH5() {
        // Returns quietly if the activity is no longer usable, so no navigation happens.
        if (!checkActivity()) {
            return;
        }
        PassportHelper.hideSoftkeyboard(activity);
        PassportHelper.toAccountActivity(activity, 29);
        activity.finish();
    }

    @Override
    public void onLoginProtect(String protectType) {
         PassportHelper.showLoginProtectPage(activity, "", "onLoginProtect");
    }

    @Override
    public void onLoginMustVerifyPhone() {
        if (!checkActivity()) {
            return;
        }
        PassportHelper.hideSoftkeyboard(activity);
        // Marks the flow as a third-party, non-password login before the account page opens, then
        // finishes this activity.
        LoginFlow.get().setThirdpartyLogin(true);
        LoginFlow.get().setPwdLogin(false);
        PassportHelper.toAccountActivity(activity, 16);
        PBLoginFlow.get().setCallCancel(false);
        activity.finish();
    }

    @Override
    public void onShowDialogWhenRemoteSwiterOff(String title, String msg) {
        if (!checkActivity()) {
            return;
        }
        PassportHelper.hideSoftkeyboard(activity);
        // The activity may only close after the user dismisses the dialog.
        ConfirmDialog.showWhenRemoteSwiterOff(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkFinish();
            }
        });
    }

    @Override
    public void onShowReigsterProtocol(String title, String dataOptions) {
        if (!checkActivity()) {
            return;
        }
        PassportHelper.hideSoftkeyboard(activity);
        ConfirmDialog.showRegisterProtocolDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel path: sends the cancel pingback and may finish. If the intended
                        // way was mobile, it clears the cached number and pre-fetches it again,
                        // only logging the result.
                        PBLoginStatistics.sendLoginCancelPingbackNew("onShowReigsterProtocol");
                        checkFinish();
                        if ("login_last_by_mobile".equals(UserBehavior.getIntentLoginWay())) {
                            MobileLoginHelper.clearMobileCacheMsg();
                            //  预取号
                            MobileLoginHelper.prefetchMobilePhone(activity, new Callback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    PassportLog.d(TAG, "result is : " + result);
                                }
                            });
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm path hands registration to RegisterLoginHelper.
                        RegisterLoginHelper.getInstance().confirmRegister(activity);
                    }
                });
    }
    public Activity getActivity() {
        return activity;
    }
}
