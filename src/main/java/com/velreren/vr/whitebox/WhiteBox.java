/*
 * Static entry point for a client-side key handshake and message cipher. generateSecure creates
 * two random strings, keeps them in static fields and returns a handshake string that carries the
 * second one encrypted with an RSA public key. init then checks the peer's signature, combines the
 * kept randoms with the received priRandom into keys, and records cryptVersion. encrypt, decrypt
 * and getCryptVersion return null until an init has succeeded. All state is static, so a second
 * generateSecure replaces the randoms the next init will read.
 */
package com.velreren.vr.whitebox;

import com.velreren.vr.log.Logger;
import com.velreren.vr.whitebox.common.Config;
import com.velreren.vr.whitebox.core.AES;
import com.velreren.vr.whitebox.core.Secure;

public class WhiteBox {

    private static final String TAG = WhiteBox.class.getSimpleName();
    private static String cryptVersion;
    private static String clientRandom;
    private static String clientPriRandom;

    public static String generateSecure(String publicKey) {
        // Both randoms must stay in these fields until init, which hashes them into the keys;
        // calling init first leaves them null and the hashing throws, which the catch in init
        // turns into false.
        clientRandom = Secure.generateCr();
        clientPriRandom = Secure.generateCpr();
        return Secure.generateSecure(clientRandom, clientPriRandom, publicKey);
    }

    public static boolean init(String sign, String version, String priRandom) {
        try {
            // A failed check returns false before any key is assigned, so keys and cryptVersion
            // from an earlier successful init stay in use.
            boolean result = AES.init(clientRandom, clientPriRandom, priRandom, version, sign);
            if (result) {
                // Built only on success, in the form PLATFORM|WHITE_BOX_VERSION|version, the same
                // two leading fields as the handshake string.
                cryptVersion = Config.PLATFORM + "|" + Config.WHITE_BOX_VERSION + "|" + version;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getCryptVersion() {
        if (checkInitialized()) {
            return cryptVersion;
        } else {
            Logger.e(TAG, "getCryptVersion() error, WhiteBox has not Initialized");
            return null;
        }
    }

    public static String encrypt(String data) {
        if (checkInitialized()) {
            return AES.encrypt(data);
        } else {
            Logger.e(TAG, "encrypt error, WhiteBox has not Initialized");
            return null;
        }
    }

    public static String decrypt(String data) {
        if (checkInitialized()) {
            return AES.decrypt(data);
        } else {
            Logger.e(TAG, "decrypt error, WhiteBox has not Initialized");
            return null;
        }
    }


    /**
     * True once AES holds a non-blank key, which only a successful AES.init sets.
     */
    private static boolean checkInitialized() {
        return AES.isInitialized();
    }
}
