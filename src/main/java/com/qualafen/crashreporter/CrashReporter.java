package com.qualafen.crashreporter;

/**
 * The crash reporter of this app; its parts (XCrashWrapper, BlockHandler) are started by the app.
 */
public class CrashReporter {

    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    /**
     * The version of the hot patch applied to the app: none is applied to this app, so it is
     * empty.
     */
    public String getPatchVersion() {
        return "";
    }
}
