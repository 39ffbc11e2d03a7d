/*
 * Checks the login data encryption. `LoginService.encryptData` uses the fixed public key whose
 * modulus is `MODULUS_VR`. `Encrypt.encryptData` takes a modulus and exponent, so its output can
 * be decrypted with a key pair generated in the test.
 */
package com.velreren.vr.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.velreren.vr.service.VRServiceManager;
import com.velreren.vr.utils.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Login data encrypted with the passport's RSA public key, as the engine asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Test
    public void eachInputBecomesACiphertextOfTheModulusSize() {
        // The service manager must hand out the same singleton as `getInstance`.
        assertSame(LoginService.getInstance(), VRServiceManager.getLoginService());
        // `BigInteger(String)` parses the modulus as a decimal string.
        BigInteger modulus = new BigInteger(LoginService.MODULUS_VR);
        String first = LoginService.encryptData("13800000000");
        String second = LoginService.encryptData("password-123");
        for (String cipher : new String[]{first, second}) {
            byte[] bytes = Base64.decode(cipher, Base64.NO_WRAP);
            // Each ciphertext must be exactly as long as the modulus in bytes, e.g. 128 bytes for
            // a 1024-bit modulus. Read as an unsigned integer, it must also be smaller than the
            // modulus.
            assertEquals(modulus.bitLength() / 8, bytes.length);
            assertTrue(new BigInteger(1, bytes).compareTo(modulus) < 0);
        }
        assertNotEquals(first, second);
        // more than the key's PKCS#1 block holds
        assertNull(LoginService.encryptData(new String(new char[60]).replace('\0', 'x')));
    }

    @Test
    public void theHolderOfThePrivateKeyReadsTheData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A small 512-bit pair is enough here, because only the round trip is checked.
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        String cipher = Encrypt.encryptData("13800000000", key.getModulus(), key.getPublicExponent());

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypts with PKCS#1 v1.5 padding and decodes the result as UTF-8, which must give back
        // the original text.
        assertEquals("13800000000", new String(rsa.doFinal(Base64.decode(cipher, Base64.NO_WRAP)), "UTF-8"));
    }
}
