/*
 * Plain mutable holder for one location reading: a provider string, latitude, longitude and an
 * accuracy value, each set and read with no checks or conversions. Unset numbers read as 0 and the
 * provider as null, and toString prints all four values for logging.
 */
package com.velreren.baselib.privacy.permission;

public class QYLocation {
    private String mProvider;
    private double mLatitudeDegrees;
    private double mLongitudeDegrees;
    private float mHorizontalAccuracyMeters;

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public double getLatitude() {
        return mLatitudeDegrees;
    }

    public void setLatitude(double latitude) {
        mLatitudeDegrees = latitude;
    }

    public double getLongitude() {
        return mLongitudeDegrees;
    }

    public void setLongitude(double longitude) {
        mLongitudeDegrees = longitude;
    }

    public float getAccuracy() {
        return mHorizontalAccuracyMeters;
    }

    public void setAccuracy(float accuracy) {
        mHorizontalAccuracyMeters = accuracy;
    }

    @Override
    public String toString() {
        return "QYLocation{" +
                "provider='" + mProvider + '\'' +
                ", latitude=" + mLatitudeDegrees +
                ", longitude=" + mLongitudeDegrees +
                ", accuracy=" + mHorizontalAccuracyMeters +
                '}';
    }
}
