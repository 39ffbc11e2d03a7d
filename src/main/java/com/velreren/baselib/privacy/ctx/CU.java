package com.velreren.baselib.privacy.ctx;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the privacy context: AES/CBC/PKCS5Padding under the app's own key (iT) and
 * initial vector (fZ), the cipher text written as Base64 without line breaks. eC and dT answer ""
 * where they cannot work, e.g. for a text that is no such cipher text.
 */
class CU {

    private static final byte[] KEY = hex("94c16c76d257bf03bf5e44590a72e936");
    private static final byte[] IV = hex("d39449778def1a5b4bfff1e601fc7b35");

    static SecretKeySpec iT() {
        return new SecretKeySpec(KEY, "AES");
    }

    static IvParameterSpec fZ() {
        return new IvParameterSpec(IV);
    }

    /** Encrypts the UTF-8 bytes of plain. */
    static String eC(String plain, SecretKeySpec key, IvParameterSpec iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts what eC wrote. */
    static String dT(String encrypted, SecretKeySpec key, IvParameterSpec iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
