/*
 * Builds the client half of the handshake. Two random strings of 64 and 128 characters are drawn;
 * the longer one is RSA-encrypted with the caller's Base64 public key and hex-encoded.
 * generateSecure joins it with the shorter one and a SHA-256 over the fields into one
 * pipe-separated string, or returns null if the RSA step failed.
 */
package com.velreren.vr.whitebox.core;

import com.velreren.vr.whitebox.common.Config;
import com.velreren.vr.whitebox.utils.Base64Util;
import com.velreren.vr.whitebox.utils.EncoderUtil;
import com.velreren.vr.whitebox.utils.Hex;
import com.velreren.vr.whitebox.utils.RSAUtil;
import com.velreren.vr.whitebox.utils.RandomUtil;

public class Secure {

    public static String generateCr() {
        return RandomUtil.nextRandom(64);
    }

    public static String generateCpr() {
        return RandomUtil.nextRandom(128);
    }

    public static String rsaPkCpr(String clientPriRandom, String publicKey) {
        try {
            // The 128 random characters are ASCII, so 128 bytes; with KEY1024 RSAUtil splits them
            // into blocks of 117 and 11, producing 256 bytes of ciphertext.
            byte[] encryptData = RSAUtil.encryptByPublicKey(clientPriRandom.getBytes(), Base64Util.decode(publicKey), RSAUtil.KEY1024);
            return Hex.encodeHexString(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String generateSecure(String clientRandom, String clientPriRandom, String publicKey) {
        String rsaPkCpr = rsaPkCpr(clientPriRandom, publicKey);
        if (rsaPkCpr == null) {
            return null;
        }
        // Eight fields: platform, version, clientRandom, rsaPkCpr, a SHA-256 of those four
        // concatenated without separators, then the three type codes.
        return Config.PLATFORM + "|" + Config.WHITE_BOX_VERSION + "|" + clientRandom + "|" + rsaPkCpr + "|"
                + EncoderUtil.sha256(Config.PLATFORM + Config.WHITE_BOX_VERSION + clientRandom + rsaPkCpr) + "|" + Config.SIGN_TYPE + "|" + Config.RSA_TYPE + "|" + Config.AES_TYPE;
    }

}
