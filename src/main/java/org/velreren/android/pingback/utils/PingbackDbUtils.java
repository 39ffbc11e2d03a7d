package org.velreren.android.pingback.utils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.mmkv.MmKvInit;

public final class PingbackDbUtils {
    private PingbackDbUtils() {
    }

    /**
     * Whether the pingback is kept in MMKV rather than SQLite: only while MMKV works.
     */
    public static boolean isHandlePingbackByMmkv(Pingback pingback) {
        return !MmKvInit.isMMKVInitError();
    }
}
