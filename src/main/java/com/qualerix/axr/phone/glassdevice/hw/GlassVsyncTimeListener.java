/*
 * Receives the frame time of each glass vsync in nanoseconds.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassVsyncTimeListener {
    void OnVsyncTimeUpdate (long frameTimeNanos);
}
