/*
 * Lite one-tap mobile login page: it shows LoginFlow's security phone and logs in through the
 * presenter's mobile authorization once the protocol is agreed. The protocol checkbox and
 * PBLoginFlow's protocol flag are kept in step both ways: the box is set from the flag at startup,
 * and every change to the box writes back. The login button authorizes directly when the protocol
 * is agreed and otherwise opens a protocol dialog, while the other-phone link switches to the SMS
 * page. getCheckBox and getProtocolLayout expose the box and its layout to BottomThirdLoginMethod.
 */
package com.iqiyi.pui.lite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.pbui.helper.PsdkSportMergeHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.util.PBUIHelper;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;

import psdk.v.PCheckBox;
import psdk.v.PLL;

/**
 * lite简版一键登录方式
 */
public class LiteMobileLoginUI extends LiteBaseFragment implements View.OnClickListener {
    public static final String TAG = "LiteMobileLoginUI";
    private View mContentView;
    private TextView tvReLoginName;
    private PCheckBox checkBox;
    private TextView tvProtocol;

    private PLL protocolLayout;

    //lite模式下的第三方登录布局
    private LiteOtherLoginView otherLoginView;

    public static void show(LiteAccountActivity activity) {
        LiteMobileLoginUI ui = new LiteMobileLoginUI();
        ui.show(activity, TAG);
    }

    /**
     * Center-view mode uses the land layout; both layouts must contain the ids looked up in
     * initUI.
     */
    protected View getContentView() {
        View view;
        if(mActivity.isCenterView()) {
            view = View.inflate(mActivity, R.layout.psdk_lite_login_mobile_land, null);
        } else {
            view = View.inflate(mActivity, R.layout.psdk_lite_login_mobile, null);
        }
        return view;
    }

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        mContentView = getContentView();
        TextView btnOtherLogin = mContentView.findViewById(R.id.other_phone_login_way);
        btnOtherLogin.setOnClickListener(this);
        // initUI must run before initData, because initData writes into the phone and protocol
        // text views that initUI finds.
        initUI();
        initData();

        LoginFlow.get().setMobileLoginOrigin(2);
        PassportPingback.showL(getRpage());
        MobileLoginHelper.sendShowMobilePagePingback();
        return createContentView(mContentView);
    }

    private void initUI() {
        tvReLoginName = mContentView.findViewById(R.id.tv_relogin_name);
        TextView btnLogin = mContentView.findViewById(R.id.tv_submit);
        tvProtocol = mContentView.findViewById(R.id.psdk_tv_protocol);
        checkBox = mContentView.findViewById(R.id.psdk_cb_protocol_info);
        // checkBox is used here before any null check, so both layouts must provide
        // psdk_cb_protocol_info.
        checkBox.setRPage(getRpage());
        if (mActivity != null) {
            mActivity.resetProtocol();
        }
        // initCheckBox runs after resetProtocol and before the listener is attached, so copying
        // the flag into the box does not write back.
        initCheckBox();
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PBLoginFlow.get().setSelectProtocol(isChecked);
                }
            });
        }
        PLL pll_check_box = mContentView.findViewById(R.id.psdk_icon_select_check_box_pll);
        if (pll_check_box != null) {
            // Tapping the wider layout toggles the box; the toggle goes through the listener,
            // which updates PBLoginFlow.
            pll_check_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        }
        protocolLayout = mContentView.findViewById(R.id.psdk_select_protocol_layout_pll);
        btnLogin.setOnClickListener(this);
        btnLogin.setEnabled(true);
        otherLoginView = mContentView.findViewById(R.id.lite_other_login_way_view);
        // The third-party login row is shown only under the new third-login type and is hidden
        // otherwise.
        if(PBUIHelper.isThirdLoginTypeNew()){
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setType(this, mPresenter, getRpage());
        }else{
            otherLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void changeAccount() {
        initSelectProtocolInfo();
        PassportPingback.clickL("pssdkhf-oc-sw","Passport",getRpage());
        sendChangeLoginTypePingback();
        LiteSmsLoginUI.show(mActivity);
    }

    /**发送更换其他登录方式点击pingback*/
    private void sendChangeLoginTypePingback(){
        MobileLoginHelper.sendChangeAccountMobilePingback();
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        if (btnId == R.id.tv_submit) {
            initSelectProtocolInfo();
            PBPingback.clickL("pssdkhf-oc-btn","Passport",getRpage());
            // When the protocol is agreed, the start pingback is sent and authorization runs at
            // once.
            if (PBLoginFlow.get().isSelectProtocol()) {
                PassportPingback.mobileSdkPingback(0);
                mPresenter.mobileAuthorize(mActivity);
            } else {
                // When it is not agreed, a dialog asks for consent. The first listener shows a
                // bubble on the box, sends a block pingback and shakes the protocol layout. The
                // second checks the box, which sets the flag through its listener, and then
                // authorizes.
                ConfirmDialog.showProtocolDialog(mActivity, PassportHelper.getProtocolBySimcard(mActivity),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info);
                                PBPingback.showBlock(getRpage(), "pssdkhf-xy");
                                PBUIHelper.protocolShakeAnimator(protocolLayout);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBox.setChecked(true);
                                mPresenter.mobileAuthorize(mActivity);
                            }
                        }
                        , this.getRpage(), R.string.psdk_lite_login_protocol_dialog_agree);
            }
        } else if (btnId == R.id.other_phone_login_way) {
            changeAccount();
        }
    }

    protected void initData() {
        String securityphone = LoginFlow.get().getSecurityphone();
        // Shows the security phone held by LoginFlow, unchanged, in the re-login name view.
        tvReLoginName.setText(securityphone);
        PassportHelper.buildMobileLinkedProtocolText(mActivity, tvProtocol);
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        // The back key sends the cancel and mobile SDK pingbacks before finishing, then sends the
        // change-type pingback.
        PBLoginStatistics.sendLoginCancelPingbackNew(this.getRpage());
        PassportPingback.mobileSdkPingback(1);
        finishActivity();
        sendChangeLoginTypePingback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7000 is handled. Data, when present, is tagged with serviceId 1, and
        // null data is passed on as null to the merge helper.
        if (requestCode == 7000) {
            if (data != null) {
                data.putExtra("serviceId", 1);
            }
            PsdkSportMergeHelper.parseTokenAndMergeLogin(mActivity, resultCode, data);
        }
    }

    public void initCheckBox() {
        if (checkBox == null) {
            return;
        }
        // Mirrors the flow's protocol flag into the box; a missing box is skipped.
        checkBox.setChecked(PBLoginFlow.get().isSelectProtocol());
    }

    @Override
    public void onClickTopFinishBtn() {
        PBPingback.click("pssdkhf_close","pssdkhf_close",this.getRpage());
    }

    @Override
    public PCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public PLL getProtocolLayout() {
        return protocolLayout;
    }

    @Override
    protected int getPageAction() {
        return 4;
    }

    protected String getRpage() {
        // Rpage used by every pingback on this page and by the checkbox.
        return "pssdkhf-oc";
    }
}
