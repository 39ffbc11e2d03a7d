/*
 * Receives rotation vector and game rotation vector updates, each as a timestamp and quaternion.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassRotationVectorListener {
    void OnRotationVectorUpdate (long timestamp, float[] quaternion);
    void OnGameRotationVectorUpdate (long timestamp, float[] quaternion);
}
