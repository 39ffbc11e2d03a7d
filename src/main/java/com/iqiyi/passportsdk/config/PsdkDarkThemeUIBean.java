/*
 * Dark-theme colour set that the passport views can use wherever a PsdkUIBean is expected, since
 * it extends the light bean.
 */
package com.iqiyi.passportsdk.config;

/**
 * Colours of the passport views (dark theme).
 */
public class PsdkDarkThemeUIBean extends PsdkUIBean {
    /**
     * The light field initializers run first, and then this constructor replaces all nine colours.
     */
    public PsdkDarkThemeUIBean() {
        textColorLevel1 = "#E6FFFFFF";
        textColorLevel3 = "#66FFFFFF";
        liteEditTextColor = "#E6FFFFFF";
        editTextLineColor = "#2E3033";
        otherWayLineColor = "#2E3033";
        devideLineColor = "#2E3033";
        middleLineColor = "#2E3033";
        bgColor = "#191C21";
        protocolTextColor = "#6F86FF";
    }
}
