package com.iqiyi.psdk.base.utils;

import com.iqiyi.psdk.base.PB;

/**
 * A login request that failed without an answer (network, parsing), with the error's kind.
 */
public class PBLoginExceptionPingback {
    private PBLoginExceptionPingback() {
    }

    public static void sendLoginExceptionPingbackNew(String api, Object error, String tag) {
        String kind = error instanceof Throwable ? error.getClass().getSimpleName() : String.valueOf(error);
        PB.client().pingback("t=11&login_step=exception&api=" + api + "&error=" + kind + "&tag=" + tag);
    }
}
