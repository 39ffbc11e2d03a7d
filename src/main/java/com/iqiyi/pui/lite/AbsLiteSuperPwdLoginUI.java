/*
 * Lite page that logs in by account and password. onCreateContentView inflates the layout, resets
 * the protocol state and lets the subclass set up the account field and the other-ways row. It
 * also wires the SMS link and the submit button. Submit runs login(), which checks protocol
 * agreement and non-empty fields, shows loading and calls LoginManager. Each callback removes the
 * loading again, but only while the page is still added. Subclasses supply the pingback seat names
 * and the rpage shown after a successful login.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;

import psdk.v.PCheckBox;
import psdk.v.PLL;

/**
 * A lite page of login by account (phone or e-mail, as the page sets) and password.
 */
public abstract class AbsLiteSuperPwdLoginUI extends LiteBaseFragment {
    protected TextView mAreaNameTv;
    protected LiteOwvView mLiteOwvView;
    private EditText accountEt;
    private EditText pwdEt;
    private PCheckBox checkBox;
    private PLL protocolLayout;

    protected abstract void initEditPhone(EditText editPhone);

    protected abstract void initLiteOwvWay();

    public abstract String getLoginClickRseat();

    public abstract String getClickMobileLoginRseat();

    public abstract String getClickSmsLoginRseat();

    public abstract String getClickFingerLoginRseat();

    public abstract String getPwdSuccessLoginRpage();

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.psdk_lite_login_pwd, null);
        mAreaNameTv = view.findViewById(R.id.phone_my_account_region_choice);
        accountEt = view.findViewById(R.id.et_phone);
        pwdEt = view.findViewById(R.id.et_pwd);
        checkBox = view.findViewById(R.id.psdk_cb_protocol_info);
        protocolLayout = view.findViewById(R.id.psdk_select_protocol_layout_pll);
        mLiteOwvView = view.findViewById(R.id.other_lite_way_view);
        // The activity resets the protocol state before the checkbox reads it, so the box mirrors
        // PBLoginFlow as it stands after that reset.
        mActivity.resetProtocol();
        checkBox.setChecked(PBLoginFlow.get().isSelectProtocol());
        initEditPhone(accountEt);
        initLiteOwvWay();
        view.findViewById(R.id.tv_sms_login).setOnClickListener(v -> {
            // The pingback goes out before changeAccount leaves this page, so it still carries
            // this page's rpage.
            PBPingback.clickL(getClickSmsLoginRseat(), getRpage());
            changeAccount();
        });
        view.findViewById(R.id.tv_submit).setOnClickListener(v -> login());
        PBPingback.showL(getRpage());
        return createContentView(view);
    }

    private void login() {
        PBPingback.clickL(getLoginClickRseat(), getRpage());
        // Runs before the check below, which reads the choice from PBLoginFlow rather than from
        // checkBox directly.
        initSelectProtocolInfo();
        if (!PBLoginFlow.get().isSelectProtocol()) {
            PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info);
            return;
        }
        // The account is trimmed but the password is kept exactly as typed. An empty field returns
        // silently, with no toast and no loading shown.
        String account = String.valueOf(accountEt.getText()).trim();
        String pwd = String.valueOf(pwdEt.getText());
        if (PBUtils.isEmpty(account) || PBUtils.isEmpty(pwd)) {
            return;
        }
        // The start pingback is sent only once both inputs have passed the checks.
        PBLoginStatistics.sendLoginStartPingbackNew(getRpage(), "ppwd");
        showLoading();
        // Only account and password carry values; the trailing code and token arguments are left
        // empty or null.
        LoginManager.getInstance().loginByPasswordAndVcodeOrSlideToken(account, pwd, "", "", null, new PwdLoginCallback() {
            @Override
            public void onSuccess() {
                // Each callback checks isAdded because the answer may arrive after the page is
                // gone, when touching loading or mActivity would act on a detached fragment.
                if (isAdded()) {
                    dismissLoading();
                    PBPingback.showL(getPwdSuccessLoginRpage());
                    PToast.toast(mActivity, R.string.psdk_login_success);
                    doLogicAfterLoginSuccess();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    dismissLoading();
                    PToast.toast(mActivity, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    dismissLoading();
                    PToast.toast(mActivity, R.string.psdk_net_err);
                }
            }
        });
    }

    @Override
    protected void onBackKeyEvent() {
        // Back counts as cancelling the login and closes the whole activity, not only this page.
        PBLoginStatistics.sendLoginCancelPingbackNew(getRpage());
        finishActivity();
    }

    @Override
    public PCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public PLL getProtocolLayout() {
        return protocolLayout;
    }
}
