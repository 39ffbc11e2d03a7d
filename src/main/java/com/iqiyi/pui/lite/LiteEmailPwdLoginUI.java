/*
 * Email-and-password variant of the lite password login page. It reuses the AbsLiteSuperPwdLoginUI
 * flow and changes only the account field, the other-login row and the pingback identifiers.
 */
package com.iqiyi.pui.lite;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * lite邮箱密码登录界面
 */
@Deprecated
public class LiteEmailPwdLoginUI extends AbsLiteSuperPwdLoginUI {

    public static final String TAG = "LiteEmailPwdLoginUI";

    public static void show(LiteAccountActivity activity) {
        LiteEmailPwdLoginUI ui = new LiteEmailPwdLoginUI();
        ui.show(activity, TAG);
    }

    @Override
    protected void initEditPhone(EditText editPhone) {
        editPhone.setHint(mActivity.getString(R.string.psdk_phone_my_account_email_hint2));
        // Combining the text class with the email variation asks the keyboard for email-style
        // input.
        editPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public String getLoginClickRseat() {
        return "pssdkhf-pselg";
    }

    @Override
    protected void initLiteOwvWay() {
        // The area-name label is hidden because the account entered here is an email, not a phone
        // number.
        mAreaNameTv.setVisibility(View.GONE);
        mLiteOwvView.setInitDatas(this, mPresenter, 3,this.getRpage());
    }

    @Override
    public String getClickMobileLoginRseat() {
        return "pssdkhf-pse-oc";
    }

    @Override
    public String getClickSmsLoginRseat() {
        return "pssdkhf-pse-ph";
    }

    @Override
    public String getClickFingerLoginRseat() {
        return "pssdkhf-pse-f";
    }

    @Override
    public String getPwdSuccessLoginRpage() {
        return "pssdkhf-psescs";
    }

    @Override
    public String getRpage() {
        // Base rpage for this page; the rseat strings above share its prefix.
        return "pssdkhf-pse";
    }
}
