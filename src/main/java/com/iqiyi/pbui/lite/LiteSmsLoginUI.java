/*
 * Drives a lightweight phone-number plus SMS-code login screen: the user enters a number, requests
 * a code, then submits the six-digit code to log in or register. onCreateContentView picks a
 * layout, wires listeners and then fills the number from the arguments or the shared PBLoginFlow
 * state. Sending a code runs an account check, then a security-status check, before the inherited
 * code request. A successful SMS login yields a token, which smsLoginByAuth exchanges for a real
 * session. The static lastSendTime and ReceiveSmsHandler drive a 60-second resend countdown; the
 * handler calls back into countDown and reCount, and the countdown survives the screen being
 * rebuilt.
 */
package com.iqiyi.pbui.lite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.pbui.PassportLoginUI;
import com.iqiyi.pbui.dialog.PBConfirmDialog;
import com.iqiyi.pbui.helper.PsdkSportMergeHelper;
import com.iqiyi.pbui.util.PBUIHelper;
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.iface.PBAPI;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.login.PBLoginMgr;
import com.iqiyi.psdk.base.login.SimpleEndCallback;
import com.iqiyi.psdk.base.utils.PBLoginRecord;
import com.iqiyi.psdk.base.utils.PBLoginStatistics;
import com.iqiyi.psdk.base.utils.PBPingback;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUserBehavior;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteOtherLoginView;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.v.PCheckBox;
import psdk.v.PE;
import psdk.v.PLL;
import psdk.v.PSRL;
import psdk.v.PTV;

/**
 * Acts as the handler's IUI, so the handler calls countDown and reCount on this fragment.
 */
public class LiteSmsLoginUI extends LiteVerifyPhoneUI implements ReceiveSmsHandler.IUI {

    /**
     * Required length of the code typed into mAuthCodeEt.
     */
    public static final int SMS_CODE_LENGTH = 6;

    public static final String TAG = "LiteSmsLoginUI";

    /**
     * Time of the last verification code request, used for the resend countdown.
     */
    public static long lastSendTime = 0;

    /**
     * Field for the verification code; its text must be exactly SMS_CODE_LENGTH characters before
     * tvLoginSms is enabled.
     */
    private PE mAuthCodeEt;

    private View mBottomView;

    private ImageView mClearIv;

    private ImageView mClearCodeIv;

    /**
     * When false, the phone field's focus listener leaves the clear icon untouched, so hiding on
     * focus loss is skipped.
     */
    private boolean canHidePhoneDeleteIcon = true;

    private PLL protocolLayout;

    private PCheckBox checkBox;

    private LinearLayout newProtocolLayoutLL;

    private View mOtherLoginView;

    private LiteOtherLoginView otherLoginView;

    private View otherLoginListView;

    private PTV currentPhoneLogin;

    private PSRL supportUserName;

    /**
     * Set when a full six-character code arrives in one edit and the phone length is valid;
     * afterTextChanged consumes it to trigger login automatically.
     */
    private boolean autoLoginAfterCopy = false;

    /**
     * Posts countdown messages and calls back into this fragment through the IUI interface.
     */
    private final ReceiveSmsHandler mHandler = new ReceiveSmsHandler(this);

    /**
     * Shows a new instance with no arguments, so parseFromBundle returns early and only the number
     * already in PBLoginFlow is used.
     */
    public static void show(LiteAccountActivity activity) {
        new LiteSmsLoginUI().show(activity, TAG);
    }

    public static void show(LiteAccountActivity activity, Bundle bundle) {
        newInstance(bundle).show(activity, TAG);
    }

    /**
     * Arguments may carry phoneNumber, phone_need_encrypt, areaCode and areaName, which
     * parseFromBundle reads.
     */
    public static LiteSmsLoginUI newInstance(Bundle bundle) {
        LiteSmsLoginUI liteUI = new LiteSmsLoginUI();
        liteUI.setArguments(bundle);
        return liteUI;
    }

    @Override
    protected View getContentView() {
        // The new layout flag also changes the submit-button colouring, the protocol background
        // and the automatic login after a paste, elsewhere in this class.
        if (PBUIHelper.isSmsLoginNew()) {
            return View.inflate(mActivity, mActivity.isCenterView()
                    ? R.layout.psdk_lite_login_sms_land_new : R.layout.psdk_lite_login_sms_new, null);
        }
        return View.inflate(mActivity, mActivity.isCenterView()
                ? R.layout.psdk_lite_login_sms_land : R.layout.psdk_lite_login_sms, null);
    }

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        // Inflates first, then wires listeners. Near the end, parseFromBundle, initData and
        // initPhone run before changeStatus, so the button states reflect the number that was
        // filled in.
        View contentView = getContentView();
        mActivity.getContentView().setVisibility(View.VISIBLE);
        mOtherLoginView = contentView.findViewById(R.id.psdk_other_login);
        currentPhoneLogin = contentView.findViewById(R.id.current_phone_login_way);
        // With the new third-party layout, the one-tap row replaces the old other-login view. It
        // is shown only when other choices are allowed and the mobile SDK is enabled; otherwise it
        // is removed.
        if (PBUIHelper.isThirdLoginTypeNew()) {
            mOtherLoginView.setVisibility(View.GONE);
            currentPhoneLogin.setVisibility(isShowOtherChoice() ? View.VISIBLE : View.INVISIBLE);
            if (isShowOtherChoice() && MobileLoginHelper.isMobileSdkEnable(mActivity)) {
                currentPhoneLogin.setVisibility(View.VISIBLE);
                currentPhoneLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMobileLogin();
                        MobileLoginHelper.obtainPhoneNumAndJump(mActivity, LiteSmsLoginUI.this);
                    }
                });
            } else {
                currentPhoneLogin.setVisibility(View.GONE);
            }
        } else {
            currentPhoneLogin.setVisibility(View.GONE);
            mOtherLoginView.setVisibility(isShowOtherChoice() ? View.VISIBLE : View.INVISIBLE);
        }
        mClearIv = contentView.findViewById(R.id.psdk_phone_clear);
        mClearCodeIv = contentView.findViewById(R.id.psdk_sms_code_clear);
        checkBox = contentView.findViewById(R.id.psdk_cb_protocol_info);
        checkBox.setRPage(getRpage());
        // The protocol state is reset on the activity before initCheckBox copies PBLoginFlow's
        // selection onto the box.
        mActivity.resetProtocol();
        initCheckBox();
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps PBLoginFlow in sync so later isSelectProtocol checks see the user's
                    // choice.
                    PBLoginFlow.get().setSelectProtocol(isChecked);
                    // The colour is recomputed only when no countdown is running, i.e. more than
                    // 60 seconds since the last send; during a countdown countDown holds colour 0.
                    if (PBUIHelper.isSmsLoginNew() && getSendInterval() > 60) {
                        if (isPhoneLengthValid() && checkBox.isChecked()) {
                            setSubmitColor(2);
                        } else {
                            setSubmitColor(1);
                        }
                    }
                }
            });
        }
        protocolLayout = contentView.findViewById(R.id.protocol_select_layout_sms);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also re-enables a field that initPhone disabled for an encrypted
                // number, and drops the stored number and its encrypt flag.
                mEtPhone.setText("");
                mEtPhone.setEnabled(true);
                setCanHidePhoneDeleteIcon(true);
                PBLoginFlow.get().setUserEnterNumber("");
                PBLoginFlow.get().setPhoneEncrypt(false);
            }
        });
        PLL pll = contentView.findViewById(R.id.psdk_icon_select_check_box_pll);
        if (pll != null) {
            pll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The surrounding layout toggles the box, so its change listener runs as if
                    // the box itself were tapped.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        tvSubmit = contentView.findViewById(R.id.tv_submit);
        tvLoginSms = contentView.findViewById(R.id.tv_sms_login);
        tvRegion = contentView.findViewById(R.id.phone_my_account_region_choice);
        tvRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PBPingback.clickL("psprt_region", getRpage());
                PBUIHelper.hideSoftkeyboard(mActivity);
                // Request code 0 opens the area-code list; style 2 is used in landscape and 1
                // otherwise. The result goes to the superclass through onActivityResult.
                Intent intent = new Intent(mActivity, AreaCodeListActivity.class);
                if (mActivity.isLandscapeMode()) {
                    intent.putExtra("KEY_STYLE", 2);
                } else {
                    intent.putExtra("KEY_STYLE", 1);
                }
                intent.putExtra("KEY_AREA_TYPE", 1);
                startActivityForResult(intent, 0);
            }
        });
        // Picks the light or dark arrow icon for the region chooser.
        setRegionDrawable(tvRegion);
        mAuthCodeEt = contentView.findViewById(R.id.et_areacode);
        if (PBUIHelper.isSmsLoginNew()) {
            // Set only for the new layout, which is also the only one where a pasted code logs in
            // automatically.
            mAuthCodeEt.setCopyType(1);
        }
        mAuthCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearCodeIv.setVisibility(View.INVISIBLE);
                } else if (!PBUtils.isEmpty(mAuthCodeEt.getText().toString())) {
                    mClearCodeIv.setVisibility(View.VISIBLE);
                }

                if (hasFocus) {
                    PBPingback.click("pssdkhf-ph-yzm", "Passport", getRpage());
                }
            }
        });
        mAuthCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return clickKeyActionDone();
                }

                return false;
            }
        });
        mClearCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAuthCodeEt.setText("");
                mAuthCodeEt.setEnabled(true);
            }
        });

        mAuthCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start == 0 with count == 6 means all six characters were inserted at once, e.g.
                // a paste or onPasteSms, rather than typed one by one.
                if (start == 0 && count == SMS_CODE_LENGTH) {
                    if (isPhoneLengthValid()) {
                        autoLoginAfterCopy = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmptyCode = PBUtils.isEmpty(String.valueOf(s));
                mClearCodeIv.setVisibility(isEmptyCode ? View.GONE : View.VISIBLE);
                // Enabled only for exactly six characters with a valid phone length; five or seven
                // characters disable it.
                tvLoginSms.setEnabled(s.length() == SMS_CODE_LENGTH && isPhoneLengthValid());

                // The flag is cleared only on the new layout. There, callOnClick goes through the
                // same protocol check as a manual tap.
                if (autoLoginAfterCopy) {
                    if (PBUIHelper.isSmsLoginNew()) {
                        autoLoginAfterCopy = false;
                        tvLoginSms.callOnClick();
                    }
                }
            }
        });

        mBottomView = contentView.findViewById(R.id.psdk_lite_bottom_view);
        mBottomView.setVisibility(isShowBottom() ? View.VISIBLE : View.INVISIBLE);
        mEtPhone = contentView.findViewById(R.id.et_phone);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeStatus(String.valueOf(s));
                // A masked number containing "*" (as initPhone shows an encrypted one) is not
                // written back, so the real stored number and its encrypt flag stay intact.
                if (!String.valueOf(s).contains("*")) {
                    PBLoginFlow.get().setUserEnterNumber(String.valueOf(s));
                    PBLoginFlow.get().setPhoneEncrypt(false);
                }
                // The user-name helper is only refreshed when phone auto-fill is on.
                if (supportUserName != null && PBSpUtil.isAutoFillPhone()) {
                    supportUserName.upDate(String.valueOf(s));
                }
                if (PBUIHelper.isSmsLoginNew()) {
                    // Once a valid-length number is entered with the protocol unchecked, the
                    // protocol row shakes to draw attention to it.
                    if (isPhoneLengthValid() && !checkBox.isChecked()) {
                        PBUIHelper.protocolShakeAnimator(protocolLayout);
                    }
                }
                if (PBUIHelper.isSmsLoginNew()) {
                    setProtocolBg();
                }
            }
        });

        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!canHidePhoneDeleteIcon()) {
                    return;
                }

                if (!hasFocus) {
                    mClearIv.setVisibility(View.INVISIBLE);
                } else if (!PBUtils.isEmpty(mEtPhone.getText().toString())) {
                    mClearIv.setVisibility(View.VISIBLE);
                }

                if (hasFocus) {
                    PBPingback.click("pssdkhf-ph-sjh", "Passport", getRpage());
                }
            }
        });
        // Starts disabled; changeStatus later enables it if the prefilled number is valid and no
        // countdown is running.
        tvSubmit.setEnabled(false);
        if (PBUIHelper.isSmsLoginNew()) {
            if (isPhoneLengthValid() && checkBox.isChecked()) {
                setSubmitColor(2);
            } else {
                setSubmitColor(1);
            }
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid-length number ignores the tap silently, with no toast.
                if (!isPhoneLengthValid()) {
                    return;
                }
                // The protocol choice is refreshed before being read, so the branch uses the
                // current selection.
                initSelectProtocolInfo();
                if (PBLoginFlow.get().isSelectProtocol()) {
                    btClickListener.onClick(v);
                } else {
                    // Type 2 tells the dialog to continue with sending the code once the user
                    // agrees.
                    showLoginProtocolDialog(2);
                }
            }
        });
        tvLoginSms.setEnabled(false);
        tvLoginSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectProtocolInfo();
                PBPingback.clickL("pssdkhf-ph-btn", "Passport", "pssdkhf-ph");
                if (PBLoginFlow.get().isSelectProtocol()) {
                    // Type 1 in the else branch resumes this same login call after agreement.
                    loginOrRegisterBySms(String.valueOf(mAuthCodeEt.getText()));
                } else {
                    //判断 登录协议是否被勾选
                    showLoginProtocolDialog(1);
                }
            }
        });
        if (PBUIHelper.isSmsLoginNew()) {
            newProtocolLayoutLL = contentView.findViewById(R.id.protocol_select_layout_sms_layout);
            setProtocolBg();
        }
        // fill phone number
        parseFromBundle();
        // parseFromBundle has already stored any passed number in PBLoginFlow, where initPhone
        // reads it.
        initData();
        initPhone(mEtPhone);
        initPhoneNumAndAreaCode();

        changeStatus(mEtPhone.getText().toString());
        // If a code was sent under a minute ago, even from an earlier instance, the countdown
        // resumes instead of re-enabling the submit button.
        checkCountdown();

        PassportLoginUI.get().initLiteSmsOtherLoginUI(mActivity, contentView, mPresenter, this);
        TextView pTvProtocol = contentView.findViewById(R.id.psdk_tv_protocol);
        PBUIHelper.buildDefaultProtocolText(mActivity, pTvProtocol);
        pTvProtocol.setVisibility(isShowProtocol() ? View.VISIBLE : View.INVISIBLE);
        otherLoginListView = contentView.findViewById(R.id.other_lite_way_view);
        otherLoginView = contentView.findViewById(R.id.lite_other_login_way_view);
        if (otherLoginListView != null) {
            // Only one of the two other-login views is visible: the list in the old layout,
            // otherLoginView in the new one.
            if (PBUIHelper.isThirdLoginTypeNew()) {
                otherLoginListView.setVisibility(View.GONE);
            } else {
                otherLoginListView.setVisibility(isShowOtherList() ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (otherLoginView != null) {
            if (PBUIHelper.isThirdLoginTypeNew()) {
                otherLoginView.setVisibility(isShowOtherList() ? View.VISIBLE : View.INVISIBLE);
                otherLoginView.setType(this, mPresenter, getRpage());
            } else {
                otherLoginView.setVisibility(View.GONE);
            }
        }
        supportUserName = contentView.findViewById(R.id.psdk_sms_user_name_support);
        if (supportUserName != null) {
            // The user-name helper is linked to the phone field; the phone watcher feeds it the
            // text typed there.
            supportUserName.setUserNameEnter(mEtPhone);
        }
        PBPingback.showL(getRpage());
        return createContentView(contentView);
    }

    /**
     * The type is 1 for login and 2 for sending a code; it picks both the agree-button label and
     * the action that agreeing resumes.
     */
    private void showLoginProtocolDialog(final int type) {
        ConfirmDialog.showProtocolDialog(mActivity, mActivity.getString(R.string.psdk_default_protocol), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener leaves the box unchecked and points the user at it with a
                // bubble, a pingback and a shake.
                PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info);
                PBPingback.showBlock(getRpage(), "pssdkhf-xy");
                PBUIHelper.protocolShakeAnimator(protocolLayout);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box fires its change listener, which records the selection in
                // PBLoginFlow before the action resumes.
                checkBox.setChecked(true);
                if (type == 1) {
                    loginOrRegisterBySms(String.valueOf(mAuthCodeEt.getText()));
                } else if (type == 2) {
                    btClickListener.onClick(v);
                }
            }
        }, getRpage(), type == 1 ? R.string.psdk_lite_login_protocol_dialog_agree : R.string.psdk_lite_submit_protocol_dialog_agree);
    }

    // Resumes the resend countdown if the last request was less than 60 seconds ago
    private void checkCountdown() {
        long duration = getSendInterval();
        if (duration < 60) {
            // Example: a send 20 seconds ago gives duration 20, so the handler counts down from
            // 40.
            mHandler.setCount(60 - (int) duration);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns whole seconds since lastSendTime. abs keeps the result positive if the clock moved
     * back; with lastSendTime still 0 it is very large, so no countdown starts.
     */
    private long getSendInterval() {
        return Math.abs(System.currentTimeMillis() - lastSendTime) / 1000;
    }

    /**
     * Empty hook, run after initPhone during setup.
     */
    protected void initPhoneNumAndAreaCode() {
    }

    /**
     * Overridable visibility hooks; each returns true here.
     */
    protected boolean isShowBottom() {
        return true;
    }

    protected boolean isShowOtherChoice() {
        return true;
    }

    protected boolean isShowProtocol() {
        return true;
    }

    protected boolean isShowOtherList() {
        return true;
    }

    /**
     * Runs on every phone-text change: it toggles the clear icon and, outside a countdown, updates
     * the submit button. In the new layout that is a colour (2 when the number is valid and the
     * box checked, else 1); otherwise it is the enabled state.
     */
    private void changeStatus(String s) {
        boolean isEmpty = PBUtils.isEmpty(String.valueOf(s));
        mClearIv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (getSendInterval() > 60) {
            if (PBUIHelper.isSmsLoginNew()) {
                if (PBUIHelper.isSmsLoginNew()) {
                    if (isPhoneLengthValid() && checkBox.isChecked()) {
                        setSubmitColor(2);
                    } else {
                        setSubmitColor(1);
                    }
                }
            } else {
                tvSubmit.setEnabled(isPhoneLengthValid());
            }
        }
        setLoginButtonEnable();
    }

    /**
     * It only ever enables from here, and only for a complete six-character code; shorter codes
     * are handled by the code watcher.
     */
    private void setLoginButtonEnable() {
        if (mAuthCodeEt != null && mAuthCodeEt.getText() != null) {
            if (mAuthCodeEt.getText().length() == SMS_CODE_LENGTH) {
                tvLoginSms.setEnabled(isPhoneLengthValid());
            }
        }
    }

    /**
     * Does nothing without arguments or when the number fails the phone check, so PBLoginFlow
     * keeps its earlier values. Otherwise it overwrites the number, the encrypt flag and the area
     * code and name.
     */
    private void parseFromBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String number = PBUtils.getStringExtra(bundle, "phoneNumber");
        if (PBUtils.isNotPhoneNum(number)) {
            return;
        }
        boolean isEncrypt = PBUtils.getBooleanExtra(bundle, "phone_need_encrypt");
        PBLoginFlow.get().setUserEnterNumber(number);
        PBLoginFlow.get().setPhoneEncrypt(isEncrypt);
        areaCode = bundle.getString("areaCode");
        mAreaName = bundle.getString("areaName");
    }

    private boolean canHidePhoneDeleteIcon() {
        return canHidePhoneDeleteIcon;
    }

    protected void setCanHidePhoneDeleteIcon(boolean canHide) {
        canHidePhoneDeleteIcon = canHide;
    }

    /**
     * Reached through the inherited submit handler; records the start of a login attempt with type
     * psms, then validates.
     */
    @Override
    protected void onClickSubmitBtn() {
        PBLoginStatistics.sendLoginStartPingbackNew(getRpage(), "psms");
        checkAccount();
    }

    /**
     * Stops with a toast when there is no network or the number fails the strict check for the
     * current area code; otherwise sends the SMS.
     */
    private void checkAccount() {
        if (!checkNetworkAvailable()) {
            PToast.toast(mActivity, R.string.psdk_net_err);
            return;
        }
        phoneNumber = getPhoneNum();

        if (!PBUtils.isStrictPhoneNum(areaCode, phoneNumber)) {
            PToast.toast(mActivity, R.string.psdk_enter_correct_phonenum);
            return;
        }

        checkPhoneAndSendSms(phoneNumber);
    }

    protected void checkPhoneAndSendSms(final String phoneNo) {
        PBUserBehavior.setIntentToLoginWay("LoginBySMSUI");
        long duration = getSendInterval();
        // A request 60 to 100 seconds after the last one, i.e. just after the countdown ends, is
        // reported as an SMS quality event with that duration.
        if (duration >= 60 && duration <= 100) {
            PBLoginStatistics.sendSmsQuality("sms_loss", duration + "");
        }
        showLoading();
        PBAPI.checkAccount(areaCode, phoneNo, new ICallback<Boolean>() {
            @Override
            public void onSuccess(Boolean v) {
                // A passed account check leads to a security check; only its success requests the
                // code.
                PBAPI.checkAccountSecStatus(areaCode, phoneNo, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        getVerifyCodeNew(false, false);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        dismissLoading();
                        // P00950 goes to the second-verification flow; any other failure shows the
                        // server message.
                        if ("P00950".equals(code)) {
                            PsdkLoginSecondVerify mVerify = new PsdkLoginSecondVerify(mActivity);
                            mVerify.handleSecondLoginCode("P00950", msg, null);
                        } else {
                            PToast.toast(mActivity, msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        dismissLoading();
                        PToast.toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }

            @Override
            public void onFailed(Object obj) {
                // P00159 still requests the code, as if the check had passed, without dismissing
                // the loading bar first.
                if ("P00159".equals(obj)) {
                    getVerifyCodeNew(false, false);
                    return;
                }

                if ("P02040".equals(obj)) {
                    dismissLoading();
                    // P02040 opens the merge page; its result comes back with request code 7000 in
                    // onActivityResult.
                    PsdkSportMergeHelper.checkJumpToH5SportMergePage(mActivity, LiteSmsLoginUI.this, "P02040", 2);
                    return;
                }
                dismissLoading();
                PBLoginStatistics.sendLoginFailedPingbackNew(getRpage());
                // A string result is shown in a dialog; any other failure object counts as a
                // network problem.
                if (obj instanceof String) {
                    PBConfirmDialog.show(mActivity, (String) obj, null);
                } else {
                    PToast.toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }

        });
    }

    // Focuses the code input and starts the resend countdown
    @Override
    protected void requestNewFocus() {
        if (mAuthCodeEt != null) {
            mAuthCodeEt.requestFocus();
        }
        // Also stores the send time in the static field, so a rebuilt screen can resume the
        // countdown through checkCountdown.
        lastSendTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(1);
    }

    private void loginOrRegisterBySms(String authCode) {
        // Rechecks the number at login time and clears the entered code if it no longer passes.
        phoneNumber = getPhoneNum();
        if (!PBUtils.isStrictPhoneNum(areaCode, phoneNumber)) {
            PToast.toast(mActivity, R.string.psdk_enter_correct_phonenum);
            clearAuthCode();
            return;
        }
        handleLoginWithSms(phoneNumber, authCode);
    }

    /**
     * Protected so subclasses can change how the number and code are submitted; getRequestType
     * sets the request kind.
     */
    protected void handleLoginWithSms(String phoneNo, String smsCode) {
        PBUtils.hideKeyboard(mAuthCodeEt);
        // 先显示 LODINGBAR，再进行处理
        mActivity.showLoginLoadingBar(null);
        PBLoginRecord.getInstance().setBtype("psms");
        mAuthCodeEt.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        PBLoginMgr.getInstance().loginOrRegisterBySms(getRequestType(), areaCode, phoneNo, smsCode, new LoginOrRegisterCallback() {
            @Override
            public void onFailed(String code, String msg) {
                // Callbacks can arrive after the fragment is detached, so UI work stops when
                // isAdded is false.
                if (!isAdded()) return;
                mActivity.dismissLoadingBar();
                clearAuthCode();
                // These two codes show a dialog. For the rest, second verification can take over;
                // if it does, its end callback clears both fields and refocuses the phone field.
                if ("P00182".equals(code) || "P00180".equals(code)) {
                    PBConfirmDialog.showWhenRemoteSwiterOff(mActivity, msg, null);
                } else {
                    PsdkLoginSecondVerify mVerify = new PsdkLoginSecondVerify(mActivity);
                    boolean isIntercept = mVerify.handleSecondLoginCode(code, msg, new SimpleEndCallback() {
                        @Override
                        public void onEnd() {
                            clearPhoneNum();
                            requestPhoneNumFocus();
                            clearAuthCode();
                        }
                    });
                    if(isIntercept)return;
                    // Only P00405 is counted as a wrong code; every other uncaught failure is
                    // counted as a timeout.
                    if ("P00405".equals(code)) {
                        PBPingback.show("code_error");
                    } else {
                        PBPingback.show("code_timeout");
                    }
                    showAuthCodeErrorMsg(msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                clearAuthCode();
                mActivity.dismissLoadingBar();
                PBPingback.show("code_timeout");
                showAuthCodeErrorMsg(getString(R.string.psdk_net_err));
            }

            @Override
            public void onSuccess(String token, boolean isFullUserNewDevice) {
                // The token from SMS login is exchanged for a real session; the quality event then
                // reports the seconds since the code was sent.
                smsLoginByAuth(token, isFullUserNewDevice);
                PBLoginStatistics.sendSmsQuality("sms_get", getSendInterval() + "");
                clearAuthCode();
            }
        });

    }

    public void clearAuthCode() {
        if (mAuthCodeEt != null) {
            mAuthCodeEt.setText("");
        }
    }

    private void clearPhoneNum() {
        if (mEtPhone != null) {
            mEtPhone.setText("");
            phoneNumber = "";
        }
    }

    private void requestPhoneNumFocus() {
        if (mEtPhone != null) {
            mEtPhone.requestFocus();
        }
    }

    private void showAuthCodeErrorMsg(String errorMsg) {
        PToast.toast(mActivity, errorMsg);
    }

    private void smsLoginByAuth(String token, final boolean isNewUser) {
        // On every path the loading bar is dismissed and the handler gets message 2, unless the
        // fragment is already detached.
        PB.loginByAuthReal(token, true, "psms", isNewUser, new RequestCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) return;
                mActivity.dismissLoadingBar();
                mHandler.sendEmptyMessage(2);
                showAuthCodeErrorMsg(msg);
            }

            @Override
            public void onSuccess() {
                // The pingback, the last-login way and the uid-keyed phone and area-code records
                // are saved before the isAdded check, so they are kept even if the fragment is
                // gone.
                onShowSuccessLogin();
                PBUserBehavior.setLastLoginWay("LoginBySMSUI");
                String uid = PB.user().getLoginResponse().getUserId();
                PBSpUtil.savePhoneAndEmailByUid(uid);
                PBSpUtil.saveCurrentAreaCode(uid, areaCode);

                if (!isAdded()) return;
                mHandler.sendEmptyMessage(2);

                PBUIHelper.hideSoftkeyboard(mActivity);
                mActivity.dismissLoadingBar();
                PToast.toast(mActivity, isNewUser ? R.string.psdk_phone_my_account_reg_success : R.string.psdk_login_success);

                // The new-user dialog appears only in portrait, for a new user, when not degraded,
                // when self-intro is enabled and when no edit-page jump is pending; all other
                // cases finish the login flow.
                if (!mActivity.isLandscapeMode() && isNewUser && !mActivity.isDegrade() &&
                        PassportLoginUI.get().showSelfIntroLite() && !PBLoginFlow.get().isJumpEditPage()) {
                    PassportLoginUI.get().showNewUserDialog(mActivity);
                } else {
                    doLogicAfterLoginSuccess();
                }

            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                mActivity.dismissLoadingBar();
                mHandler.sendEmptyMessage(2);
                showAuthCodeErrorMsg(getString(R.string.psdk_net_err));
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected Fragment getFragment() {
        return this;
    }

    @Override
    protected int getPageAction() {
        return 4;
    }

    @Override
    public String getRpage() {
        return "pssdkhf-ph";
    }

    @Override
    public void showLoading() {
        mActivity.showLoginLoadingBar(null);
    }

    @Override
    public void dismissLoading() {
        mActivity.dismissLoadingBar();
    }

    @Override
    protected void onBackKeyEvent() {
        PBLoginStatistics.sendLoginCancelPingbackNew("onBackKeyEvent" + getRpage());
        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7000 is the request started by the merge page from checkPhoneAndSendSms; other results,
        // such as the region chooser's 0, go to the superclass.
        if(requestCode == 7000){
            PsdkSportMergeHelper.parseTokenAndMergeLogin(mActivity, resultCode, data);
            return;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isFromNewLiteSms() {
        return true;
    }

    @Override
    public void countDown(int count) {
        // Called by the handler on each tick; the submit button stays disabled and shows the
        // remaining seconds.
        if (!isAdded()) return;
        tvSubmit.setEnabled(false);
        if (PBUIHelper.isSmsLoginNew()) {
            setSubmitColor(0);
        }
        tvSubmit.setText(getString(R.string.psdk_send_count_authcode, count));
    }

    @Override
    public void reCount() {
        if (!isAdded()) return;
        if (isPhoneLengthValid()) {
            tvSubmit.setEnabled(true);
        }
        if (PBUIHelper.isSmsLoginNew()) {
            if (isPhoneLengthValid() && checkBox.isChecked()) {
                setSubmitColor(2);
            } else {
                setSubmitColor(1);
            }
        }
        tvSubmit.setText(getString(R.string.psdk_bind_phone_number_get_msg_text));
    }

    public void onClickPwdLogin() {
        PBPingback.clickL("pssdkhf-ph-ps", "Passport", getRpage());
    }

    public void onClickMobileLogin() {
        PBPingback.clickL("pssdkhf-ph-oc", "Passport", getRpage());
    }

    public void onClickFingerLogin() {
        PBPingback.clickL("pssdkhf-ph-f", "Passport", getRpage());
    }

    public void onShowSuccessLogin() {
        PBPingback.showL("pssdkhf-phscs");
    }

    /**
     * Mirrors PBLoginFlow's stored protocol choice, so it stays the same across screens that share
     * the flow.
     */
    public void initCheckBox() {
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(PBLoginFlow.get().isSelectProtocol());
    }

    @Override
    public PCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public void onClickTopFinishBtn() {
        PBPingback.click("pssdkhf_close", "pssdkhf_close", getRpage());
    }

    /**
     * Returns true to consume the IME action: a short phone number, an empty code or a code of the
     * wrong length shows a toast instead of logging in.
     */
    private boolean clickKeyActionDone() {
        if (mEtPhone != null) {
            if (!isPhoneLengthValid()) {
                PToast.toast(mActivity, R.string.psdk_lite_input_phone);
                return true;
            }
        }

        if (mAuthCodeEt != null) {
            if (mAuthCodeEt.length() == 0) {
                PToast.toast(mActivity, R.string.psdk_enter_areacode);
                return true;
            } else if (mAuthCodeEt.length() != SMS_CODE_LENGTH) {
                PToast.toast(mActivity, R.string.psdk_areacode_wrong);
                return true;
            }
        }
        // Falls back to false when the login button is disabled, so the IME handles the action
        // itself.
        if (tvLoginSms != null && tvLoginSms.isEnabled()) {
            tvLoginSms.callOnClick();
            return true;
        }
        return false;
    }

    private void setRegionDrawable(TextView tvRegion) {
        if (tvRegion == null) {
            return;
        }
        Drawable regionDrawable;
        if (PBUtils.isUiDark()) {
            regionDrawable = mActivity.getResources().getDrawable(R.drawable.psdk_lite_icon_area_entrance_dark);
        } else {
            regionDrawable = mActivity.getResources().getDrawable(R.drawable.psdk_lite_icon_area_entrance);
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size first.
        regionDrawable.setBounds(0, 0, regionDrawable.getMinimumWidth(), regionDrawable.getMinimumHeight());
        tvRegion.setCompoundDrawables(null, null, regionDrawable, null);
    }

    @Override
    public PLL getProtocolLayout() {
        return protocolLayout;
    }

    /**
     * An encrypted number is shown formatted, with an empty prefix, and is locked until the clear
     * button is used; the cursor is then placed at the end.
     */
    protected void initPhone(EditText editText) {
        String phoneNum = PBLoginFlow.get().getUserEnterNumber();
        if (PBUtils.isEmpty(phoneNum)) {
            return;
        }
        if (PBLoginFlow.get().isPhoneEncrypt()) {
            editText.setText(PBUIHelper.getFormatNumber("", phoneNum));
            editText.setEnabled(false);
        } else {
            editText.setText(phoneNum);
        }

        editText.setSelection(editText.getText().length());
    }

    /**
     * Setting all six characters at once meets the watcher's paste condition, so the new layout
     * logs in automatically.
     */
    public void onPasteSms(String smsCode) {
        mAuthCodeEt.setText(smsCode);
    }

    /**
     * Turns the protocol row green once the phone length is valid, choosing dark or light images
     * to match the UI theme; it does nothing without the new layout.
     */
    private void setProtocolBg() {
        if (newProtocolLayoutLL == null) {
            return;
        }
        if (PBUtils.isUiDark()) {
            newProtocolLayoutLL.setBackgroundResource(isPhoneLengthValid() ? R.drawable.lite_sms_login_protocol_green_dark
                    : R.drawable.lite_sms_login_protocol_gray_dark);
        } else {
            newProtocolLayoutLL.setBackgroundResource(isPhoneLengthValid() ? R.drawable.lite_sms_login_protocol_green_light
                    : R.drawable.lite_sms_login_protocol_gray_light);
        }
    }
}
