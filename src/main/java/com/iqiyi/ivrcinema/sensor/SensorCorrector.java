/*
 * Registers one shared listener for the default accelerometer and gyroscope and logs their raw
 * readings at verbose level. It stops logging after 100 events in total but stays registered.
 * correctSensor must run before stopSensor, because it obtains the SensorManager that stopSensor
 * uses. No reading is changed or stored.
 */
package com.iqiyi.ivrcinema.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorCorrector implements SensorEventListener {

    private static SensorCorrector self = null;
    private Context mContext;
    private SensorManager mSensorManager;

    protected SensorCorrector(Context context) {
        mContext = context;
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored for the life of the process.
     */
    public static SensorCorrector getInstance(Context context) {
        if (self == null) {
            self = new SensorCorrector(context);
        }
        return self;
    }

    public void correctSensor() {
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        // If a device lacks one of these sensors, getDefaultSensor returns null and that
        // registration returns false. The other sensor is still registered.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void stopSensor() {
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event comes from a single sensor, so only one branch runs. Accelerometer lines
        // start with ", " and gyroscope lines do not, which tells them apart in the log.
        String eventStr = "";
        // The counter is shared by both sensors and is never reset. Once 100 events are logged,
        // later events are ignored, even after stopSensor and a new correctSensor.
        if (mLogCount < 100) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // X/Y/Z轴角速度
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                eventStr += x+", "+y+", "+z;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                eventStr += ", "+x+", "+y+", "+z;
            }

            Log.v("SensorCorrector", "onSensorChanged: " + eventStr);
            mLogCount++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * It is declared after the methods but still set to 0 when the object is constructed, like any
     * other field initializer.
     */
    private int mLogCount = 0;
}
