package org.velreren.android.pingback.internal.mmkv;

import android.content.Context;

/**
 * MMKV, the memory-mapped key-value store, is a native library this program does not have: it
 * is never set up, and pingbacks are kept in SQLite.
 */
public final class MmKvInit {
    private MmKvInit() {
    }

    public static void initOnlyMmkv(Context context) {
    }

    public static boolean isMMKVInitError() {
        return true;
    }
}
