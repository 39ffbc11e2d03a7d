package com.iqiyi.psdk.base.utils;

import com.iqiyi.psdk.base.PB;

/**
 * Login statistics, handed to the host's pingback hook.
 */
public class PBLoginStatistics {
    private PBLoginStatistics() {
    }

    public static void sendVerifySuccessPingback(String rpage) {
        PB.client().pingback("t=22&rpage=verify_success&s1=" + rpage);
    }

    /** Records the answer code of a hot-start login request, except success. */
    public static void judgeHotLoginResponCode(String url, String code, String api) {
        if (!"A00000".equals(code)) {
            PB.client().pingback("t=11&api=" + api + "&code=" + code + "&url=" + PBUtils.encoding(url));
        }
    }

    public static void sendLoginStartPingbackNew(String rpage, String btype) {
        PB.client().pingback("t=11&login_step=start&rpage=" + rpage + "&btype=" + btype);
    }

    public static void sendLoginSuccessPingbackNew(String rpage) {
        PB.client().pingback("t=11&login_step=success&rpage=" + rpage);
    }

    public static void sendLoginFailedPingbackNew(String rpage) {
        PB.client().pingback("t=11&login_step=failed&rpage=" + rpage);
    }

    public static void sendLoginCancelPingbackNew(String rpage) {
        PB.client().pingback("t=11&login_step=cancel&rpage=" + rpage);
    }

    /** SMS delivery: "sms_get" (seconds from send to login) or "sms_loss" (resent after). */
    public static void sendSmsQuality(String type, String seconds) {
        PB.client().pingback("t=11&sms=" + type + "&time=" + seconds);
    }
}
