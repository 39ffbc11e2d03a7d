/*
 * Checks the permission request that creating `UnityPlayerActivity` triggers. Robolectric records
 * a runtime permission request as an intent started for result. The test reads that intent's
 * action and permission names, and checks that no such intent appears once every listed permission
 * is held.
 */
package com.velreren.vr.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * The permissions asked for on creation. `assertArrayEquals` also compares order, so the
     * request must list them in exactly this order.
     */
    private static final String[] ON_START = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO"};

    @Test
    public void permissionsOfPermissionsPropertiesAreRequestedWhenAnActivityIsCreated() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The next started-for-result intent is the permission request, so its extra holds the
        // names that were asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(ON_START, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test
    public void nothingIsRequestedWhenAllAreGranted() {
        // All four are granted before setup, so a null next request shows that permissions already
        // held are not asked for again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ON_START);
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
