/*
 * Holds the session's AES and HMAC keys in static fields and applies them. init checks the peer's
 * signature, then derives both keys from SHA-256 digests of the three random strings. encrypt
 * produces the AES ciphertext followed by an HMAC of it, and decrypt checks that HMAC before
 * decrypting. Neither checks initialization itself, so callers must test isInitialized first, as
 * WhiteBox does.
 */
package com.velreren.vr.whitebox.core;

import com.velreren.vr.log.Logger;
import com.velreren.vr.whitebox.utils.AesUtil;
import com.velreren.vr.whitebox.utils.EncoderUtil;
import com.velreren.vr.whitebox.utils.StringUtils;

public class AES {
    private static final String TAG = AES.class.getSimpleName();

    private static String aesKey;
    private static String hmacSha256Key;

    public static boolean init(String clientRandom, String clientPriRandom, String priRandom, String version, String sign) {

        // Keys are only derived after the signature matches.
        if (!checkSignValidate(version, priRandom, sign)) {
            return false;
        }

        String cr = EncoderUtil.sha256(clientRandom);
        String cpr = EncoderUtil.sha256(clientPriRandom);
        String pr = EncoderUtil.sha256(priRandom);
        // 16 characters: characters 0 to 3 of cr, 0 to 7 of cpr and 0 to 3 of pr, lowercased;
        // AesUtil uses their bytes directly as the AES key.
        aesKey = StringUtils.lowerCase(cr.substring(0, 4)
                + cpr.substring(0, 8)
                + pr.substring(0, 4));

        // Uses a later window of the same digests: characters 8 to 11 of cr, 8 to 15 of cpr and 8
        // to 11 of pr.
        hmacSha256Key = StringUtils.lowerCase(cr.substring(8, 12)
                + cpr.substring(8, 16)
                + pr.substring(8, 12));

        return true;

    }

    private static boolean checkSignValidate(String version, String priRandom, String sign) {
        // sign must equal the SHA-256 hex of version followed directly by priRandom;
        // StringUtils.equals compares case-sensitively.
        String localSign = EncoderUtil.sha256(version + priRandom);
        boolean result = StringUtils.equals(localSign, sign);
        if (result) {
            return true;
        }
        Logger.e(TAG, "check sign validate error");
        return false;
    }

    public static boolean isInitialized() {
        return StringUtils.isNotBlank(aesKey);
    }


    public static String encrypt(String src) {
        String encrypt = AesUtil.encrypt(src, aesKey);
        String encode = EncoderUtil.hmacSha256(encrypt, hmacSha256Key);
        // Output is "<hex ciphertext>|<HMAC in upper case>"; the HMAC covers the hex text, not the
        // raw bytes.
        return encrypt + "|" + encode.toUpperCase();
    }

    public static String decrypt(String src) {

        // The pipe is escaped because split takes a regex; any count of parts other than two
        // returns null, and split drops trailing empty parts, so "abc|" yields one part.
        String[] arrays = src.split("\\|");
        if (arrays.length != 2) {
            Logger.e(TAG, "decrypt error, src data error");
            return null;
        }

        // The HMAC is compared case-insensitively before any AES work, so tampered input returns
        // null without decrypting.
        String encode = EncoderUtil.hmacSha256(arrays[0], hmacSha256Key);
        if (!StringUtils.equals(encode.toLowerCase(), arrays[1].toLowerCase())) {
            Logger.e(TAG, "decrypt error, check data sign error");
            return null;
        }

        // A matching HMAC with a wrong key or bad padding still throws, as AesUtil rethrows every
        // failure.
        String decrypt = AesUtil.decrypt(arrays[0], aesKey);
        return decrypt;
    }
}
