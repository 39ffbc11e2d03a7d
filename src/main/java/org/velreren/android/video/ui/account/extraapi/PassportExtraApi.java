/*
 * Builds the two passport requests through the IPassportExtraApi interface, adds the logged-in
 * user's auth cookie, attaches a parser or callback and sends each through the passport HTTP
 * proxy.
 */
package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.ScannerParser;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PBUtil;

import org.json.JSONObject;

/**
 * Sends the passport pages' requests of IPassportExtraApi for the logged-in user.
 */
public class PassportExtraApi {
    private PassportExtraApi() {
    }

    /** The callback gets the scanned terminal whatever its code; no answer gives onFailed. */
    public static void qrTokenLogin(String token, ICallback<ScannerParser.ScannedTerminal> callback) {
        HttpRequest<ScannerParser.ScannedTerminal> request =
                PL.getHttpApi(IPassportExtraApi.class).qrTokenLogin(token, PBUtil.getAuthcookie());
        // ScannerParser turns the answer into the scanned terminal that reaches the caller's
        // callback.
        request.parser(new ScannerParser()).callback(callback);
        PL.getHttpProxy().request(request);
    }

    public static void ott_token_bind(String token, RequestCallback callback) {
        HttpRequest<JSONObject> request = PL.getHttpApi(IPassportExtraApi.class).ottTokenBind(token, PBUtil.getAuthcookie());
        // JsonRequestCallback adapts the raw JSON answer to the caller's RequestCallback.
        request.callback(new JsonRequestCallback(callback));
        PL.getHttpProxy().request(request);
    }
}
