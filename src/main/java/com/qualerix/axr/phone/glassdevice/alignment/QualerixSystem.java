package com.qualerix.axr.phone.glassdevice.alignment;

/**
 * Hardware facts of the connected glass that the SDK records for the display alignment.
 */
public class QualerixSystem {

    /**
     * Optical type of the glass: 1 (A), 2 (B) or 3 (C).
     */
    private static volatile int HW_OPTICAL_TYPE = 1;

    public static void setHW_OPTICAL_TYPE(int type) {
        HW_OPTICAL_TYPE = type;
    }
}
