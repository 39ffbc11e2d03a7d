/*
 * Shared lite-login constants: int modes for LiteOwvView.setInitDatas naming a channel to leave
 * out (LiteReSnsLoginUI passes WITHOUT_WX or WITHOUT_QQ), string keys for other-way entries, and
 * short login-method names.
 */
package com.iqiyi.pui.lite;

public class OtherLoginConst {
    /**
     * Modes are compared by value, so each must stay distinct.
     */
    public static final int LITE_LOGIN_DEFAULT = 0;
    public static final int LITE_LOGIN_WITHOUT_WX = 1;
    public static final int LITE_LOGIN_WITHOUT_QQ = 2;
    public static final int LITE_LOGIN_WITHOUT_EMAIL = 3;
    public static final int LITE_LOGIN_WITHOUT_SINA = 4;

    public static final String LITE_SMS_OTHER = "LITE_SMS_OTHER";
    public static final String LITE_PWD_OTHER = "LITE_PWD_OTHER";
    public static final String LITE_FOLD_ITEM = "LITE_FOLD_ITEM";

    /**
     * 第三方登录对应的短名
     */
    public static final String PSDK_QQ = "PSDK_QQ";
    public static final String PSDK_WECHAT = "PSDK_WECHAT";
    public static final String PSDK_SINA = "PSDK_SINA";
    public static final String PSDK_BAIDU = "PSDK_BAIDU";
    public static final String PSDK_XIAOMI = "PSDK_XIAOMI";

    public static final String PSDK_QR = "PSDK_QR";
    public static final String PSDK_FINGER = "PSDK_FINGER";

}
