package com.iqiyi.vivopush;

/** How vivo notification clicks reach the app. */
public final class ViviJumpUtils {

    private ViviJumpUtils() {
    }

    /**
     * True: a click opens VivoPushTransferActivity, which forwards it (the vivo SDK gives no
     * click callback of its own here).
     */
    public static boolean needJump() {
        return true;
    }
}
