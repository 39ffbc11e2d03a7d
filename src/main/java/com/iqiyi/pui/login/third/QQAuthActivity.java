/*
 * Bridges the QQ SDK login to a waiting callback. onCreate starts the login, and onActivityResult
 * hands the SDK's result back to Tencent, which calls onComplete, onError or onCancel. Each of
 * these ends in deliver, which passes the values to the holder's callback and finishes the
 * activity.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.vr.passport.QiyiVRSdkLogin;
import com.iqiyi.vr.passport.sdklogin.QiyiVRCallback;
import com.iqiyi.vr.passport.sdklogin.QiyiVRCallbackHolder;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * Signs the user in with QQ and hands QQ's answer (uid, access_token, expires_in in seconds) to
 * the waiting callback of QiyiVRCallbackHolder; null when the sign-in failed or was cancelled.
 */
public class QQAuthActivity extends Activity implements Tencent.Listener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not start a second login while the
        // first is in progress.
        if (savedInstanceState == null) {
            Tencent.createInstance(QiyiVRSdkLogin.QQ_APPID).login(this, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(JSONObject answer) {
        Bundle values = new Bundle();
        // QQ's openid is renamed to uid; optString yields an empty string for a missing key, so
        // absent fields arrive as empty strings, not null.
        values.putString("uid", answer.optString("openid"));
        values.putString("access_token", answer.optString("access_token"));
        values.putString("expires_in", answer.optString("expires_in"));
        deliver(values);
    }

    @Override
    public void onError(String reason) {
        deliver(null);
    }

    @Override
    public void onCancel() {
        deliver(null);
    }

    private void deliver(Bundle values) {
        // The callback is read at delivery time; when none is set the result is dropped, but the
        // activity still finishes.
        QiyiVRCallback callback = QiyiVRCallbackHolder.get().callback;
        if (callback != null) {
            callback.callback(values);
        }
        finish();
    }
}
