/*
 * Receives the new RKGlassDevice.GlassDisplayMode whenever the glass display mode changes.
 */
package com.qualerix.axr.phone.glassdevice.hw;

import com.qualerix.axr.phone.glassdevice.RKGlassDevice;

public interface GlassDisplayModeChangeListener {
    void onDisplaymodeChanged(RKGlassDevice.GlassDisplayMode displayMode);
}
