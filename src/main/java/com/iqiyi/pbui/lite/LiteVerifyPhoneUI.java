package com.iqiyi.pbui.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;

/**
 * A lite page that asks for a phone number (with its area code) and sends an SMS code to it.
 */
public abstract class LiteVerifyPhoneUI extends PBLiteBaseFragment {
    public static final String KEY_AREA_CODE = "KEY_AREA_CODE";
    public static final String KEY_AREA_NAME = "KEY_AREA_NAME";
    protected EditText mEtPhone;
    protected TextView tvSubmit;
    protected TextView tvLoginSms;
    protected TextView tvRegion;
    protected String areaCode;
    protected String mAreaName;
    protected String phoneNumber;

    /** "Get code". */
    protected final View.OnClickListener btClickListener = v -> onClickSubmitBtn();

    protected abstract View getContentView();

    protected abstract void onClickSubmitBtn();

    protected abstract Fragment getFragment();

    /** The area the number is in; mainland China (86) until the user picks another. */
    public void initData() {
        if (PBUtils.isEmpty(areaCode)) {
            areaCode = "86";
        }
        tvRegion.setText(PBUtils.isEmpty(mAreaName) ? "+" + areaCode : mAreaName + " +" + areaCode);
    }

    /** The number typed, or the one given (encrypted) while the field shows it masked. */
    protected String getPhoneNum() {
        String text = mEtPhone == null ? "" : String.valueOf(mEtPhone.getText());
        if (PBLoginFlow.get().isPhoneEncrypt() && text.contains("*")) {
            return PBLoginFlow.get().getUserEnterNumber();
        }
        return PBUtils.getDesenPhone(text);
    }

    protected boolean isPhoneLengthValid() {
        return PBUtils.isPhoneLengthValid(areaCode, getPhoneNum());
    }

    /** 0 counting down (off), 1 not ready, 2 ready; it can be pressed in 1 and 2 with a valid number. */
    protected void setSubmitColor(int state) {
        tvSubmit.setEnabled(state != 0 && isPhoneLengthValid());
        tvSubmit.setTextColor(state == 2 ? Color.parseColor("#4963FF") : Color.GRAY);
    }

    /** The kind of SMS code: to log in, or to register a new phone. */
    protected int getRequestType() {
        return 1;
    }

    protected boolean isFromNewLiteSms() {
        return false;
    }

    /** The code was sent: the page may start its countdown. */
    protected void requestNewFocus() {
    }

    /** Sends the SMS code to the number (the loading bar is up and goes down here). */
    protected void getVerifyCodeNew(boolean isVoice, boolean isResend) {
        MdeviceApiNew.getSmsCode(getRequestType(), phoneNumber, areaCode, "", new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                if ("A00000".equals(json.optString("code"))) {
                    PToast.toast(mActivity, R.string.psdk_code_sent);
                    requestNewFocus();
                } else {
                    PToast.toast(mActivity, json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    dismissLoading();
                    PToast.toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /** The area picked in AreaCodeListActivity (request 0). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            areaCode = data.getStringExtra(KEY_AREA_CODE);
            mAreaName = data.getStringExtra(KEY_AREA_NAME);
            initData();
        }
    }

    @Override
    public String getRpage() {
        return "";
    }
}
