/*
 * Lets the logged-in user change the password. The page shows the formatted phone from the login
 * response. The send button requests an SMS code for that phone. Submit sends the auth cookie, the
 * typed code and the encrypted new password through the HTTP proxy. A success shows a toast and
 * closes the activity.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.pbui.util.PBUIHelper;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.pui.base.AccountBaseUIPage;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;

/**
 * The password change of the logged-in user: an SMS code sent to the account's phone, and the
 * new password.
 */
public class ModifyPwdPage extends AccountBaseUIPage {
    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_modify_pwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        includeView = view;
        // Without a login response the phone is empty, and the SMS request goes out with that
        // empty number.
        String phone = PB.user().getLoginResponse() == null ? "" : PB.user().getLoginResponse().phone;
        ((TextView) view.findViewById(R.id.tv_relogin_name)).setText(PBUIHelper.getFormatNumber(PB.user().getAreaCode(), phone));
        // The view with id et_areacode is the field read as the SMS code on submit.
        final EditText code = view.findViewById(R.id.et_areacode);
        final EditText pwd = view.findViewById(R.id.et_pwd);
        view.findViewById(R.id.tv_sms_login).setOnClickListener(v ->
                MdeviceApiNew.getSmsCode(5, phone, PB.user().getAreaCode(), "", new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PToast.toast(mActivity, "A00000".equals(json.optString("code"))
                                ? getString(R.string.psdk_code_sent) : json.optString("msg"));
                    }

                    @Override
                    public void onFailed(Object error) {
                        PToast.toast(mActivity, R.string.psdk_net_err);
                    }
                }));
        view.findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // Only the password is encrypted, and the code is sent untrimmed as typed; empty
            // inputs are not checked here, so the server's answer decides.
            HttpRequest<JSONObject> request = PL.getPassportApi().modifyPassword(PBUtil.getAuthcookie(),
                    String.valueOf(code.getText()), HttpParamsEncrypt.encrypt(String.valueOf(pwd.getText())));
            // The callback must be attached before the proxy runs the request, which happens at
            // the end of this click handler.
            request.callback(new JsonRequestCallback(new RequestCallback() {
                @Override
                public void onSuccess() {
                    PToast.toast(mActivity, R.string.psdk_modify_pwd_success);
                    mActivity.finish();
                }

                @Override
                public void onFailed(String failCode, String msg) {
                    PToast.toast(mActivity, msg);
                }

                @Override
                public void onNetworkError() {
                    PToast.toast(mActivity, R.string.psdk_net_err);
                }
            }));
            PL.getHttpProxy().request(request);
        });
    }

    @Override
    protected String getRpage() {
        // Page name returned in place of the base class's empty default.
        return "psprt_modifypwd";
    }
}
