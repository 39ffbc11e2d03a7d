/*
 * Turns text into Base64 cipher text and back, building a fresh cipher for each call. encryptData
 * and decryptData differ only in the mode they pass to cipher and in which side does the Base64
 * and UTF-8 step. Because the key and IV never change, the same plain text always gives the same
 * cipher text.
 */
package org.velreren.video.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the id-service protocol: AES-128/CBC/PKCS5 with the key and IV that the
 * service shares, Base64 (no line breaks) around the cipher text.
 */
public class AESUtil {
    public static final String KEY = "iqid-model-key16";
    public static final String IV = "iqid-model-iv-16";

    public static String encryptData(String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException here comes from the cipher setup rather than from the
            // input, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text that is not valid Base64 throws IllegalArgumentException from the decode, while a wrong
     * or damaged cipher text fails in doFinal with a GeneralSecurityException.
     */
    public static String decryptData(String encrypted) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Each 16-character ASCII string gives 16 bytes, so the key selects AES-128 and the IV
        // matches the 16-byte block.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }
}
