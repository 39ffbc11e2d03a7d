/*
 * Shows a re-login sheet for a returning user, offering the third-party channel they last used.
 * onCreateContentView inflates a portrait or landscape layout and ties the protocol checkbox to
 * the shared consent flag in PBLoginFlow. It then builds the switch-account, mobile and
 * fingerprint links and calls initData, which shows the stored account name and avatar and reads
 * the last login way. When that way was WeChat (29) or QQ (4) and the channel is usable, the
 * submit button is tagged and labelled for it. Otherwise the sheet hands off to SMS login. A
 * submit click checks consent and then dispatches on the tag to LiteOwvView.
 */
package com.iqiyi.pui.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.bean.ThirdLoginStrategy;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.pbui.helper.PsdkSportMergeHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.util.PBUIHelper;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.login.OtherWayViewUtil;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.util.PsdkClickUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.BitmapUtil;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.widget.QiyiDraweeView;

import psdk.v.PCheckBox;
import psdk.v.PDV;
import psdk.v.PLL;

public class LiteReSnsLoginUI extends LiteBaseFragment{

    public static final String TAG = "LiteReSnsLoginUI";

    /**
     * Byte codes stored on tvSubmit with setTag; they box to Byte, which is what the click
     * listener's instanceof Byte check expects, so an int type here would make every click a
     * no-op.
     */
    private static final byte TAG_WX = 1;
    private static final byte TAG_QQ = 2;
    private static final byte TAG_SINA = 3;
    protected TextView tvReLoginName;

    private PDV mAvatarIV;
    /**
     * Layout that is shaken when consent is missing and that getProtocolLayout returns; the local
     * of the same name in onCreateContentView is a different view.
     */
    private PLL protocolLayout;
    protected View mContentView;
    protected TextView tvSubmit;
    /**
     * Page id sent with every pingback; it is set only by initData's WeChat or QQ branch and stays
     * null when initData falls back to SMS login.
     */
    private String mRpage;
    private LiteOwvView mLiteOwvView;
    private PCheckBox checkBox;

    public static void show(LiteAccountActivity ac) {
        new LiteReSnsLoginUI().show(ac, TAG);
    }

    /**
     * Picks the landscape layout when the activity reports a center view and the portrait one
     * otherwise; protected so subclasses can supply another layout.
     */
    protected View getContentView() {
        if(mActivity.isCenterView()){
            return View.inflate(mActivity, R.layout.psdk_lite_login_sns_land, null);

        }
        else {
            return View.inflate(mActivity, R.layout.psdk_lite_login_sns, null);

        }
    }

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        mContentView = getContentView();
        TextView protocolTV = mContentView.findViewById(R.id.psdk_tv_protocol);
        PBUIHelper.buildDefaultProtocolText(mActivity, protocolTV);

        mLiteOwvView = mContentView.findViewById(R.id.other_lite_way_view);
        mLiteOwvView.setVisibility(View.GONE);

        mAvatarIV = mContentView.findViewById(R.id.psdk_lite_avatar_iv);
        tvReLoginName = mContentView.findViewById(R.id.tv_relogin_name);

        checkBox = mContentView.findViewById(R.id.psdk_cb_protocol_info);
        if (checkBox != null) {
            // Keeps the shared flag in step with the box, because the click handlers read
            // PBLoginFlow rather than the checkbox.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PBLoginFlow.get().setSelectProtocol(isChecked);
                }
            });
        }
        PLL protocolLayout = mContentView.findViewById(R.id.psdk_icon_select_check_box_pll);
        if (protocolLayout != null) {
            // Lets taps on the row around the box toggle it, which also updates the flag through
            // the listener above.
            protocolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox != null)
                        checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        this.protocolLayout = mContentView.findViewById(R.id.psdk_select_protocol_layout_pll);
        if (mActivity != null) {
            mActivity.resetProtocol();
        }
        // Runs after resetProtocol so the box shows the flag as it stands after the reset.
        initCheckBox();
        // Must be looked up before initData, which sets the tag and text on this button.
        tvSubmit = mContentView.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(btClickListener);

        initChangeLoginType();
        initData();
        // Sent after initData because the page id is only set there.
        PassportPingback.showL(getRpage());
        return createContentView(mContentView);
    }

    /**
     * The switch-account link is always shown. The mobile link appears only when the mobile SDK is
     * enabled, and the fingerprint link only when isMatchLoginByFinger is true.
     */
    private void initChangeLoginType() {
        TextView leftTV = mContentView.findViewById(R.id.psdk_change_left_tv);
        leftTV.setText(getString(R.string.psdk_change_account));
        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectProtocolInfo();
                PassportPingback.clickL("pssdkhf-oc-sw", "Passport", getRpage());
                LiteSmsLoginUI.show(mActivity);
            }
        });

        if(MobileLoginHelper.isMobileSdkEnable(mActivity)){
            TextView midTV = mContentView.findViewById(R.id.psdk_change_middle_tv);
            View midView = mContentView.findViewById(R.id.psdk_change_middle_line);
            midView.setVisibility(View.VISIBLE);
            midTV.setVisibility(View.VISIBLE);
            midTV.setText(getString(R.string.psdk_login_by_mobile));
            midTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProtocolInfo();
                    PassportPingback.clickL("pssdkhf-tp2-oc", "Passport", getRpage());
                    MobileLoginHelper.obtainPhoneNumAndJump(mActivity, LiteReSnsLoginUI.this);
                }
            });
        }

        if (isMatchLoginByFinger()) {
            TextView rightTV = mContentView.findViewById(R.id.psdk_change_right_tv);
            View rightView = mContentView.findViewById(R.id.psdk_change_right_line);
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setText(getString(R.string.psdk_login_by_finger));
            rightView.setVisibility(View.VISIBLE);
            rightTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProtocolInfo();
                    // The fingerprint path gates on consent like the submit button, showing the
                    // bubble and shaking the protocol layout before returning.
                    if (!PBLoginFlow.get().isSelectProtocol()) {
                        PassportLog.d(TAG, "not select the protocol icon,so return");
                        PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info);
                        PBUIHelper.protocolShakeAnimator(protocolLayout);
                        return;
                    }
                    PassportPingback.clickL("pssdkhf-tp2-f", "Passport", getRpage());
                    requestFingerLoginDirectWithoutCheckHasShow(mActivity);
                }
            });
            // Setup calls requestFingerLoginDirect as soon as the fingerprint entry is shown,
            // while a click uses the WithoutCheckHasShow variant.
            requestFingerLoginDirect(mActivity);
        }
    }

    /**
     * QQ登录
     */
    private boolean shouldHideQQ(Activity mActivity) {
        // QQ is hidden if any one of the three checks fails, and the || stops at the first failure
        // so later SDK checks are skipped.
        return !ThirdLoginStrategy.showQQSdkLogin() ||
                !PL.client().sdkLogin().isQQLoginEnable() ||
                !PL.client().sdkLogin().isQQSdkEnable(mActivity);
    }


    /**
     * 微信登录
     */
    private boolean shouldHideWeixin() {
        return !OtherWayViewUtil.showWeixin(mActivity, true);
    }

    /**
     * Example: a stored way of "29" parses to 29, so mRpage becomes pssdkhf-tp2-wx, the button
     * gets TAG_WX and the other-way list leaves WeChat out. "4" does the same for QQ, while an
     * empty value or any other number, such as 2, goes to SMS login.
     */
    protected void initData() {
        boolean isNeedThirdJsp = false;
        UserInfo userInfo = PL.user();
        tvReLoginName.setText(userInfo.getUserAccount());
        String avatorUrl = userInfo.getLastIcon();
        // An empty URL uses the default image; a failed load also falls back to it through
        // setHeaderIcon.
        if(!PBUtils.isEmpty(avatorUrl)){
            setHeaderIcon(mAvatarIV, avatorUrl);
        }else{
            setDefaultIcon();
        }
        String lastLoginWay = UserBehavior.getLastLoginWay();
        if(PsdkUtils.isNotEmpty(lastLoginWay)){
            int loginTag = PBUtils.parseInt(lastLoginWay);
            switch (loginTag) {
                case 29:
                    if (!shouldHideWeixin()) {
                        mRpage = "pssdkhf-tp2-wx";
                        tvSubmit.setTag(TAG_WX);
                        tvSubmit.setText(R.string.psdk_resns_wx);
                        mLiteOwvView.setInitDatas(this, mPresenter, OtherLoginConst.LITE_LOGIN_WITHOUT_WX, getRpage());
                    } else {
                        isNeedThirdJsp = true;
                    }
                    break;
                case 4:
                    if (!shouldHideQQ(mActivity)) {
                        mRpage = "pssdkhf-tp2-qq";
                        tvSubmit.setTag(TAG_QQ);
                        tvSubmit.setText(R.string.psdk_resns_qq);
                        mLiteOwvView.setInitDatas(this, mPresenter, OtherLoginConst.LITE_LOGIN_WITHOUT_QQ, getRpage());
                    } else {
                        isNeedThirdJsp = true;
                    }
                    break;
                default:
                    isNeedThirdJsp = true;
                    break;
            }
        }else{
            isNeedThirdJsp = true;
        }

        // The SMS page is shown on top of this sheet only after all views are filled in.
        if (isNeedThirdJsp){
            gotoSmsLogin();
        }
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));
    }

    private void gotoSmsLogin() {
        LiteSmsLoginUI.show(mActivity);
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        // Sends the cancel pingback with the current page id before closing the activity.
        PBLoginStatistics.sendLoginCancelPingbackNew(getRpage());
        finishActivity();
    }

    protected String getRpage() {
        return mRpage;
    }

    private final View.OnClickListener btClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops repeated taps that come in quick succession before any consent check or
            // pingback runs.
            if (PsdkClickUtils.isFastClick()) {
                PassportLog.d(TAG, "btClickListener is fast click ,so return");
                return;
            }
            initSelectProtocolInfo();
            if (!PBLoginFlow.get().isSelectProtocol()) {
                PassportLog.d(TAG, "not select the protocol icon,so return");
                PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info);
                PBUIHelper.protocolShakeAnimator(protocolLayout);
                return;
            }
            // A tag that is not a Byte (none set) sends only the generic button pingback and does
            // nothing else.
            Object objTag = tvSubmit.getTag();
            PBPingback.clickL("pssdkhf-tp2-btn", "Passport", getRpage());
            if (objTag instanceof Byte) {
                byte byteTag = (Byte) objTag;
                switch (byteTag) {
                    case TAG_WX:
                        PBPingback.clickL("pssdkhf-tp2-wxbtn", "Passport", getRpage());
                        // A last third-party login of the same channel is logged as a re-go event,
                        // and any other channel as a plain go event.
                        if (UserBehavior.getLastThirdLogin() == 29) {
                            PassportPingback.clickL("ol_rego_wx", getRpage());
                        } else {
                            PassportPingback.clickL("ol_go_wx", getRpage());
                        }
                        // Only the WeChat path checks the network first, toasting and returning
                        // without starting the login when offline.
                        if (!PsdkUtils.isNetworkAvailable(mActivity)) {
                            PToast.toast(mActivity, R.string.psdk_toast_account_vip_net_failure);
                            return;
                        }
                        // This marker is read by LiteThirdLoginContractView.onThirdLoginSuccess to
                        // send the tp2scs pingback; the QQ branch stores its own marker.
                        PBSpUtil.setCurReLoginType("TAG_RE_WEIXIN_LOGIN");
                        mLiteOwvView.onClickWx();
                        break;
                    case TAG_QQ:
                        PBPingback.clickL("pssdkhf-tp2-qqbtn", "Passport", getRpage());
                        if (UserBehavior.getLastThirdLogin() == 4) {
                            PassportPingback.clickL("ol_rego_qq", getRpage());
                        } else {
                            PassportPingback.clickL("ol_go_qq", getRpage());
                        }
                        PBSpUtil.setCurReLoginType("TAG_RE_QQ_LOGIN");
                        mLiteOwvView.onClickQQ();
                        break;
                    case TAG_SINA:
                        if (UserBehavior.getLastThirdLogin() == 2) {
                            PassportPingback.clickL("ol_rego_wb", getRpage());
                        } else {
                            PassportPingback.clickL("ol_go_wb", getRpage());
                        }
                        mLiteOwvView.onClickSina();
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7000 is handled, passing the result to the sport-merge token parser;
        // other codes are ignored.
        if (requestCode == 7000) {
            PsdkSportMergeHelper.parseTokenAndMergeLogin(mActivity, resultCode, data);
        }
    }

    /**
     * 初始化协议
     */
    public void initCheckBox() {
        // Null-safe because the checkbox may be absent from the inflated layout.
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(PBLoginFlow.get().isSelectProtocol());
    }

    @Override
    public void onClickTopFinishBtn() {
        PBPingback.click("pssdkhf_close", "pssdkhf_close", getRpage());
    }

    @Override
    public PCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public PLL getProtocolLayout() {
        return protocolLayout;
    }

    private void setHeaderIcon(final QiyiDraweeView headerIcon, String iconUrl) {
        // Skips loading for a null view, an empty URL or a finishing activity. On success the
        // bitmap is rounded, and a null bitmap leaves the current image unchanged.
        if (headerIcon != null && !PBUtils.isEmpty(iconUrl) && !mActivity.isFinishing()) {
            ImageLoader.loadImage(mActivity, iconUrl, new AbstractImageLoader.ImageListener() {

                @Override
                public void onSuccessResponse(Bitmap response, String url) {
                    if (response != null){
                        headerIcon.setImageBitmap(BitmapUtil.toRoundBitmap(response));
                    }
                }

                @Override
                public void onErrorResponse(int errorCode) {
                    setDefaultIcon();
                }
            });
        }
    }

    /**
     * Used both when no avatar URL is stored and when the image load fails.
     */
    private void setDefaultIcon() {
        if (mAvatarIV != null)
            mAvatarIV.setImageResource(R.drawable.psdk_my_main_login_img);
    }
}
