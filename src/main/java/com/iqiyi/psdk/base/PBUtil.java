package com.iqiyi.psdk.base;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * The logged-in user's values; each is empty (or false) while nobody is logged in.
 */
public class PBUtil {
    private PBUtil() {
    }

    private static UserInfo.LoginResponse loggedIn() {
        UserInfo user = PB.user();
        return PB.isLogin() && user.getLoginResponse() != null ? user.getLoginResponse() : null;
    }

    public static String getAuthcookie() {
        UserInfo.LoginResponse r = loggedIn();
        return r == null ? "" : r.cookie_qencry;
    }

    public static String getUserId() {
        UserInfo.LoginResponse r = loggedIn();
        return r == null ? "" : r.getUserId();
    }

    public static String getUserName() {
        UserInfo.LoginResponse r = loggedIn();
        return r == null ? "" : r.uname;
    }

    public static String getUserIcon() {
        UserInfo.LoginResponse r = loggedIn();
        return r == null ? "" : r.icon;
    }

    /** A VIP of status "1" (valid); "0" expired, "2" suspended for now, "3" suspended for good. */
    public static boolean isVipValid() {
        UserInfo.LoginResponse r = loggedIn();
        return r != null && r.vip != null && "1".equals(r.vip.status);
    }
}
