package org.velreren.android.pingback;

/**
 * Names of the scheduling triggers, for the log.
 */
final class PbTrigger {
    private static final String[] NAMES = {"DELAY_TIME_UP", "CLIENT_START", "2", "ADD", "SWEEP",
            "MMKV_SWEEP", "MMKV_DELAY_TIME_UP", "MMKV_CLIENT_START"};

    static String getPbTrigger(int from) {
        return from >= 0 && from < NAMES.length ? NAMES[from] : String.valueOf(from);
    }
}
