/*
 * Drives a Xiaomi single sign-on and the multi-account choice that can follow it. doXiaomiLogin
 * starts the SDK's xiaomiSSO with this handler, and the SDK's result comes back to handleMessage.
 * A MSG_SUCCESS message carries an access token to processAuthResult, which fetches an open ID
 * over HTTP and then calls ThirdPartyLogin.getXiaoMiUserInfo with that ID and the token. Each
 * login outcome is then routed to a toast, a page or a dialog. As the multi-account view,
 * isSatisfyMultiAccount creates the presenter whose answer arrives in popSelectBox, which shows
 * the account dialog or ends the login.
 */
package com.iqiyi.pui.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.iface.IfaceMiXiaoOpenID;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify;
import com.iqiyi.psdk.base.utils.PBLoginExceptionPingback;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountHandler;

import java.lang.ref.SoftReference;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;

/**
 * The activity is held through a SoftReference so this handler does not keep it strongly
 * reachable; every use goes through activityRef.get().
 */
public class XiaomiHandler extends Handler implements IMultiAccountContract.IView {
    public static final int MSG_SUCCESS = 123;
    /**
     * Any other message code reaches the default branch, which only sends a failure pingback.
     */
    public static final int MSG_FAIL = 321;
    private SoftReference<PBActivity> activityRef;
    // Xiaomi OAuth client id (placeholder)
    private final Long clientId = 0L;
    /**
     * Sent with clientId to xiaomiSSO.
     */
    private final String redirectUri = "https://passport.example/apis/thirdparty/callback.action";
    /**
     * Created in isSatisfyMultiAccount; popSelectBox and the dialog it shows use it, so that call
     * must come first.
     */
    private IMultiAccountContract.IPresenter mPresenter;
    private MultiAccountDialog mMultiAccountDialog;
    /**
     * rpage passed to the new-device and protect pages opened from the Xiaomi login callbacks.
     */
    private static final String RPAGE_PINGBACK = "accguard_unprodevlogin";
    /**
     * Created only when popSelectBox shows the recommended-account dialog; onSwitchLogin delegates
     * to it.
     */
    private MultiAccountHandler mMultiAccountHandler;
    public XiaomiHandler(PBActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                // msg.obj is expected to be the access token string; if the activity has been
                // reclaimed, get() returns null and processAuthResult returns at once.
                processAuthResult(activityRef.get(), (String) msg.obj);
                break;
            case MSG_FAIL:
                // The toast uses the application context, so it works even when no activity is
                // available.
                PToast.toast(PL.app(), "登录授权失败");
                PBLoginStatistics.sendLoginFailedPingbackNew("XmMsgFail");
                break;
            default:
                PBLoginStatistics.sendLoginFailedPingbackNew("XmMsgDefault");
        }
    }

    public void doXiaomiLogin() {
        PBLoginStatistics.sendLoginStartPingbackNew("XmDoLogin", "pxiaomi");
        // Passing this handler makes the SSO result arrive as a message in handleMessage.
        PL.client().sdkLogin().xiaomiSSO(clientId, redirectUri, activityRef.get(), this);
    }


    private void processAuthResult(final PBActivity mActivity, final String accessToken) {
        // Without an activity there is nowhere to show progress or results, and without a token
        // the open-ID request cannot be built.
        if (mActivity == null || TextUtils.isEmpty(accessToken)) {
            return;
        }

        IfaceMiXiaoOpenID ifaceMiXiaoOpenID = new IfaceMiXiaoOpenID();
        // The loading bar is shown before the request; the branches below dismiss it when they
        // finish.
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
        HttpRequest<String> request = HttpRequest.create(String.class)
                .parser(ifaceMiXiaoOpenID)
                .url(ifaceMiXiaoOpenID.getUrl(String.valueOf(clientId), accessToken))
                .method(0)
                .disableAddOtherParams()
                .callback(new ICallback<String>() {
                    @Override
                    public void onSuccess(String openID) {
                        // A null open ID is treated as a failure: it shows the generic retry
                        // message and sends the XmError pingback.
                        if (openID != null) {
                            ThirdPartyLogin.getXiaoMiUserInfo(openID, accessToken, new ThirdpartyLoginCallback() {
                                @Override
                                public void beforeLogin() {

                                }

                                @Override
                                public void onSuccess() {
                                    // Login type 30 is recorded both as the current login type and
                                    // as the last login way.
                                    PassportUtil.setLoginType(30);
                                    UserBehavior.setLastLoginWay(String.valueOf(30));
                                    PassportPingback.show("mba3rdlgnok_xm");
                                    PassportPingback.show("pssdkhf-otxmscs");
                                    mActivity.dismissLoadingBar();
                                    PToast.toast(mActivity, mActivity.getString(R.string.psdk_sns_login_success,
                                            mActivity.getString(R.string.psdk_sns_title_xiaomi)));
                                    // Hands control back to the activity once the toast is shown.
                                    mActivity.doLogicAfterLoginSuccess();

                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    // Shows the server message, or the generic retry text when it
                                    // is empty.
                                    showLoginError(message);
                                }

                                @Override
                                public void onNewDevice() {
                                mActivity.dismissLoadingBar();
                                PassportHelper.showLoginNewDevicePage(mActivity, RPAGE_PINGBACK);
                                }

                                @Override
                                public void onNewDeviceH5() {
                                    mActivity.dismissLoadingBar();
                                    Bundle args = new Bundle();
                                    args.putBoolean("isSetPrimaryDevice", false);
                                    mActivity.jumpToPageId(6101, false, true, args);
                                }

                                @Override
                                public void onProtect(String wToken) {
                                    mActivity.dismissLoadingBar();
                                    PassportHelper.showLoginProtectPage(mActivity, wToken, RPAGE_PINGBACK);
                                }

                                @Override
                                public void onMustVerifyPhone() {
                                    mActivity.dismissLoadingBar();
                                    // Marks the flow as a third-party, non-password login before
                                    // opening page 6000.
                                    LoginFlow.get().setThirdpartyLogin(true);
                                    LoginFlow.get().setPwdLogin(false);
                                    mActivity.jumpToPageId(6000, false, false, null);
                                }

                                @Override
                                public void onRemoteSwitchOff(String code, String message) {
                                    mActivity.dismissLoadingBar();
                                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, null);
                                }

                                @Override
                                public void onLoginSecondVerify(String code, String message) {
                                    if (mActivity != null) {
                                        mActivity.dismissLoadingBar();
                                    }
                                    new PsdkLoginSecondVerify(mActivity).handleSecondLoginCode(code,message);
                                }

                                @Override
                                public void onShowRegisterDialog(String code, String message) {
                                    mActivity.dismissLoadingBar();
                                    ConfirmDialog.showRegisterProtocolDialog(mActivity);
                                }
                            });

                        } else {
                            showLoginError("");
                            sendErrorPingback();
                        }
                    }

                    @Override
                    public void onFailed(Object e) {
                        // Network or parse failure of the open-ID request: it shows the generic
                        // error and reports the exception with the "openidV2" tag.
                        showLoginError("");
                        PassportLog.d("XiaoMi", "get xiaomi openID  onNetWorkException");
                        PBLoginExceptionPingback.sendLoginExceptionPingbackNew("", e, "openidV2");

                    }

                    // Returns without any UI work when the activity is finishing; otherwise it
                    // dismisses the loading bar and toasts through the application context, using
                    // the retry string when msg is empty.
                    private void showLoginError(String msg) {
                        if(mActivity.isFinishing()) {
                            return;
                        }
                        String strToast;
                        if (PsdkUtils.isEmpty(msg)) {
                            strToast = mActivity.getString(R.string.psdk_login_failed_retry);
                        } else {
                            strToast = msg;
                        }
                        mActivity.dismissLoadingBar();
                        PToast.toast(PL.app(), strToast);
                    }
                });
        // The request is sent through the HTTP proxy, and its callbacks run later, after
        // processAuthResult has returned.
        PL.getHttpProxy().request(request);
    }

    private void sendErrorPingback() {
        PBLoginStatistics.sendLoginFailedPingbackNew("XmError");
    }

    @Override
    public void popSelectBox(MultiAccountResult data) {
        // Dismisses the wait bar shown by isSatisfyMultiAccount.
        activityRef.get().dismissLoadingBar();
        // A null result or one without a recommendation skips the dialog and ends the login.
        if (data != null && data.isRecommend) {
            mMultiAccountDialog = new MultiAccountDialog();
            mMultiAccountDialog.setOnCanclClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the dialog ends the login the same way as when there is no
                    // recommendation.
                    endLogin();
                }
            });
            mMultiAccountDialog.setData(mPresenter, data);
            mMultiAccountDialog.show(activityRef.get().getSupportFragmentManager(), "multiAccount");
            mMultiAccountHandler = new MultiAccountHandler(activityRef.get(), mPresenter, "");
        } else {
            endLogin();
        }
    }

    @Override
    public void onSwitchLogin(String phone, String uid, String pwd) {
        mMultiAccountHandler.onSwitchLogin(phone, uid, pwd);
    }

    protected void isSatisfyMultiAccount() {
        // Shows a wait bar, then asks the presenter; its answer arrives in popSelectBox, which
        // dismisses the bar.
        activityRef.get().showLoginLoadingBar(activityRef.get().getString(R.string.psdk_loading_wait));
        mPresenter = new MultiAccountPresenter(this);
        mPresenter.isMultiAccount();
    }

    private void endLogin() {
        // When the login action is -2 the activity must be a PUIPageActivity so it can open the
        // UNDERLOGIN page; any other action just finishes the activity.
        if (LoginFlow.get().getLoginAction() == -2) {
            ((PUIPageActivity) activityRef.get()).openUIPage(UiId.UNDERLOGIN.ordinal());
        } else {
            activityRef.get().finish();
        }
    }
}
