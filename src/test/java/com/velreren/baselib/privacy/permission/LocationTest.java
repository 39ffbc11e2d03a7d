/*
 * Exercises PrivacyPermission.requestQYLocation for the weather scene under different location
 * policies, using app, biz, calls and idle from PrivacyTestBase. Each callback is logged to calls
 * as "ok message location". The system's answer arrives through the callback and is then served
 * from the cache.
 */
package com.velreren.baselib.privacy.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends PrivacyTestBase {

    /**
     * Builds the weather-scene request with the given policy, a 60-second timeout and a callback
     * that logs to calls.
     */
    private LocationConfig weather(int policy) {
        return new LocationConfig.Builder(app).setSceneType(SceneType.WEATHER).setBizParams(biz(BizName.BIZ_WEATHER))
                .setLocationPolicy(policy).setTimeout(60_000)
                .setQYLocationCallback((ok, msg, location) -> calls.add(ok + " " + msg + " " + location)).build();
    }

    @Test
    public void withoutPermissionNoLocationIsAskedFor() {
        // With no location permission, the call returns null and the callback reports failure at
        // once.
        assertNull(PrivacyPermission.requestQYLocation(weather(PrivacyPermission.LocationPolicy.LOCATION_POLICY_FIRST_CACHE_THEN_SYSTEM)));
        assertEquals(Arrays.asList("false NO Location Permission null"), calls);
    }

    @Test
    public void withPermissionTheSystemsLocationComesAndIsThenCached() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Asking the system directly returns null. The result comes through the callback after a
        // location is simulated and the looper is idled.
        assertNull(PrivacyPermission.requestQYLocation(weather(PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CALL_SYSTEM)));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // The callback's location is a QYLocation built from the system's provider, latitude,
        // longitude and accuracy.
        assertEquals("true location from system QYLocation{provider='gps', latitude=31.23, longitude=121.47, accuracy=5.0}", calls.get(0));

        // The cache-only policy now returns the stored location directly, and
        // getQYLocationOnlyCache gives its latitude and longitude as an array.
        QYLocation cached = PrivacyPermission.requestQYLocation(weather(PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CACHE));
        assertEquals(31.23, cached.getLatitude(), 0);
        assertArrayEquals(new double[]{31.23, 121.47},
                PrivacyPermission.getQYLocationOnlyCache(weather(PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CACHE)), 0);
    }
}
