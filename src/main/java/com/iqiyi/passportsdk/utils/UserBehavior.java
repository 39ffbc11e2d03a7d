package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.utils.PBUserBehavior;
import com.iqiyi.psdk.base.utils.PBUtils;

/**
 * The login ways of the user: the last one that succeeded (a page name, or a third-party login
 * type such as "29" WeChat, "4" QQ) and the one set out on.
 */
public class UserBehavior {
    private UserBehavior() {
    }

    public static String getLastLoginWay() {
        return PBUserBehavior.getLastLoginWay();
    }

    public static void setLastLoginWay(String way) {
        PBUserBehavior.setLastLoginWay(way);
    }

    /** The third-party type of the last login, 0 when it was no third-party login. */
    public static int getLastThirdLogin() {
        return PBUtils.parseInt(getLastLoginWay());
    }

    public static String getIntentLoginWay() {
        return PBUserBehavior.getIntentToLoginWay();
    }
}
