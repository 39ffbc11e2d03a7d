/*
 * Plays the server side of the white-box handshake against `WhiteBox`. `generateSecure` must
 * return eight '|'-separated fields. The client random cr is read from those fields, and the
 * second random cpr is recovered with the server's private key. `init` takes the server's sign,
 * version and random pr. The test derives the AES and HMAC keys from the three randoms, decrypts
 * and verifies what `encrypt` sends, and checks that `decrypt` rejects a changed or missing MAC.
 * `encrypt` must return null before a successful `init`, and after a refused one.
 */
package com.velreren.vr.whitebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.velreren.vr.whitebox.core.AES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The white-box channel with a server that holds the RSA key pair: the client's secure string,
 * the server's answer (sign, version, its random), then data both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoxTest {

    /**
     * A new 1024-bit pair is made before each test, so each RSA block below is 128 bytes.
     */
    private KeyPair server;

    @Before
    public void newProcess() throws Exception {
        // Clears the static AES key so each test starts with no channel, as a new process would.
        ReflectionHelpers.setStaticField(AES.class, "aesKey", null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        server = generator.generateKeyPair();
    }

    private static String sha256(String text) throws Exception {
        // Upper-case SHA-256 hex, zero-padded to 64 digits by `%064X`, the same form the secure
        // string's sign field uses.
        return String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())));
    }

    private static byte[] bytes(String hex) {
        // Two hex digits per byte; e.g. "0aff" gives {10, -1}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void aSignedAnswerOpensTheChannelBothWays() throws Exception {
        String secure = WhiteBox.generateSecure(Base64.encodeToString(server.getPublic().getEncoded(), Base64.DEFAULT));
        String[] parts = secure.split("\\|");
        assertEquals(8, parts.length);
        assertEquals("web", parts[0]);
        String cr = parts[2];
        assertEquals(64, cr.length());
        // Field 4 is the SHA-256 of "web", field 1, cr and field 3 joined in that order.
        assertEquals(sha256("web" + parts[1] + cr + parts[3]), parts[4]);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        // Field 3 holds two RSA blocks of 128 bytes each in hex. Decrypted separately, their texts
        // join into cpr, which must be 128 characters.
        byte[] blocks = bytes(parts[3]);
        String cpr = new String(rsa.doFinal(blocks, 0, 128)) + new String(rsa.doFinal(blocks, 128, 128));
        assertEquals(128, cpr.length());

        assertNull(WhiteBox.encrypt("before init"));
        String pr = "server-random-0001";
        // The sign is `sha256` of the version followed by pr, and the crypt version then ends in
        // the version given.
        assertTrue(WhiteBox.init(sha256("3" + pr), "3", pr));
        assertEquals("web|20180418xkdewxe3dkxu9|3", WhiteBox.getCryptVersion());

        // the server's keys, from the three randoms
        String aesKey = (sha256(cr).substring(0, 4) + sha256(cpr).substring(0, 8) + sha256(pr).substring(0, 4)).toLowerCase();
        String macKey = (sha256(cr).substring(8, 12) + sha256(cpr).substring(8, 16) + sha256(pr).substring(8, 12)).toLowerCase();
        // The sent text is the hex AES ciphertext and an HMAC, joined by '|'.
        String sent = WhiteBox.encrypt("{\"user\":\"engine\"}");
        String[] data = sent.split("\\|");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The 16-character key gives AES-128, and the IV is a fixed 16-byte string.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"), new IvParameterSpec("qwertyuiopasdfgh".getBytes()));
        assertEquals("{\"user\":\"engine\"}", new String(aes.doFinal(bytes(data[0]))));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(macKey.getBytes(), "HmacSHA256"));
        // The HMAC-SHA256 is computed over the hex ciphertext text, not its bytes, and written as
        // 64 upper-case hex digits.
        assertEquals(String.format("%064X", new BigInteger(1, mac.doFinal(data[0].getBytes()))), data[1]);

        assertEquals("{\"user\":\"engine\"}", WhiteBox.decrypt(sent));
        // Swapping one MAC character between 'A' and 'B' wherever it occurs always changes the
        // MAC, so `decrypt` must return null. So must ciphertext sent without a MAC field.
        assertNull(WhiteBox.decrypt(data[0] + "|" + data[1].replace(data[1].charAt(0), data[1].charAt(0) == 'A' ? 'B' : 'A')));
        assertNull(WhiteBox.decrypt(data[0]));
    }

    @Test
    public void anAnswerWithAWrongSignIsRefused() throws Exception {
        WhiteBox.generateSecure(Base64.encodeToString(server.getPublic().getEncoded(), Base64.DEFAULT));
        // A sign over a different random must make `init` fail, leaving no crypt version and
        // `encrypt` still returning null.
        assertFalse(WhiteBox.init(sha256("3" + "other-random"), "3", "server-random-0001"));
        assertNull(WhiteBox.getCryptVersion());
        assertNull(WhiteBox.encrypt("data"));
    }
}
