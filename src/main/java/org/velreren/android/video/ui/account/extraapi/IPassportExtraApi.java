package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.login.ScannerParser;

import org.json.JSONObject;

/**
 * Requests of the passport pages: scanning another device's login QR code and binding a TV token.
 */
public interface IPassportExtraApi {

    /** This logged-in phone scanned the QR token; the answer names the terminal showing it. */
    @Url("https://passport.example/apis/qrcode/token_login.action")
    @Method(1)
    HttpRequest<ScannerParser.ScannedTerminal> qrTokenLogin(@Param("token") String token, @Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/qrcode/ott_token_bind.action")
    @Method(1)
    HttpRequest<JSONObject> ottTokenBind(@Param("token") String token, @Param("authcookie") String authcookie);
}
