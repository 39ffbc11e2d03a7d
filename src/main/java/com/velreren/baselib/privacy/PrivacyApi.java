package com.velreren.baselib.privacy;

/**
 * Entry of the privacy library. The host registers its IPrivacyLogic here.
 */
public class PrivacyApi {

    /** Interval levels of a cached privacy value. */
    private static final int INTERVAL_MAJOR = 1;
    private static final int INTERVAL_NORMAL = 2;
    private static final int INTERVAL_BLOCK = 3;

    private static volatile IPrivacyLogic sPrivacyLogic;

    /**
     * Registers the host's logic; a later call replaces the earlier one.
     */
    public static void initPrivacyConfig(IPrivacyLogic privacyLogic) {
        sPrivacyLogic = privacyLogic;
    }

    /**
     * How long, in milliseconds, a value of the given interval level is reused before it is read
     * again: a major value 10 minutes, a normal one 1 minute; a blocked value is never read (-1)
     * and an unknown level is not cached (0).
     */
    public static long getDefaultInterval(int type) {
        switch (type) {
            case INTERVAL_MAJOR:
                return 10 * 60 * 1000L;
            case INTERVAL_NORMAL:
                return 60 * 1000L;
            case INTERVAL_BLOCK:
                return -1;
            default:
                return 0;
        }
    }
}
