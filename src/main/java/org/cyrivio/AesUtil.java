package org.cyrivio;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5 text encryption with a shared 16-byte key (also the IV); Base64 around the cipher text. */
public class AesUtil {

  /** The Base64 text of plain encrypted with key; null if it can't be encrypted. */
  public static String encrypt2(String plain, String key) {
    try {
      return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)),
          Base64.NO_WRAP);
    } catch (GeneralSecurityException | RuntimeException e) {
      return null;
    }
  }

  /** The plain text of cipherText (from encrypt2 with the same key); null if it can't be decrypted. */
  public static String decrypt2(String cipherText, String key) {
    try {
      return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT)),
          StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | RuntimeException e) {
      return null;
    }
  }

  private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
    byte[] raw = key.getBytes(StandardCharsets.UTF_8);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw, 0, 16));
    return cipher;
  }
}
