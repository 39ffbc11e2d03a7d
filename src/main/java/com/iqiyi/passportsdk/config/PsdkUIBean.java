/*
 * Light-theme colours held in public, writable fields. PsdkUIController returns its own instance
 * of this class when the host supplies no bean, and PsdkDarkThemeUIBean overrides every field.
 */
package com.iqiyi.passportsdk.config;

/**
 * Colours of the passport views (light theme).
 */
public class PsdkUIBean {
    public String textColorLevel1 = "#333333";
    public String textColorLevel3 = "#999999";
    public String liteEditTextColor = "#333333";
    public String editTextLineColor = "#E6E6E6";
    public String otherWayLineColor = "#E6E6E6";
    public String devideLineColor = "#E6E6E6";
    public String middleLineColor = "#E6E6E6";
    public String bgColor = "#FFFFFF";
    public String protocolTextColor = "#4963FF";
}
