/*
 * Hands MD5 hashing of text to MD5Utils.string2MD5 and returns its result unchanged.
 */
package org.velreren.video.security;

import com.velreren.vr.utils.MD5Utils;

public class MD5Util {

    /** 32 lowercase hex digits. */
    public static String toMd5(String text) {
        return MD5Utils.string2MD5(text);
    }
}
