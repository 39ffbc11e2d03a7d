/*
 * RSA helpers: key pair generation, SHA256withRSA signing and verification, and encryption or
 * decryption with either key. Keys travel as Base64 text of their X.509 (public) or PKCS#8
 * (private) encoding, which the generateKey overloads parse through one shared KeyFactory. All
 * cipher work goes through crypt, which splits data into blocks sized by the optional keysize
 * argument.
 */
package com.velreren.vr.whitebox.utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtil
{
    /**
     * RSA key generate algorithm
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * Passing KEY1024 as keysize switches crypt to the 1024-bit block sizes; omitting it or
     * passing any other value uses the 2048-bit ones.
     */
    public static final int KEY1024 = 1024;
    public static final int KEY2048 = 2048;

    /**
     * RSA signature algorithm
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * Map keys for genKeyPair's result, also used as the type selector in generateKey.
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";
    public static final String PRIVATE_KEY = "RSAPrivateKey";
    /**
     * 加密的最大长度
     */
    private static final int RSA1024_MAX_ENCRYPT_BLOCK = 117;
    /**
     * PKCS#1 v1.5 padding needs 11 bytes, so a 1024-bit key encrypts at most 117 of its 128 bytes,
     * and a 2048-bit key 245 of 256; a decrypt block is the full modulus length.
     */
    private static final int RSA1024_MAX_DECRYPT_BLOCK = 128;
    private static final int RSA2048_MAX_ENCRYPT_BLOCK = 245;
    private static final int RSA2048_MAX_DECRYPT_BLOCK = 256;

    private static KeyFactory keyFactory;

    static
    {
        try
        {
            // If this lookup throws, keyFactory stays null and generateKey throws when it is
            // called.
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Base64 of getEncoded, X.509 for the public key and PKCS#8 for the private one, the forms
     * generateKey parses back.
     */
    public static Map<String, String> genKeyPair(int keysize) throws Exception
    {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(KEY_ALGORITHM);
        keyPairGenerator.initialize(keysize);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
        Map<String, String> keyMap = new HashMap<String, String>();
        keyMap.put(PUBLIC_KEY, Base64Util.encode(publicKey.getEncoded()));
        keyMap.put(PRIVATE_KEY, Base64Util.encode(privateKey.getEncoded()));
        return keyMap;
    }

    /**
     * The private key is Base64 PKCS#8 text; the signature is returned Base64-encoded.
     */
    public static String sign(String data, String privateKey) throws Exception
    {
        byte[] signatureBytes = sign(data.getBytes(),
                Base64Util.decode(privateKey));
        return Base64Util.encode(signatureBytes);
    }

    public static byte[] sign(byte[] plainText, byte[] rsaPrivateKey)
            throws Exception
    {
        PrivateKey privateKey = (PrivateKey) generateKey(rsaPrivateKey, PRIVATE_KEY);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateKey);
        signature.update(plainText);
        return signature.sign();
    }

    public static boolean verify(String data, String publicKey, String sign)
            throws Exception
    {
        return verify(data.getBytes(), publicKey, sign);
    }

    /**
     * Unlike the byte[] key overloads, the public key here is Base64 text decoded by
     * generateKey(String, String).
     */
    public static boolean verify(byte[] encData, String rsaPublicKey, String sign)
            throws Exception
    {
        PublicKey publicKey = (PublicKey)generateKey(rsaPublicKey, PUBLIC_KEY);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(encData);
        return signature.verify(Base64Util
                .decode(sign));
    }

    /**
     * The String overloads Base64-decode both data and key, pass keysize through unchanged, and
     * build the result with the default charset; the encrypt overloads Base64-encode their output
     * instead.
     */
    public static String decryptByPrivateKey(String data, String privateKey,
                                             int... keysize) throws Exception
    {
        return new String(decryptByPrivateKey(Base64Util.decode(data),
                Base64Util.decode(privateKey), keysize));
    }

    public static byte[] decryptByPrivateKey(byte[] encData,
                                             byte[] rsaPrivateKey, int... keysize) throws Exception
    {
        return crypt(
                encData,
                generateKey(rsaPrivateKey,
                        PRIVATE_KEY),
                Cipher.DECRYPT_MODE, keysize);
    }

    public static String decryptByPublicKey(String data, String publicKey,
                                            int... keysize) throws Exception
    {
        return new String(decryptByPublicKey(Base64Util.decode(data),
                Base64Util.decode(publicKey), keysize));
    }

    public static byte[] decryptByPublicKey(byte[] encData, byte[] rsaPublicKey,
                                            int... keysize) throws Exception
    {
        return crypt(
                encData,
                generateKey(rsaPublicKey,
                        PUBLIC_KEY),
                Cipher.DECRYPT_MODE, keysize);
    }

    public static String encryptByPublicKey(String data, String publicKey,
                                            int... keysize) throws Exception
    {
        return Base64Util.encode(encryptByPublicKey(data.getBytes(),
                Base64Util.decode(publicKey), keysize));
    }

    public static byte[] encryptByPublicKey(byte[] plainText, byte[] rsaPublicKey,
                                            int... keysize) throws Exception
    {
        return crypt(
                plainText,
                generateKey(rsaPublicKey,
                        PUBLIC_KEY),
                Cipher.ENCRYPT_MODE, keysize);
    }

    public static String encryptByPrivateKey(String data, String privateKey,
                                             int... keysize) throws Exception
    {
        return Base64Util.encode(encryptByPrivateKey(data.getBytes(),
                Base64Util.decode(privateKey), keysize));
    }

    public static byte[] encryptByPrivateKey(byte[] plainText,
                                             byte[] rsaPrivateKey, int... keysize) throws Exception
    {
        return crypt(
                plainText,
                generateKey(rsaPrivateKey,
                        PRIVATE_KEY),
                Cipher.ENCRYPT_MODE, keysize);
    }

    private static Key generateKey(String key, String type) throws Exception
    {
        return generateKey(Base64Util.decode(key), type);
    }

    /**
     * @param type
     *            PUBLIC_KEY or PRIVATE_KEY
     */
    private static Key generateKey(byte[] key, String type) throws Exception
    {
        // Only PUBLIC_KEY selects X.509 parsing; any other type string is parsed as a PKCS#8
        // private key.
        if (StringUtils.equals(type, PUBLIC_KEY))
        {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
            return keyFactory.generatePublic(x509KeySpec);
        }
        else
        {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
            return keyFactory.generatePrivate(pkcs8KeySpec);
        }
    }

    private static byte[] crypt(byte[] data, Key key, int mode, int... keysize)
            throws Exception
    {
        // Defaults to the 2048-bit limits; only the first keysize element is read.
        int maxBlock;
        if (mode == Cipher.DECRYPT_MODE)
        {
            maxBlock = RSA2048_MAX_DECRYPT_BLOCK;
        }
        else
        {
            maxBlock = RSA2048_MAX_ENCRYPT_BLOCK;
        }
        if (ArrayUtils.isNotEmpty(keysize) && keysize[0] == KEY1024)
        {
            if (mode == Cipher.DECRYPT_MODE)
            {
                maxBlock = RSA1024_MAX_DECRYPT_BLOCK;
            }
            else
            {
                maxBlock = RSA1024_MAX_ENCRYPT_BLOCK;
            }
        }
        // One Cipher serves all blocks; each doFinal finishes one block and leaves it ready for
        // the next.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);

        /* 下面代码中，当数据加密的数据高于117字节数时，必须分段加密 */
        int offSet = 0;
        byte[] tmpBuffer;
        byte[] outputBuffer = null;
        int i = 0;

        ByteArrayOutputStream out = null;
        try
        {
            out = new ByteArrayOutputStream();
            // Empty input skips the loop and returns an empty array.
            int size = data.length;
            /* 对数据分段加解密 */
            while (size - offSet > 0)
            {
                // Example: 300 bytes encrypted with a 2048-bit key go in blocks of 245 and 55 and
                // come out as 512 bytes; decrypting those 512 takes two full 256-byte blocks.
                if (size - offSet > maxBlock)
                {
                    /*
                     * 可以调用以下的doFinal（）方法完成加密或解密数据：
                     */
                    tmpBuffer = cipher.doFinal(data, offSet, maxBlock);
                }
                else
                {
                    tmpBuffer = cipher.doFinal(data, offSet, size - offSet);
                }
                out.write(tmpBuffer, 0, tmpBuffer.length);
                i++;
                // Offsets step by exactly maxBlock, so only the last block may be shorter.
                offSet = i * maxBlock;
            }
            outputBuffer = out.toByteArray();
        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
        return outputBuffer;
    }
}
