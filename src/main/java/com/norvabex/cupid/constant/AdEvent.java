/*
 * Ad events with the int codes that value() gives for reporting to cupid.
 */
package com.norvabex.cupid.constant;

/**
 * Ad events reported to cupid.
 */
public enum AdEvent {
    AD_EVENT_IMPRESSION(0),
    AD_EVENT_CLICK(1);

    private final int value;

    AdEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
