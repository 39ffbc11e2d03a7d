/*
 * Shows and starts WeChat and QQ sign-in from a login page. Before a login, both paths hand
 * ThirdPartyLogin the pending verification token when setFromConLoginVerify(true) was called. A QQ
 * answer goes through doQQLogin's callback into ThirdPartyLogin.login with a Result, which drives
 * the page's loading bar and handles the outcome. release clears the activity that the callback
 * checks.
 */
package psdk.v;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;
import com.iqiyi.pui.login.OtherWayViewUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * The "other ways" of a login page: WeChat and QQ. WeChat answers the app's WXEntryActivity;
 * QQ answers here, and its token logs in.
 */
public class OWV extends LinearLayout {
    /**
     * This flag is read when a login starts, so it must be set before doWeixinLogin or doQQLogin.
     */
    private boolean fromConLoginVerify;
    /**
     * Set by doQQLogin and cleared by release. The QQ callback checks it, so an answer that
     * arrives after release does nothing.
     */
    private Activity activity;

    public OWV(Context context) {
        super(context);
    }

    public OWV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean showWechat() {
        // Returns false when the view's context is not an Activity, because the check needs one.
        return getContext() instanceof Activity && OtherWayViewUtil.showWeixin((Activity) getContext(), false);
    }

    public boolean showQQ() {
        return getContext() instanceof Activity && OtherWayViewUtil.showQQLite((Activity) getContext());
    }

    /** The login verifies this device for a pending second verification. */
    public void setFromConLoginVerify(boolean fromConLoginVerify) {
        this.fromConLoginVerify = fromConLoginVerify;
    }

    private void passVerifyToken() {
        PsdkLoginSecVerifyManager.VerifyBean bean = PsdkLoginSecVerifyManager.INSTANCE.getVerifyBean();
        // The token is passed only for a pending-verification login whose bean exists; otherwise
        // "" is passed.
        ThirdPartyLogin.setVerifyToken(fromConLoginVerify && bean != null ? bean.token : "");
    }

    /** Asks WeChat to sign the user in (its answer reaches WXEntryActivity). */
    public void doWeixinLogin(Activity activity, boolean isReLogin) {
        String appId = PB.client().sdkLogin().getWeixinAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        // Without WeChat installed the request could not be delivered, so the user sees the
        // failure toast and no token is passed.
        if (!api.isWXAppInstalled()) {
            PToast.toast(activity, R.string.psdk_login_failure);
            return;
        }
        passVerifyToken();
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "psdk_login";
        api.sendReq(req);
    }

    public void doQQLogin(Activity activity) {
        this.activity = activity;
        PB.client().sdkLogin().doQQSDKLogin(activity, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                // A null bundle or a released page drops the answer. Otherwise the token is passed
                // just before the token login starts.
                if (values != null && OWV.this.activity != null) {
                    passVerifyToken();
                    ThirdPartyLogin.login(4, values.getString("uid"), values.getString("access_token"),
                            values.getString("expires_in"), new Result(OWV.this.activity));
                }
            }

            // A failed QQ sign-in is ignored, which leaves the page as it was.
            @Override
            public void onFailed(Object error) {
            }
        });
    }

    /** The page is gone: a late QQ answer is dropped. */
    public void release() {
        activity = null;
    }

    /** A login from a page: done, failed (told), or a second verification. */
    public static class Result implements ThirdpartyLoginCallback {
        private final Activity activity;

        public Result(Activity activity) {
            this.activity = activity;
        }

        /**
         * Only a PBActivity has a loading bar, so other activities have nothing to hide.
         */
        private void end() {
            if (activity instanceof PBActivity) {
                ((PBActivity) activity).dismissLoadingBar();
            }
        }

        @Override
        public void beforeLogin() {
            if (activity instanceof PBActivity) {
                ((PBActivity) activity).showLoginLoadingBar(null);
            }
        }

        @Override
        public void onSuccess() {
            PToast.toast(activity, R.string.psdk_login_success);
            // A PBActivity runs its own after-login logic, while any other activity is simply
            // closed.
            if (activity instanceof PBActivity) {
                ((PBActivity) activity).doLogicAfterLoginSuccess();
            } else {
                activity.finish();
            }
        }

        @Override
        public void onFailed(String code, String msg) {
            end();
            // An empty message falls back to the generic failure text.
            PToast.toast(activity, PsdkUtils.isEmpty(msg) ? activity.getString(R.string.psdk_login_failure) : msg);
        }

        /**
         * The new-device, protection and phone-verification outcomes are not handled on this page,
         * so each ends as a generic failure with no code.
         */
        @Override
        public void onNewDevice() {
            onFailed("", null);
        }

        @Override
        public void onNewDeviceH5() {
            onFailed("", null);
        }

        @Override
        public void onProtect(String wToken) {
            onFailed("", null);
        }

        @Override
        public void onMustVerifyPhone() {
            onFailed("", null);
        }

        @Override
        public void onRemoteSwitchOff(String code, String msg) {
            onFailed(code, msg);
        }

        @Override
        public void onShowRegisterDialog(String code, String msg) {
            onFailed(code, msg);
        }

        @Override
        public void onLoginSecondVerify(String code, String msg) {
            end();
            // A second-verification code goes to PsdkLoginSecondVerify on a PBActivity. If the
            // activity is not one, or the handler declines the code, the login ends as an ordinary
            // failure.
            if (!(activity instanceof PBActivity)
                    || !new PsdkLoginSecondVerify((PBActivity) activity).handleSecondLoginCode(code, msg)) {
                onFailed(code, msg);
            }
        }
    }
}
