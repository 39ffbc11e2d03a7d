/*
 * Receives WeChat's callbacks through the SDK's IWXAPI, created with the app id the passport
 * client supplies. Intents arrive in onCreate or onNewIntent, and handleIntent dispatches them to
 * onReq or onResp. Each path ends with finish except a successful sign-in, which leaves the
 * activity open until the login call reports back.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.psdk.base.PB;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.v.OWV;

/**
 * Where WeChat answers the app: a sign-in's code logs the user in with the passport server; the
 * answers of shares and mini programs go to the host's hooks. It closes when it is done.
 */
public class WXEntryActivity extends PBActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PB.client().sdkLogin().getWeixinAppid(), false);
        // handleIntent returns false for an intent it can't handle and then dispatches nothing, so
        // the screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req) {
            // Only the extra string of a message opened from WeChat is passed on; any other
            // request just closes the activity.
            PB.client().handleWeixinShareReq(this, ((ShowMessageFromWX.Req) req).message.messageExt);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Exchanges the sign-in code for a login. On success the same 29 is stored as the
                // login type and as the last login way.
                ThirdPartyLogin.login(29, "", ((SendAuth.Resp) resp).code, "", new OWV.Result(this) {
                    @Override
                    public void onSuccess() {
                        PassportUtil.setLoginType(29);
                        UserBehavior.setLastLoginWay("29");
                        super.onSuccess();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        super.onFailed(code, msg);
                        finish();
                    }
                });
                // Skips the finish below, so the activity stays open while the login runs; on
                // failure the callback finishes it after super.onFailed.
                return;
            }
            // Reached when the sign-in response carries any error code other than ERR_OK.
            PToast.toast(this, getString(R.string.psdk_sns_login_fail, getString(R.string.psdk_sns_title_weixin)));
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            Bundle bundle = new Bundle();
            // The whole response is copied into a bundle for the host.
            resp.toBundle(bundle);
            PB.client().handleLaunchWxMiniAppResp(bundle);
        } else {
            // Every other response type is treated as a share result and passes on only its error
            // code.
            PB.client().handleWeixinShareResp(resp.errCode);
        }
        finish();
    }
}
