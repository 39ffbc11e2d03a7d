package com.iqiyi.passportsdk.bean;

import com.iqiyi.psdk.base.PB;

/**
 * Which third-party login ways the host offers.
 */
public class ThirdLoginStrategy {
    /** The QQ SDK login is offered only when the host has the QQ app SDK on. */
    public static boolean showQQSdkLogin() {
        return PB.client() != null && PB.app() != null && PB.client().sdkLogin() != null
                && PB.client().sdkLogin().isQQSdkEnable(PB.app());
    }
}
