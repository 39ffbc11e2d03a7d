/*
 * Event frequency levels ordered from lowest up to the system default highest, plus an unknown
 * value.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public enum RKEventFreq {
    /**
     * 最低频率
     */
    MODE_LOWEST,
    /**
     * 低频率
     */
    MODE_LOW,
    /**
     * 中频率
     */
    MODE_MEDIUM,
    /**
     * 高频率
     */
    MODE_HIGH,
    /**
     * 系统默认最高频率
     */
    MODE_HIGHEST_DEF,
    /**
     * unknow
     */
    MODE_UNKNOW
}
