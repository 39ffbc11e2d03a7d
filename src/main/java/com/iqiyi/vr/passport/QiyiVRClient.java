/*
 * Host implementation of the passport SDK's client hooks: most hooks do nothing, the region
 * answers fix the app to mainland mode, and page requests open PWebViewActivity. The listener and
 * SDK-login objects are created once per client, and the same ones are returned on every call.
 */
package com.iqiyi.vr.passport;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.external.IClient;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.basecore.constant.ApplicationContext;

public class QiyiVRClient implements IClient {

    private final QiyiVRListener vrListener = new QiyiVRListener();
    private final QiyiVRSdkLogin vrSdkLogin = new QiyiVRSdkLogin();

    @Override
    public void pingback(final String json) {
    }

    @Override
    public void showBillboard(final Activity activity) {
    }

    @Override
    public void showTipsDialog(final Activity activity, final String tipsLabel, final int type) {
    }

    /**
     * Opens a fixed online customer service page with a title.
     */
    @Override
    public void startOnlineServiceActivity(final Activity activity) {
        jump2Webview("在线客服", "http://cserver.example/mobile/app.html", false);
    }

    @Override
    public IClient.IListener listener() {
        return vrListener;
    }

    @Override
    public ISdkLogin sdkLogin() {
        return vrSdkLogin;
    }

    /**
     * A null bundle, a missing or empty action, or an unknown action does nothing. "webview" opens
     * the url and title from the bundle; "transition" opens a fixed page with no title.
     */
    @Override
    public void clientAction(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String action = bundle.getString("action");
        if(TextUtils.isEmpty(action)){
            return;
        }

        switch (action){
            case "webview":
                jump2Webview(bundle.getString("title"), bundle.getString("url"), true);
                break;
            case "transition":
                String url = "http://m.example/m5/security/transition.html?isHideNav=1&f=VERIFYID";
                jump2Webview(null, url, false);
                break;
        }
    }

    @Override
    public boolean isMainlandIP() {
        return true;
    }

    @Override
    public boolean isTaiwanMode() {
        return false;
    }

    @Override
    public boolean isGlobalMode() {
        return false;
    }

    @Override
    public void handleWeixinShareReq(Activity activity, String openId) {
    }

    @Override
    public void handleWeixinShareResp(int errCode) {
    }

    /**
     * False reports the response as not handled.
     */
    @Override
    public boolean handleLaunchWxMiniAppResp(Bundle extraData) {
        return false;
    }


    private void jump2Webview(String title, String url, boolean hideNav) {
        // Starts from ApplicationContext.app, which PassportManager.initPassport sets, so passport
        // must be initialized first.
        PWebViewActivity.start(ApplicationContext.app, url,title);
    }

}
