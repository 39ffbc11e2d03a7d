/*
 * AES-CBC with PKCS5 padding and the fixed IV from Config, taking hex strings in and out. Each
 * encrypt or decrypt first calls fixKeyLength, which, when the JCE caps AES keys below 256 bits,
 * replaces the JDK's default crypto policy by reflection. Any failure is rethrown as a
 * RuntimeException.
 */
package com.velreren.vr.whitebox.utils;

import com.velreren.vr.whitebox.common.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil
{
    /*
	 * 此函数主要是为了调大java加密算法的key长度 默认128，调成最大限制256
	 */
    public static void fixKeyLength()
    {
        String errorString = "Failed manually overriding key-length permissions.";
        int newMaxKeyLength;
        try
        {
            // When the limit is already 256 or more the whole block is skipped, so repeated calls
            // only repeat this query.
            if ((newMaxKeyLength = Cipher.getMaxAllowedKeyLength("AES")) < 256)
            {
                // Creates an internal permission collection and sets its all_allowed flag, so it
                // grants every crypto permission.
                Class<?> c = Class
                        .forName("javax.crypto.CryptoAllPermissionCollection");
                Constructor<?> con = c.getDeclaredConstructor();
                con.setAccessible(true);
                Object allPermissionCollection = con.newInstance();
                Field f = c.getDeclaredField("all_allowed");
                f.setAccessible(true);
                f.setBoolean(allPermissionCollection, true);

                // Wraps that collection in a CryptoPermissions object under the "*" key, covering
                // every algorithm.
                c = Class.forName("javax.crypto.CryptoPermissions");
                con = c.getDeclaredConstructor();
                con.setAccessible(true);
                Object allPermissions = con.newInstance();
                f = c.getDeclaredField("perms");
                f.setAccessible(true);
                ((Map)f.get(allPermissions)).put("*",
                        allPermissionCollection);

                // Installs that object as JceSecurityManager's static defaultPolicy; the field is
                // final, so its FINAL bit is cleared through Field's own modifiers field before
                // the set.
                c = Class.forName("javax.crypto.JceSecurityManager");
                f = c.getDeclaredField("defaultPolicy");
                f.setAccessible(true);
                Field mf = Field.class.getDeclaredField("modifiers");
                mf.setAccessible(true);
                mf.setInt(f, f.getModifiers() & ~Modifier.FINAL);
                f.set(null, allPermissions);

                // Queried again so the check below sees whether the replaced policy took effect.
                newMaxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(errorString, e);
        }
        // Reached without an exception but still below 256 bits, for example when the new policy
        // did not take effect; this also throws.
        if (newMaxKeyLength < 256)
        {
            throw new RuntimeException(errorString); // hack failed
        }
    }


    public static String encrypt(String data, String key) {
        // The key string's bytes pick the AES variant: 16 bytes give AES-128. PKCS5 rounds the
        // output up to the next multiple of 16, so 20 plaintext bytes give 32 ciphertext bytes
        // before hex encoding.
        byte[] bytes = encrypt(data.getBytes(), key.getBytes(), Config.IV.getBytes());
        return Util.bytes2HexString(bytes);
    }

    // 加密
    public static byte[] encrypt(byte[] sSrc, byte[] raw, byte[] iv) {
        try {
            // Runs on every call, before the key is used.
            fixKeyLength();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher
                    .getInstance(Config.ALGORITHM);
            IvParameterSpec ivKey = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivKey);
            byte[] encrypted = cipher.doFinal(sSrc);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String hexString, String key) {
        // Expects the hex form encrypt returns; the bytes are turned back into a String with the
        // default charset, as encrypt used to get them.
        byte[] bytes = decrypt(Util.hexString2Bytes(hexString), key.getBytes(), Config.IV.getBytes());
        return new String(bytes);
    }

    // 解密
    public static byte[] decrypt(byte[] sSrc, byte[] raw, byte[] iv) {
        try {
            fixKeyLength();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher
                    .getInstance(Config.ALGORITHM);
            IvParameterSpec ivKey = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivKey);
            byte[] original = cipher.doFinal(sSrc);
            return original;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
