package com.iqiyi.psdk.base.utils;

import com.iqiyi.psdk.base.db.PBSP;

/**
 * The login way the user last succeeded with, and the one the user set out on.
 */
public class PBUserBehavior {
    private PBUserBehavior() {
    }

    public static String getLastLoginWay() {
        return PBSP.getValue("psdk_last_login_way", "", PBSpUtil.SP_NAME);
    }

    public static void setLastLoginWay(String way) {
        PBSP.saveKeyValue("psdk_last_login_way", way, PBSpUtil.SP_NAME);
    }

    public static String getIntentToLoginWay() {
        return PBSP.getValue("psdk_intent_login_way", "", PBSpUtil.SP_NAME);
    }

    public static void setIntentToLoginWay(String way) {
        PBSP.saveKeyValue("psdk_intent_login_way", way, PBSpUtil.SP_NAME);
    }
}
