/*
 * Hosts the passport's third-party sign-in page and finishes the login from its redirect. login
 * installs a WebViewClient that catches any navigation to CALLBACK_URL and then loads LOGIN_URL.
 * onCallback reads the redirect's query and either reports a failure or second verification, or
 * logs in with the auth cookie through PB.loginByAuth. setThirdpartyLoginCallback must be called
 * before the page can redirect, because onCallback uses the stored callback.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;

/**
 * A third-party login on the passport's web page: the page sends the user to the other account's
 * sign-in and back to the callback address with this app's auth cookie (or the failure's code and
 * message), which then logs in.
 */
public class ThirdPartyWebView extends WebView {
    private static final String LOGIN_URL = "https://passport.example/apis/thirdparty/oauth.action";
    private static final String CALLBACK_URL = "https://passport.example/apis/thirdparty/callback.action";
    /**
     * Set through setThirdpartyLoginCallback; every outcome of onCallback goes to it.
     */
    private ThirdpartyLoginCallback callback;

    public ThirdPartyWebView(Context context) {
        super(context);
    }

    public ThirdPartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback callback) {
        this.callback = callback;
    }

    public void login(int loginType, boolean isScan) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other addresses load in the view as usual. The callback address is consumed and
                // never loaded.
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                onCallback(Uri.parse(url));
                return true;
            }
        });
        getSettings().setJavaScriptEnabled(true);
        // The callback address is percent-encoded so that its own characters don't split the outer
        // query. For example, type 29 with isScan false gives
        // ?type=29&is_scan=0&agenttype=...&callback=<encoded>.
        loadUrl(LOGIN_URL + "?type=" + loginType + "&is_scan=" + (isScan ? 1 : 0) + "&agenttype="
                + PB.getter().getAgentType() + "&callback=" + Uri.encode(CALLBACK_URL));
    }

    private void onCallback(Uri uri) {
        String cookie = uri.getQueryParameter("authcookie");
        // A missing or empty authcookie means the page is reporting a failure. P00950 and P00951
        // are the second-verification codes; any other code, including a missing one (null), is a
        // plain failure.
        if (PBUtils.isEmpty(cookie)) {
            String code = uri.getQueryParameter("code");
            if ("P00950".equals(code) || "P00951".equals(code)) {
                callback.onLoginSecondVerify(code, uri.getQueryParameter("msg"));
            } else {
                callback.onFailed(code, uri.getQueryParameter("msg"));
            }
            return;
        }
        // The loading is started only once there is a cookie to log in with; the failure branches
        // above never call beforeLogin.
        callback.beforeLogin();
        PB.loginByAuth(cookie, new RequestCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onNetworkError() {
                // No answer is reported as a failure with an empty code and a null message, as
                // ThirdPartyLogin does.
                callback.onFailed("", null);
            }
        });
    }
}
