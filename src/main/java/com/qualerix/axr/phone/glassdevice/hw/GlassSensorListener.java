/*
 * Gathers the callbacks of the separate glass sensor listeners into one interface, with the same
 * signatures: accelerometer, magnetic field, gyroscope, both rotation vectors, proximity, light
 * and vsync frame time. One implementing object receives every one of these event types.
 */
package com.qualerix.axr.phone.glassdevice.hw;

public interface GlassSensorListener {
    // 加速度
    void OnAcceleroMeterEvent (long timestamp, float[] data);
    // 磁场
    void OnMagnetFieldEvent (long timestamp, float[] data);
    // 陀螺仪
    void OnGyroscopEvnet (long timestamp, float[] data);
    // GameRotationVector
    void OnGameRotationVectorUpdate (long timestamp, float[] quaternion);
    // RotationVector
    void OnRotationVectorUpdate (long timestamp, float[] quaternion);
    // p sensor
    void onPSensorUpdate(boolean recognize);
    // l sensor
    void onLSensorUpdate(int lux);
    // vsync
    void OnVsyncTimeUpdate (long frameTimeNanos);
}
