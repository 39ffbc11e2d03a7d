package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;

/**
 * Passport switches the server sends and the SDK keeps.
 */
public class PassportSpUtils {
    private PassportSpUtils() {
    }

    /** The third-party ways of the lite pages in order, as a JSON array such as ["iqqr","wechat"]; "" for the defaults. */
    public static String getThirdLoginMsg() {
        return PBSP.getValue("psdk_third_login_msg", "", PBSpUtil.SP_NAME);
    }
}
