/*
 * Receives glass sensor callbacks (light, proximity, accelerometer, gyroscope, magnetic field,
 * rotation vectors and vsync frame time) through a single processor object that callers obtain
 * from getInstance.
 */
package com.qualerix.axr.phone.glassdevice.hw;

import com.qualerix.utils.RKSingleton;

public class RKSensorProcessor implements GlassSensorListener{

    /**
     * create() is the only place in this file that calls the private constructor, so callers get
     * the processor only through singleton.get().
     */
    private static final RKSingleton<RKSensorProcessor> singleton = new RKSingleton<RKSensorProcessor>() {
        @Override
        public RKSensorProcessor create() {
            return new RKSensorProcessor();
        }
    };

    public static RKSensorProcessor getInstance() {
        return singleton.get();
    }

    private RKSensorProcessor() {

    }

    @Override
    public void onLSensorUpdate(int lux) {

    }

    @Override
    public void onPSensorUpdate(boolean recognize) {

    }

    @Override
    public void OnAcceleroMeterEvent(long timestamp, float[] values) {

    }

    @Override
    public void OnGyroscopEvnet(long timestamp, float[] values) {

    }

    @Override
    public void OnMagnetFieldEvent(long timestamp, float[] values) {

    }

    @Override
    public void OnRotationVectorUpdate(long timestamp, float[] values) {

    }

    @Override
    public void OnGameRotationVectorUpdate(long timestamp, float[] values) {

    }

    @Override
    public void OnVsyncTimeUpdate(long frameTimeNanos) {

    }
}
