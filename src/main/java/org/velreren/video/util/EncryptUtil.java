package org.velreren.video.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptUtil {

    /** The UTF-8 text of a Base64 string; an invalid string throws IllegalArgumentException. */
    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
