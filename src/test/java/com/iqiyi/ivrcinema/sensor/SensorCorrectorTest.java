/*
 * Robolectric test that registers a shadow accelerometer and gyroscope, starts SensorCorrector,
 * and pushes one gyroscope event and 100 accelerometer events. It then stops the corrector and
 * reads the log entries under its tag. 101 events go out but exactly 100 entries are expected, so
 * the limit counts the readings of both sensors together.
 */
package com.iqiyi.ivrcinema.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorCorrectorTest {

    @Test
    public void theFirstHundredAccelerometerAndGyroscopeReadingsAreLogged() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Both sensors are added before the corrector is created and started, so they exist when
        // it queries the manager.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);

        SensorCorrector corrector = new SensorCorrector(app);
        corrector.correctSensor();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[] {1f, 2f, 3f}).build(), gyroscope);
        for (int i = 0; i < 100; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {4f, 5f, 6f}).build(), accelerometer);
        }
        corrector.stopSensor();

        assertEquals(100, ShadowLog.getLogsForTag("SensorCorrector").size());
        // The gyroscope entry has no comma after the colon, while the accelerometer entries carry
        // a leading comma, so each sensor has its own expected format.
        assertEquals("onSensorChanged: 1.0, 2.0, 3.0", ShadowLog.getLogsForTag("SensorCorrector").get(0).msg);
        assertEquals("onSensorChanged: , 4.0, 5.0, 6.0", ShadowLog.getLogsForTag("SensorCorrector").get(1).msg);
    }
}
