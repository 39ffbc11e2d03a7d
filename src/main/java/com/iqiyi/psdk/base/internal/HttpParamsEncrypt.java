/*
 * Adds a qd_sc signature to outgoing requests. GET requests sign the raw text after '?'. POST
 * requests sign their entries joined in key order as name=value| pairs. Any earlier qd_sc entry is
 * left out of the signed text.
 */
package com.iqiyi.psdk.base.internal;

import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request protection: contact details are AES-encrypted, and every request is signed last with
 * "qd_sc", the MD5 of its parameters (sorted by name for POST) and the SDK's secret.
 */
public class HttpParamsEncrypt {
    private static final String SIGN_KEY = "qd_sc";
    private static final String SECRET = "psdk.base.sign";

    private HttpParamsEncrypt() {
    }

    public static String encrypt(String text) {
        return EntryptByAES.encrypt(text);
    }

    public static String appendEncrypParamsForGet(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        // With no '?', the whole url is signed; a null url signs "", so "a/b?x=1&y=2" signs
        // "x=1&y=2".
        String query = q < 0 ? (url == null ? "" : url) : url.substring(q + 1);
        return PBUtils.appendUrlParam(url, SIGN_KEY + "=" + sign(query));
    }

    public static void appendEncrypParamsForPost(Map<String, String> params) {
        // Sorts a copy, so the caller's map order does not matter, but the signature is written
        // into the caller's map.
        params.put(SIGN_KEY, sign(join(new TreeMap<>(params))));
    }

    public static void appendEncrypParamsForPostQdsc(TreeMap<String, String> params) {
        // Already sorted by key, so no copy is made.
        params.put(SIGN_KEY, sign(join(params)));
    }

    private static String join(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Skipping an existing qd_sc means signing again gives the same value; {b=2, a=1}
            // joins to "a=1|b=2|" with a trailing bar.
            if (!SIGN_KEY.equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('|');
            }
        }
        return sb.toString();
    }

    private static String sign(String text) {
        // The secret goes after the joined text, not before it.
        return DataEncryptor.md5((text + SECRET).getBytes(StandardCharsets.UTF_8));
    }
}
