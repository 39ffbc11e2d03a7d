package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.PB;

/**
 * After a payment the VIP state changes on the server: the user's profile is reloaded.
 */
public class PayUserHelper {
    private PayUserHelper() {
    }

    public static void updateUserInfoAfterPay() {
        PB.authAndUpdateUserInfo(null);
    }
}
