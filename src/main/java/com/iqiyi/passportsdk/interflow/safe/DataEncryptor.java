/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and writes the ciphertext as a hex
 * string. It also computes MD5 digests as hex. The key comes from the device model and SDK level,
 * and the IV is the decimal digits of a request code, so decryption needs the same device values
 * and the same code. Any caught crypto exception yields null.
 */
package com.iqiyi.passportsdk.interflow.safe;

import android.os.Build;

import com.iqiyi.psdk.base.internal.EntryptByAES;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * data encrypt and decrypt
 */
public class DataEncryptor {
	// init vector param
	private static final long IV_PARAMETER = 1234567887654321L;
	private DataEncryptor() {
		throw new IllegalStateException("Utility class");
	}
	/**
	 * nextInt spans -2147483648 to 2147483647, so the result lies between 1234565740170673 and
	 * 1234570035137968. That is always 16 decimal digits, which gives the 16-byte IV that AES
	 * requires.
	 */
	public static long generateRequestKey() {
		return new SecureRandom().nextInt() + IV_PARAMETER;
	}
	/**
	 * encrypt
	 */
	public static String encrypt(String content, long reqCode) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] raw = getSecretKey().getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// request key digits as vector
			IvParameterSpec iv = new IvParameterSpec(String.valueOf(reqCode).getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(content.getBytes());

			// Each ciphertext byte becomes hex text, which decrypt turns back into bytes with
			// hexStringToBytes.
			return EntryptByAES.bytesToHexString(encrypted);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			PBExceptionUtils.printStackTrace(e);
		}catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
			PBExceptionUtils.printStackTrace(e);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			PBExceptionUtils.printStackTrace(e);
		}

		return null;
	}
	/**
	 * decrypt
	 */
	public static String decrypt(String content, long reqCode){
		try {
			byte[] raw = getSecretKey().getBytes();// aes secret_key
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(String.valueOf(reqCode).getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encrypted = EntryptByAES.hexStringToBytes(content);
			// If the hex conversion yields null, nothing is decrypted and the method returns null
			// below.
			if (encrypted != null) {
				byte[] original = cipher.doFinal(encrypted);
				String originalString = new String(original);
				return originalString;
			}
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			PBExceptionUtils.printStackTrace(e);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
			PBExceptionUtils.printStackTrace(e);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			PBExceptionUtils.printStackTrace(e);
		}

		return null;
	}

	/**
	 * get secret key
	 */
	private static String getSecretKey() {
		String key="1234567887654321" + Build.MODEL + Build.VERSION.SDK_INT;
		// Only the last 16 characters are kept. For a model "X1" on SDK 30, the suffix is "X130",
		// so the key is the last 12 characters of the fixed prefix followed by "X130".
		String secretKey=key.substring(key.length() - 16, key.length());
		return secretKey;
	}
	public static String encrypt(String content) {
		// This overload and decrypt(String) both use IV_PARAMETER as the code, so they pair only
		// with each other.
		return encrypt(content, IV_PARAMETER);
	}
	public static String decrypt(String content) {
		return decrypt(content, IV_PARAMETER);
	}
	public static String md5(byte[] contents) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(contents);
			byte[] resultByteArray = messageDigest.digest();
			StringBuilder md5StrBuff = new StringBuilder();

			for (int i = 0; i < resultByteArray.length; i++) {
				// A single hex digit gets a leading "0", so a byte 0x0A becomes "0a". The 16-byte
				// digest therefore always gives 32 lowercase characters.
				if (Integer.toHexString(0xFF & resultByteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & resultByteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & resultByteArray[i]));
				}
			}

			return md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			PBExceptionUtils.printStackTrace("md5", e);
		}

		return null;
	}
}
