package com.iqiyi.passportsdk;

/**
 * Runs the host's initializer once, on whichever thread first needs the SDK; other threads wait
 * for it.
 */
public class PassportLazyInitializer {
    private static boolean sDone;

    private PassportLazyInitializer() {
    }

    /** Nothing happens while no initializer is stored. */
    public static synchronized void lazyInit() {
        PassportInitializer initializer = PassportInitializerHolder.initializer;
        if (sDone || initializer == null) {
            return;
        }
        sDone = true;
        initializer.realInit();
    }

    public static void init() {
        lazyInit();
    }
}
