// Stand-in for the QQ open SDK (not served by the registries here): QQ sign-in through the QQ app.
// The app is asked with an activity result; its answer (openid, access_token, expires_in) comes
// back as JSON. Without the QQ app installed the sign-in fails at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    /** What the sign-in answers. */
    public interface Listener {
        void onComplete(JSONObject answer);

        void onError(String reason);

        void onCancel();
    }

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId) {
        return new Tencent(appId);
    }

    public void login(Activity activity, Listener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError("QQ is not installed");
            return;
        }
        Intent intent = new Intent("com.tencent.qq.action.AUTH").setPackage(QQ_PACKAGE).putExtra("app_id", appId);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** The QQ app's answer: "response" holds the JSON; no data is a cancel. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Listener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (JSONException e) {
            listener.onError(e.getMessage());
        }
    }
}
