package com.iqiyi.psdk.base.utils;

import com.iqiyi.psdk.base.PB;

/**
 * Statistics of the login pages, handed to the host's pingback hook: t=20 a click (rseat in a
 * block of a page), t=21 a block shown, t=22 a page shown. The "L" forms are the lite pages'.
 */
public class PBPingback {
    private PBPingback() {
    }

    public static void click(String rseat, String block, String rpage) {
        PB.client().pingback("t=20&rseat=" + rseat + "&block=" + block + "&rpage=" + rpage);
    }

    public static void clickL(String rseat, String rpage) {
        click(rseat, rpage, rpage);
    }

    public static void clickL(String rseat, String block, String rpage) {
        click(rseat, block, rpage);
    }

    public static void show(String rpage) {
        PB.client().pingback("t=22&rpage=" + rpage);
    }

    public static void showL(String rpage) {
        show(rpage);
    }

    public static void showBlock(String rpage, String block) {
        PB.client().pingback("t=21&rpage=" + rpage + "&block=" + block);
    }
}
