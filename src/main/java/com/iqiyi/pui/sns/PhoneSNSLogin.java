/*
 * Runs a third-party account login inside a web view and routes each outcome to the next page.
 * onViewCreated reads the SNSType that the host activity handed over as transform data, and
 * finishes the activity if there is none. Otherwise it sets up the title and back button, sends
 * the start pingback, attaches mThirdpartyLoginCallback to the web view and starts the login with
 * the type's login_type and scan flag. On success the callback records the login, then finishes,
 * runs the multi-account check or opens phone binding. The failure and verification branches
 * dismiss the loading bar and open the matching page or dialog.
 */
package com.iqiyi.pui.sns;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyWebView;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PsdkSwitchLoginHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.AbsMultiAccountUI;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.util.PassportHelper;

public class PhoneSNSLogin extends AbsMultiAccountUI {
    private static final String TAG = "PhoneSNSLogin";
    private ThirdPartyWebView thirdpartyWebView;
    /**
     * Set only from the activity's transform data; every callback reads login_type from it, which
     * is safe because onViewCreated returns before starting a login when it is null.
     */
    private SNSType mSnsType;
    /**
     * Copied from SNSType.isQrScanType before the login starts; on success a scan login skips the
     * bind-phone branch.
     */
    private boolean isScanType;
    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_sns_webview;
    }

    @Override
    protected String getPageTag() {
        return "";
    }

    /**
     * Also passed to the start pingback and to the new-device and protect pages, so they all
     * receive an empty rpage.
     */
    @Override
    protected String getRpage() {
        return "";
    }

    @Override
    public void onViewCreated(View includeView, Bundle savedInstanceState) {
        super.onViewCreated(includeView, savedInstanceState);
        // Kept in the field so initView can look up the back button and title.
        this.includeView = includeView;
        Object transformData = mActivity.getTransformData();
        if (transformData instanceof SNSType) {
            mSnsType = (SNSType) transformData;
        }

        // Covers both a missing value and transform data of another type; returning here keeps
        // initView from dereferencing a null mSnsType.
        if (mSnsType == null) {
            mActivity.finish();
            return;
        }
        initView();
        PBLoginStatistics.sendLoginStartPingbackNew(getRpage(), PsdkUtils.transLoginType(mSnsType.login_type));

        thirdpartyWebView = includeView.findViewById(R.id.thirdpartyWebView);
        // The callback is attached before login() so that any result the web view reports is
        // routed through mThirdpartyLoginCallback.
        thirdpartyWebView.setThirdpartyLoginCallback(mThirdpartyLoginCallback);
        setScanType(mSnsType.isQrScanType);

        thirdpartyWebView.login(mSnsType.login_type, isScanType());
    }

    public void initView() {

        ((TextView) includeView.findViewById(R.id.phoneTopMyAccountBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the SNSType in the activity's transform data with false before sending
                // the back key.
                mActivity.setTransformData(false);
                mActivity.sendBackKey();
            }
        });

        ((TextView) includeView.findViewById(R.id.phoneTitle)).setText(mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type)));

    }


    /**
     * Shows the fingerprint guide dialog in place of the base class's end-of-login step.
     */
    @Override
    protected void endLogin() {
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    private final ThirdpartyLoginCallback mThirdpartyLoginCallback = new ThirdpartyLoginCallback() {
        @Override
        public void beforeLogin() {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
        }

        @Override
        public void onSuccess() {
            mActivity.dismissLoadingBar();
            PassportUtil.setLoginType(mSnsType.login_type);
            UserBehavior.setLastLoginWay(String.valueOf(mSnsType.login_type));
            // success pingback per third-party login type
            switch (mSnsType.login_type) {
                case 1:
                    PassportPingback.show("pssdkhf-bdscs");
                    break;
                case 4:
                    PassportPingback.show("mba3rdlgnok_QQ");
                    break;
                case 28:
                    PassportPingback.show("mba3rdlgnok_fb");
                    break;
                case 32:
                    PassportPingback.show("mba3rdlgnok_gg");
                    break;
                case 2:
                    PassportPingback.show("mba3rdlgnok_wb");
                    break;
                case 5:
                    PassportPingback.show("mba3rdlgnok_zfb");
                    break;
                case 38:
                    PassportPingback.show("pssdkhf-otappbtn");
                    break;
            }

            PToast.toast(mActivity, mActivity.getString(R.string.psdk_sns_login_success, mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type))));
            // For example, a login that is not a scan, with verification state 0 and phone binding
            // required, fails all three checks and replaces this page with BIND_PHONE_NUMBER.
            if (isScanType() || PassportUtil.getVerificationState() == 1 || !PassportHelper.isNeedToBindPhoneAfterLogin()) {
                // When the login came from an account switch the activity just finishes; otherwise
                // the multi-account check decides what follows.
                if (PsdkSwitchLoginHelper.Companion.isFromSwitchStuff()) {
                    mActivity.finish();
                } else {
                    isSatisfyMultiAccount();
                }

            } else {
                mActivity.replaceUIPage(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        }

        @Override
        public void onFailed(String code, String message) {
            mActivity.dismissLoadingBar();
            // An empty server message falls back to a generic failure text naming the platform
            // through getNameByLoginType.
            String msg = PsdkUtils.isEmpty(message) ? mActivity.getString(R.string.psdk_sns_login_fail, mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type))) : message;
            PToast.toast(mActivity, msg);
            // After showing the error, the user is sent to the phone login page.
            mActivity.openUIPage(UiId.LOGIN_PHONE.ordinal());
        }

        @Override
        public void onNewDevice() {
            mActivity.dismissLoadingBar();
            PassportHelper.showLoginNewDevicePage(mActivity, getRpage());
        }

        @Override
        public void onNewDeviceH5() {
            mActivity.dismissLoadingBar();
            mActivity.openUIPage(UiId.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onProtect(String wToken) {
            mActivity.dismissLoadingBar();
            PassportHelper.showLoginProtectPage(mActivity, wToken, getRpage());
        }

        @Override
        public void onMustVerifyPhone() {
            // Callbacks can arrive after the fragment is detached; returning here avoids touching
            // the activity for a page no longer added.
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            // Marks the flow as a third-party, non-password login before opening the
            // phone-verification entrance that reads these flags.
            LoginFlow.get().setThirdpartyLogin(true);
            LoginFlow.get().setPwdLogin(false);
            mActivity.openUIPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onRemoteSwitchOff(String code, String message) {
            mActivity.dismissLoadingBar();
            ConfirmDialog.showWhenRemoteSwiterOff(mActivity, message, null);
        }

        @Override
        public void onShowRegisterDialog(String code, String message) {
            mActivity.dismissLoadingBar();
            ConfirmDialog.showRegisterProtocolDialog(mActivity);
        }

        @Override
        public void onLoginSecondVerify(String code, String message) {
            mActivity.dismissLoadingBar();
            new PsdkLoginSecondVerify(mActivity).handleSecondLoginCode(code,message);
        }
    };

    public boolean isScanType() {
        return isScanType;
    }

    public void setScanType(boolean scanType) {
        isScanType = scanType;
    }

}
