package org.velreren.video.util.oaid;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.video.security.MD5Util;
import org.velreren.video.util.EncryptUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * The certificate that entitles this app to read the OAID. The current one is the one saved last
 * (Base64); loadCertContent makes the saved one current.
 */
public class OaidCertManager {
    private static final String CERT_URL = "https://oaid-cert.example/oaid/cert?pkg=";

    private static volatile String sCert = "";

    public static String buildUrl(Context context) {
        return context == null ? "" : CERT_URL + context.getPackageName();
    }

    public static void loadCertContent(Context context) {
        String content = PrefUtil.getCertContent(context);
        try {
            sCert = TextUtils.isEmpty(content) ? "" : EncryptUtil.decodeBase64(content);
        } catch (IllegalArgumentException e) {
            sCert = "";
        }
    }

    /** MD5 of the current certificate; "" without one. */
    public static String getCertMd5(Context context) {
        return TextUtils.isEmpty(sCert) ? "" : MD5Util.toMd5(sCert);
    }
}
