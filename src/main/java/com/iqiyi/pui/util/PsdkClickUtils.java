package com.iqiyi.pui.util;

import android.os.SystemClock;

/**
 * Drops a second tap that follows the first within half a second.
 */
public class PsdkClickUtils {
    private static long sLastClick;

    private PsdkClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClick != 0 && now - sLastClick < 500;
        sLastClick = now;
        return fast;
    }
}
