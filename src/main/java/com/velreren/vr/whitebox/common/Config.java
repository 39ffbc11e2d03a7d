/*
 * Constants shared by every handshake and cipher call; PLATFORM and WHITE_BOX_VERSION lead both
 * the handshake string and cryptVersion.
 */
package com.velreren.vr.whitebox.common;

public class Config {

    public static final String PLATFORM = "web";
    public static final String WHITE_BOX_VERSION = "20180418xkdewxe3dkxu9";
    /**
     * Sixteen characters, matching the 16-byte AES block that CBC requires of an IV.
     */
    public static final String IV = "qwertyuiopasdfgh";
    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final String SIGN_TYPE = "1";
    public static final String RSA_TYPE = "1";
    public static final String AES_TYPE = "1";

}
