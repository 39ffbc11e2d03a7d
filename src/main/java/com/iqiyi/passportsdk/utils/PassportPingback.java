package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBPingback;

/**
 * Passport statistics, handed to the host's pingback hook.
 */
public class PassportPingback {
    private PassportPingback() {
    }

    public static void show(String rpage) {
        PB.client().pingback("t=22&rpage=" + rpage);
    }

    public static void showL(String rpage) {
        PBPingback.showL(rpage);
    }

    public static void showBlock(String rpage, String block) {
        PBPingback.showBlock(rpage, block);
    }

    public static void click(String rseat, String rpage) {
        PBPingback.click(rseat, rpage, rpage);
    }

    public static void click(String rseat, String block, String rpage) {
        PBPingback.click(rseat, block, rpage);
    }

    public static void clickL(String rseat, String rpage) {
        PBPingback.clickL(rseat, rpage);
    }

    public static void clickL(String rseat, String block, String rpage) {
        PBPingback.clickL(rseat, block, rpage);
    }

    /** A click on the block (rseat is the block itself). */
    public static void block(String block, String rpage) {
        PBPingback.click(block, block, rpage);
    }

    /** A dialog's answer: whether the user was logged in, the dialog's kind and its button. */
    public static void append(String isLogin, String showType, String button) {
        PB.client().pingback("t=20&islogin=" + isLogin + "&show_type=" + showType + "&btn=" + button);
    }

    /** The carrier's one-tap login: 0 started, 1 left. */
    public static void mobileSdkPingback(int step) {
        PB.client().pingback("t=11&mobile_sdk=" + step);
    }
}
