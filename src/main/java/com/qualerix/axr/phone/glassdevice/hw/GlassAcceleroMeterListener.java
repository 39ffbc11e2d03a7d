/*
 * Receives glass accelerometer readings as a timestamp and a value array.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassAcceleroMeterListener {
    void OnAcceleroMeterEvent (long timestamp, float[] data);
}
