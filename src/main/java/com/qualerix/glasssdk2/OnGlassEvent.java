/*
 * Base callback class whose handlers for touch, keys, sensor readings, display settings, vsync and
 * connection state all do nothing, so a subclass overrides only the events it needs.
 */
package com.qualerix.glasssdk2;

public class OnGlassEvent {

    public void OnTouchEvent(int keyType, int event) {
    }

    public void OnTouchPress(int event) {
    }

    public void OnPSensorUpdate(boolean near) {
    }

    public void OnLSensorUpdate(int cm) {
    }

    /**
     * Each motion-sensor handler receives a long time value and a float array of readings.
     */
    public void OnGyroscopeEvent(long time, float[] value) {
    }

    public void OnMagnetFieldEvent(long time, float[] value) {
    }

    public void OnConnect() {
    }

    public void OnDisconnect() {
    }

    public void OnKeyPress(int keyType, boolean down) {
    }

    public void OnVolumeUpdate(int volume) {
    }

    public void OnDisplayModeUpdate(int mode) {
    }

    public void OnBrightnessUpdate(int brightness) {
    }

    public void OnRotationVectorUpdate(long time, float[] value) {
    }

    public void OnGameRotationVectorUpdate(long time, float[] value) {
    }

    public void OnVsyncTimeUpdate(long nano) {
    }

    public void OnAcceleratorMeterEvent(long time, float[] value) {
    }

    public void OnAccuracyChanged(int sensor_type, int accuracy) {
    }
}
