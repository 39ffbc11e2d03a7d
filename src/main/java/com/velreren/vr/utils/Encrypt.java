package com.velreren.vr.utils;

import android.util.Base64;

import com.velreren.vr.log.Logger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class Encrypt {

    private static final String TAG = "Encrypt";

    /**
     * RSA (PKCS#1 v1.5) with the public key (modulus, exponent); the ciphertext, as long as the
     * modulus, in Base64. null when the data can't be encrypted, e.g. when it is too long.
     */
    public static String encryptData(String data, BigInteger modulus, BigInteger exponent) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e(TAG, "encryptData failed", e);
            return null;
        }
    }
}
