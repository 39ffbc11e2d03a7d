/*
 * Receives glass magnetic field readings as a timestamp and a value array.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassMagnetFieldListener {
    void OnMagnetFieldEvent (long timestamp, float[] data);
}
