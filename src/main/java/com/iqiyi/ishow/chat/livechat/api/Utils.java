package com.iqiyi.ishow.chat.livechat.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

final class Utils {

    private Utils() {
    }

    /**
     * MD5 (lower-case hex) of the parameters as "k=v" joined by '&', in the map's order, followed
     * by the app key. The long sign is all 32 digits, the short one the middle 16.
     */
    static String sign(Map<String, String> sortedParams, String appKey, boolean longToken) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : sortedParams.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        text.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return longToken ? hex.toString() : hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
