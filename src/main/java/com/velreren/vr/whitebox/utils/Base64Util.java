package com.velreren.vr.whitebox.utils;

import android.util.Base64;

public class Base64Util {

    /**
     * Line breaks and spaces in the text (as in a PEM key) are skipped.
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
