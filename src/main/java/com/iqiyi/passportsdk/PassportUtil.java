package com.iqiyi.passportsdk;

import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;

/**
 * The logged-in user's values for the passport layer, and the marks it keeps about the login.
 */
public class PassportUtil {
    private PassportUtil() {
    }

    public static String getAuthcookie() {
        return PBUtil.getAuthcookie();
    }

    public static String getUserId() {
        return PBUtil.getUserId();
    }

    /** The way of the last login (4 QQ, 29 WeChat ...). */
    public static void setLoginType(int type) {
        PBSP.saveKeyValue("LOGIN_TYPE", type, PBSpUtil.SP_NAME);
    }

    public static int getLoginType() {
        return PBSP.getValue("LOGIN_TYPE", -1, PBSpUtil.SP_NAME);
    }

    /** The account's real-name verification state as the server last told it. */
    public static void setVerificationState(int state) {
        PBSP.saveKeyValue("VERIFICATION_STATE", state, PBSpUtil.SP_NAME);
    }

    public static int getVerificationState() {
        return PBSP.getValue("VERIFICATION_STATE", 0, PBSpUtil.SP_NAME);
    }
}
