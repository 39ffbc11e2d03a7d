/*
 * Hashes a string with MD5 into 32 lowercase hex characters, or returns an empty string if the MD5
 * algorithm cannot be obtained.
 */
package com.velreren.vr.utils;

import java.security.MessageDigest;

public class MD5Utils {
    public static String string2MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        // Only the low 8 bits of each char are kept, so a char above 0xFF hashes the same as its
        // low byte alone.
        final char[] inStrChars = inStr.toCharArray();
        byte[] byteArray = new byte[inStrChars.length];
        for (int i = 0; i < inStrChars.length; i++) {
            byteArray[i] = (byte) inStrChars[i];
        }
        final byte[] md5Bytes = md5.digest(byteArray);
        final StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // The mask turns a signed byte such as -1 into 255 ("ff"), and values below 16 get a
            // leading zero, so 0x0a becomes "0a".
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
