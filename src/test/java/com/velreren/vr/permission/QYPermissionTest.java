/*
 * Checks `QYPermission` against the system permission dialog using two permissions, CAMERA and
 * ACCESS_FINE_LOCATION. `requestAndAnswer` makes the request, reads the started dialog intent and
 * feeds back a simulated result. The recording callback then turns each outcome into a line in
 * `calls`. Each test compares those lines with the expected report: all granted, denied plus
 * granted, or never ask again. Held permissions and the app settings screen are checked
 * separately.
 */
package com.velreren.vr.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QYPermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Permissions are passed as one comma-separated string. The callback reports results in the
     * same form, e.g. "granted " followed by both names joined with a comma.
     */
    private static final String BOTH = CAMERA + "," + LOCATION;

    private Application app;
    private Activity activity;
    /**
     * Filled by the callback, one line per call, so a test can check both which callbacks ran and
     * how many times.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted(String granted) {
            calls.add("granted " + granted);
        }

        @Override
        public void onDenied(String denied, String granted) {
            calls.add("denied " + denied + " granted " + granted);
        }

        @Override
        public void onNeverAskAgain(String neverAskAgain) {
            calls.add("never " + neverAskAgain);
        }
    };

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Granting the four permissions the activity requests on creation keeps that request out
        // of the way. Otherwise it would be the next started intent and `requestAndAnswer` would
        // read the wrong one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Requests both permissions and answers the system dialog with the results given. */
    private void requestAndAnswer(int cameraResult, int locationResult) {
        QYPermission.requestPermissions(activity, BOTH, callback);
        // Idles the main looper so that a request posted there has been made before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(CAMERA, LOCATION),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // Simulates the user's answer by returning RESULT_OK with the names and a result for each,
        // in the same order as the request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA, LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{cameraResult, locationResult}));
    }

    @Test
    public void aGrantedRequestReportsAllGranted() {
        assertFalse(QYPermission.hasPermissions(activity, BOTH));
        requestAndAnswer(PERMISSION_GRANTED, PERMISSION_GRANTED);
        // With both granted, `onGranted` runs once with the same comma-joined string that was
        // requested.
        assertEquals(Arrays.asList("granted " + BOTH), calls);
    }

    @Test
    public void aDenialReportsTheDeniedAndTheGranted() {
        // If the system still says a rationale should be shown for LOCATION, its denial counts as
        // a plain denial. The report then names LOCATION as denied and CAMERA as granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        requestAndAnswer(PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied " + LOCATION + " granted " + CAMERA), calls);
    }

    @Test
    public void neverAskAgainWinsOverADenial() {
        // Both are denied but only CAMERA is flagged for a rationale, so LOCATION counts as never
        // ask again. The single `onNeverAskAgain` call replaces `onDenied` entirely: CAMERA's
        // plain denial is not reported.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requestAndAnswer(PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(Arrays.asList("never " + LOCATION), calls);
    }

    @Test
    public void heldPermissionsAreNotAskedFor() {
        // Once both are held, `hasPermissions` is true and the request must finish without
        // starting the dialog.
        shadowOf(app).grantPermissions(CAMERA, LOCATION);
        assertTrue(QYPermission.hasPermissions(activity, BOTH));
        QYPermission.requestPermissions(activity, BOTH, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void appSettingOpensThisAppsDetails() {
        QYPermission.startAppSetting(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a `package:` URI built from its own package
        // name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
