package com.iqiyi.hcim.constants;

import android.util.Base64;

/** The login category bytes travel as Base64 text (in the login extra and the stored config). */
public final class Category {

    private Category() {
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
