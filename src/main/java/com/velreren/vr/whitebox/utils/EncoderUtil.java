/*
 * Hex-encoded message digests and HMACs over a string's default-charset bytes. Each public method
 * hands its bytes and an algorithm name to encoder, built on MessageDigest, or hmac, built on Mac.
 * Failures inside those try blocks return null rather than throwing.
 */
package com.velreren.vr.whitebox.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncoderUtil {

	private static final String TAG = EncoderUtil.class.getSimpleName();

	public static String sha(String data){
		return encoder(data.getBytes(), "SHA");
	}

	public static String sha256(String data){
		return encoder(data.getBytes(), "SHA-256");
	}

	public static String hmacSha256(String data, String salt){
		return hmac(data.getBytes(), "HmacSHA256", salt);
	}

	public static String md5(String data){
		return encoder(data.getBytes(), "MD5");
	}

	public static String md5(byte[] data){
		return encoder(data, "MD5");
	}

	/**
	 * SHA-256 gives 32 bytes, which Util.bytes2HexString turns into the string AES slices by
	 * character position.
	 */
	private static String encoder(byte[] data, String algorithm){
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data);
			return Util.bytes2HexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param algorithm HmacSHA256,HmacMD5,HmacSHA1等算法
     * @param salt 加盐
     */
	private static String hmac(byte[] data, String algorithm, String salt){
		try {
			Mac mac = Mac.getInstance(algorithm);
			// The salt's bytes are the HMAC key; a null salt throws inside the try, so the method
			// returns null, and AES calls methods on that result.
			SecretKeySpec secretKey = new SecretKeySpec(salt.getBytes(), algorithm);
			mac.init(secretKey);
			return Util.bytes2HexString(mac.doFinal(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
