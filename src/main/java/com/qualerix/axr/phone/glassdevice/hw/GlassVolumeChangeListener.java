/*
 * Receives the glass volume level as an integer whenever it updates.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassVolumeChangeListener {
    /**
     * 音量更新
     */
    void onVolumeUpdate(int volume);
}
