/*
 * Formats bytes as lowercase hex text, two digits per byte, so the output is twice the input
 * length.
 */
package com.velreren.vr.whitebox.utils;

public class Hex {

    /**
     * Two lowercase hex digits per byte.
     */
    public static String encodeHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xff keeps a negative byte such as -1 from printing as "ffffffff"; it
            // becomes 255 and prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
