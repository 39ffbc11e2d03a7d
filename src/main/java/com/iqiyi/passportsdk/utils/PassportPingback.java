package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.PB;

/**
 * Passport statistics, handed to the host's pingback hook.
 */
public class PassportPingback {
    private PassportPingback() {
    }

    public static void show(String rpage) {
        PB.client().pingback("t=22&rpage=" + rpage);
    }
}
