/*
 * Receives the glass brightness level as an integer whenever it updates.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassBrightnessChangeListener {
    /**
     * 亮度更新
     */
    void onBrightnessUpdate(int lightLevel);
}
