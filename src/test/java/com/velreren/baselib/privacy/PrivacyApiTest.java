/*
 * Checks that PrivacyApi withholds personal data until the user agrees, which
 * LicenseUtil.saveLicenseValue records. Until then, location reads as empty and scene switches
 * read as null. Location also needs the coarse-location permission at the time of each call. The
 * running app is not reported as being in the background.
 */
package com.velreren.baselib.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.unity3d.player.UnityPlayerActivity;
import com.velreren.vr.privacy.LicenseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyApiTest {

    private Application app;

    @Before
    public void startTheApp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
    }

    @Test
    public void locationIsReadOnlyAfterTheUserAgreesAndWithThePermission() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        // The simulated location carries the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission granted but no agreement yet, the location is an empty string.
        assertEquals("", PrivacyApi.getPhGps(app));

        LicenseUtil.saveLicenseValue(app);
        // After agreement, the location is the latitude and longitude joined by a comma.
        assertEquals("39.9,116.4", PrivacyApi.getPhGps(app));
        // Revoking the permission afterwards empties the result again, so the permission is
        // checked on each read.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("", PrivacyApi.getPhGps(app));
    }

    @Test
    public void sceneSwitchesCountOnlyAfterTheUserAgrees() {
        // The switch set before agreement is kept, and only reading it waits for agreement. A
        // scene that was never set reads null.
        PrivacyApi.setSceneState(app, "CAMERA", "scan", true);
        assertNull(PrivacyApi.getSceneState(app, "CAMERA", "scan"));
        LicenseUtil.saveLicenseValue(app);
        assertEquals("true", PrivacyApi.getSceneState(app, "CAMERA", "scan"));
        assertNull(PrivacyApi.getSceneState(app, "CAMERA", "avatar"));
    }

    @Test
    public void theForegroundAppIsNotInTheBackground() {
        assertFalse(PrivacyApi.isAppProcessInBackground());
    }
}
