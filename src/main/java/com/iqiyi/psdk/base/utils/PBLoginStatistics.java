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
}
