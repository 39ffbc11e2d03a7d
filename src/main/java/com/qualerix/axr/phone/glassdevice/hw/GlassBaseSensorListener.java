/*
 * Receives proximity detection as a boolean and the light level in lux.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassBaseSensorListener {
    void onPSensorUpdate(boolean recognize);
    void onLSensorUpdate(int lux);
}
