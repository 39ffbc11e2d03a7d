package com.iqiyi.passportsdk.interflow;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.json.JSONObject;

/**
 * Interflow requests to the passport server.
 */
public class QYInterflow {
    private QYInterflow() {
    }

    /** Asks the server whether the game package with this signature may log in here. */
    public static void verifyGameSign(String pkg, String sign, final RequestCallback callback) {
        HttpRequest<JSONObject> request = PL.getPassportApi().verifyGameSign(pkg, sign);
        request.callback(new JsonRequestCallback(callback));
        PL.getHttpProxy().request(request);
    }
}
