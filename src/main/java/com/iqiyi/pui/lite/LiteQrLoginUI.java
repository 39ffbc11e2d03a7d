/*
 * Lite page for QR login. Creating the view requests a QR token and shows it; once the token
 * arrives, poll() starts asking after two seconds whether the token has logged in. A failure or
 * network error schedules the next check. A success exchanges the returned auth cookie for a
 * login. Pending checks live only in the main-thread handler, which onDestroyView clears, so
 * leaving the page stops the polling.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.register.INetReqCallback;
import com.iqiyi.passportsdk.utils.PToast;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBPingback;

import org.velreren.android.video.ui.account.R;

import psdk.v.PCheckBox;
import psdk.v.PLL;

/**
 * The lite QR login: a logged-in phone scans the code (shown here as the token, in the passport's
 * QR form) and confirms; this page asks every two seconds until the code logs in.
 */
public class LiteQrLoginUI extends PBLiteBaseFragment {
    public static final String TAG = "LiteQrLoginUI";
    /**
     * Bound to the main looper, so each delayed check starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PCheckBox checkBox;
    private PLL protocolLayout;
    private TextView tokenTv;
    /**
     * Set only when the token request succeeds, and poll starts only after that, so checks never
     * run before a token is stored.
     */
    private String token;

    public static void show(org.velreren.android.video.ui.account.lite.LiteAccountActivity activity) {
        new LiteQrLoginUI().show(activity, TAG);
    }

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.psdk_lite_login_qr, null);
        checkBox = view.findViewById(R.id.psdk_cb_protocol_info);
        protocolLayout = view.findViewById(R.id.psdk_select_protocol_layout_pll);
        tokenTv = view.findViewById(R.id.tv_relogin_name);
        // If the token request fails, no polling starts and the page shows only the toast.
        PassportApi.genQrloginToken("", "", PB.getter().getAgentType(), new INetReqCallback<String>() {
            @Override
            public void onSuccess(String qrToken) {
                token = qrToken;
                tokenTv.setText(qrToken);
                poll();
            }

            @Override
            public void onFailed(String code, String msg) {
                PToast.toast(mActivity, msg);
            }

            @Override
            public void onNetworkError(Throwable e) {
                PToast.toast(mActivity, R.string.psdk_net_err);
            }
        });
        PBPingback.showL("pssdkhf-qr");
        return createContentView(view);
    }

    private void poll() {
        // Each round schedules exactly one check, and the next round is scheduled only from that
        // check's failure callbacks. So one chain runs at a time, for example checks at about 2, 4
        // and 6 seconds plus request time while the answer stays no.
        handler.postDelayed(() -> PassportApi.isQrTokenLogin(token, new INetReqCallback<String>() {
            @Override
            public void onSuccess(String authcookie) {
                // A success ends the chain: no further poll is scheduled, whether the cookie login
                // then succeeds or fails.
                if (isAdded()) {
                    PB.loginByAuth(authcookie, new com.iqiyi.passportsdk.register.RequestCallback() {
                        @Override
                        public void onSuccess() {
                            doLogicAfterLoginSuccess();
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            PToast.toast(mActivity, msg);
                        }

                        @Override
                        public void onNetworkError() {
                            PToast.toast(mActivity, R.string.psdk_net_err);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                // A not-yet answer or an error keeps polling, and isAdded stops the chain once the
                // fragment is removed.
                if (isAdded()) {
                    poll();
                }
            }

            @Override
            public void onNetworkError(Throwable e) {
                if (isAdded()) {
                    poll();
                }
            }
        }), 2000);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending delayed check; a request already sent can still answer, and its isAdded
        // checks then stop any further polls.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public PCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public PLL getProtocolLayout() {
        return protocolLayout;
    }
}
