package com.velreren.vr.whitebox.utils;

public class Util {

    /**
     * Two uppercase hex digits per byte (AES lowers the digests it makes keys of).
     */
    public static String bytes2HexString(byte[] data) {
        return Hex.encodeHexString(data).toUpperCase();
    }

    /**
     * Either case; two digits per byte.
     */
    public static byte[] hexString2Bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
