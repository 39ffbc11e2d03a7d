package com.norvabex.cupid.constant;

/**
 * App ids known to cupid.
 */
public enum CupidAppId {
    APP_ID_UNKNOWN(-1);

    private final int value;

    CupidAppId(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
