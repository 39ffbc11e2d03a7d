/*
 * Receives glass gyroscope readings as a timestamp and a value array.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassGyroscopListener {
    void OnGyroscopEvnet (long timestamp, float[] data);
}
