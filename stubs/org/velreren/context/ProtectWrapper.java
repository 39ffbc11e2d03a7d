/*
 * Stand-in for the app's native request signer (a .so that can't be had here). It gives what
 * PlatformUtil.getSecurityHeaderInfo reads, "t=<time>&sign=<signature>", computed in Java: t is
 * the current Unix time in seconds, sign the MD5 (hex) of t, the signing input and the package.
 */
package org.velreren.context;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ProtectWrapper {

    /**
     * type: 2 for the speaker build, 0 for the others.
     */
    public static String getContent(Context context, int type, String channelKey, String clientVersion) {
        return sign(context, type + "|" + channelKey + "|" + clientVersion);
    }

    /**
     * A third-party partner's form, signed with its two security codes.
     */
    public static String getContent2(Context context, String secCode1, String secCode2, String channelKey,
                                     String clientVersion) {
        return sign(context, secCode1 + "|" + secCode2 + "|" + channelKey + "|" + clientVersion);
    }

    private static String sign(Context context, String input) {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((t + "|" + input + "|" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b));
            }
            return "t=" + t + "&sign=" + sign;
        } catch (Exception e) {
            return "";
        }
    }
}
