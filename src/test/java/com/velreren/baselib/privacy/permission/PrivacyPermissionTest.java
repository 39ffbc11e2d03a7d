/*
 * Tests for how PrivacyPermission combines the system permission with a per-scene grant, and for
 * the two pages it starts to ask for them. Each test calls a static request method, takes the page
 * it started through startedPage, builds it with Robolectric, and then clicks a button or feeds
 * onRequestPermissionsResult by hand. It idles the main looper so posted callbacks run, then
 * compares the strings they added to calls. The grant mode is static; setSupportNewGrantMode(true)
 * lasts only until the base class's @After clears it.
 */
package com.velreren.baselib.privacy.permission;

import static com.velreren.baselib.privacy.permission.PrivacyPermission.CheckState.CHECK_PERMISSION_DENIED;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.CheckState.CHECK_PERMISSION_GRANTED;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.CheckState.CHECK_PERMISSION_PARAM_ERROR;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.CheckState.CHECK_PERMISSION_SCENE_REJECT;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.SceneState.SCENE_STATE_DENIED;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.SceneState.SCENE_STATE_GRANT;
import static com.velreren.baselib.privacy.permission.PrivacyPermission.SceneState.SCENE_STATE_SYSTEM_PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.velreren.baselib.privacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPermissionTest extends PrivacyTestBase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void checksCombineTheSystemPermissionWithTheSceneInTheNewGrantModeOnly() {
        Map<String, String> scan = biz(BizName.BIZ_SCAN);
        // A scene type that does not match the biz name in the params is a parameter error,
        // checked before any permission is read.
        assertEquals(CHECK_PERMISSION_PARAM_ERROR, PrivacyPermission.checkSelfPermission(SceneType.WEATHER, scan, app, CAMERA));
        // A biz name the library does not know is also a parameter error, even with a matching
        // scene type.
        assertEquals(CHECK_PERMISSION_PARAM_ERROR, PrivacyPermission.checkSelfPermission(SceneType.SCAN, biz("biz_unknown"), app, CAMERA));
        // The base class grants storage, phone and audio only, so camera is still missing here.
        assertEquals(CHECK_PERMISSION_DENIED, PrivacyPermission.checkSelfPermission(SceneType.SCAN, scan, app, CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        // Without the new grant mode, holding the system permission is enough; the scene, never
        // turned on, is not consulted.
        assertEquals(CHECK_PERMISSION_GRANTED, PrivacyPermission.checkSelfPermission(SceneType.SCAN, scan, app, CAMERA));
        PrivacyPermission.setSupportNewGrantMode(true);
        // In the new grant mode the scene must be on as well, so the held camera permission alone
        // now gives a scene rejection.
        assertEquals(CHECK_PERMISSION_SCENE_REJECT, PrivacyPermission.checkSelfPermission(SceneType.SCAN, scan, app, CAMERA));
        // The scene state reports the scene itself as denied, apart from the system permission,
        // which is held.
        assertEquals(SCENE_STATE_DENIED, PrivacyPermission.getSceneGrantState(SceneType.SCAN, scan, app, CAMERA));
    }

    @Test
    public void theScenePageTurnsTheSceneOnAndAsksTheSystem() {
        PrivacyPermission.setSupportNewGrantMode(true);
        Map<String, String> scan = biz(BizName.BIZ_SCAN);
        // Camera is neither held nor granted for the scene, and the state reports the system
        // denial rather than the scene one.
        assertEquals(SCENE_STATE_SYSTEM_PERMISSION_DENIED, PrivacyPermission.getSceneGrantState(SceneType.SCAN, scan, app, CAMERA));
        // The title is passed and the content left empty; the callback records "granted msg" for
        // the asserts below.
        PrivacyPermission.requestScenePermission(SceneType.SCAN, scan, app, CAMERA, "Scan codes", "",
                (granted, msg) -> calls.add(granted + " " + msg));
        ScenePermissionActivity page = Robolectric.buildActivity(ScenePermissionActivity.class,
                startedPage(ScenePermissionActivity.class)).setup().get();
        // The title shown is the one passed to requestScenePermission.
        assertEquals("Scan codes", ((TextView) page.findViewById(R.id.scene_permission_title)).getText().toString());
        // With empty content, the page shows the camera's built-in content string.
        assertEquals(app.getString(R.string.system_permission_content_camera),
                ((TextView) page.findViewById(R.id.scene_permission_content)).getText().toString());

        // Allow turns the scene on and asks the system for exactly the one permission, which
        // Robolectric records but does not answer.
        page.findViewById(R.id.scene_permission_allow).performClick();
        assertArrayEquals(new String[]{CAMERA}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // The shadow grant comes first, so the held state agrees with the result fed in on the
        // next line.
        shadowOf(app).grantPermissions(CAMERA);
        // The answer is handed to the page by hand, with the request code it recorded.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The callback reaches calls only after the main looper runs what the page posted.
        idle();
        assertEquals(Arrays.asList("true scene and system permission granted"), calls);
        assertEquals(SCENE_STATE_GRANT, PrivacyPermission.getSceneGrantState(SceneType.SCAN, scan, app, CAMERA));
        // Grant data is keyed permission name plus scene: the granted scan scene reads "1".
        assertEquals("1", PrivacyPermission.getSystemScenePermissionGrantData(app).get("CAMERA_scan"));
        // The avatar scene under the same permission stays "0"; a grant covers only its own scene.
        assertEquals("0", PrivacyPermission.getSystemScenePermissionGrantData(app).get("CAMERA_avatar"));
    }

    @Test
    public void leavingTheScenePageAnswersNotGranted() {
        PrivacyPermission.setSupportNewGrantMode(true);
        PrivacyPermission.requestScenePermission(SceneType.SCAN, biz(BizName.BIZ_SCAN), app, CAMERA, "", "",
                (granted, msg) -> calls.add(granted + " " + msg));
        Robolectric.buildActivity(ScenePermissionActivity.class, startedPage(ScenePermissionActivity.class))
                .setup().get().findViewById(R.id.scene_permission_deny).performClick();
        idle();
        // The scene rejection reaches the callback as false with its own message.
        assertEquals(Arrays.asList("false scene rejected"), calls);
    }

    /**
     * Builds a weather-scene location request; timeLimitGuide turns the time-limit guide on or
     * off. Its callbacks record "granted [..]" or "denied [..]: msg".
     */
    private RequestConfig locationRequest(boolean timeLimitGuide) {
        return new RequestConfig.Builder(app).setPermissions(LOCATION).setSceneType(SceneType.WEATHER)
                .setBizParams(biz(BizName.BIZ_WEATHER)).setAllowTimeLimitGuide(timeLimitGuide)
                .setPermissionCallback(new RequestConfig.PermissionCallback() {
                    @Override
                    public void onGrantPermissions(List<String> granted, String msg) {
                        calls.add("granted " + granted);
                    }

                    @Override
                    public void onDeniedPermissions(List<String> denied, String msg) {
                        calls.add("denied " + denied + ": " + msg);
                    }
                }).build();
    }

    @Test
    public void thePrivacyPageAsksTheSystemThenHoldsToTheTimeLimit() {
        // Location is not held, so a page is started and asks the system at once.
        PrivacyPermission.requestPrivacyPermission(locationRequest(true));
        ActivityController<PrivacyPermissionActivity> first =
                Robolectric.buildActivity(PrivacyPermissionActivity.class, startedPage(PrivacyPermissionActivity.class)).setup();
        // The title comes from the location string resource; no title was passed in the config.
        assertEquals(app.getString(R.string.system_permission_title_location),
                ((TextView) first.get().findViewById(R.id.scene_permission_title)).getText().toString());
        first.get().onRequestPermissionsResult(shadowOf(first.get()).getLastRequestedPermission().requestCode,
                new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("denied [" + LOCATION + "]: system permission result", calls.get(0));

        // Asking again after that denial, with the time-limit guide on.
        PrivacyPermission.requestPrivacyPermission(locationRequest(true));
        PrivacyPermissionActivity second = Robolectric.buildActivity(PrivacyPermissionActivity.class,
                startedPage(PrivacyPermissionActivity.class)).setup().get();
        // Within the time limit the page does not ask the system on opening.
        assertNull(shadowOf(second).getLastRequestedPermission());
        // Allow now sends the user to the app's settings and reports a denial with its own
        // message.
        second.findViewById(R.id.scene_permission_allow).performClick();
        idle();
        assertEquals("denied [" + LOCATION + "]: time limit: settings opened", calls.get(1));
        // The settings page is started from the page, not from the application.
        Intent settings = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void aPrivacyPageRecreatedWhileTheSystemAsksTakesItsAnswerWithoutAskingAgain() {
        // The time-limit guide is off, so the recreated page cannot be held back by it.
        PrivacyPermission.requestPrivacyPermission(locationRequest(false));
        ActivityController<PrivacyPermissionActivity> page =
                Robolectric.buildActivity(PrivacyPermissionActivity.class, startedPage(PrivacyPermissionActivity.class)).setup();
        // Kept because the recreated page asks nothing and so records no code of its own.
        int requestCode = shadowOf(page.get()).getLastRequestedPermission().requestCode;
        // Recreated while the system request is outstanding, as on a rotation.
        page.recreate();
        idle();
        // The new instance must neither ask the system again nor report anything yet.
        assertNull(shadowOf(page.get()).getLastRequestedPermission());
        assertEquals(Arrays.asList(), calls);
        shadowOf(app).grantPermissions(LOCATION);
        // The answer to the first instance's request code, given to the new instance, completes
        // the request.
        page.get().onRequestPermissionsResult(requestCode, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList("granted [" + LOCATION + "]"), calls);
    }

    @Test
    public void heldPermissionsAreGrantedWithoutAPage() {
        // Location already held before the request.
        shadowOf(app).grantPermissions(LOCATION);
        PrivacyPermission.requestPrivacyPermission(locationRequest(true));
        // The grant callback runs at once, with no page and no idle needed.
        assertEquals(Arrays.asList("granted [" + LOCATION + "]"), calls);
        // Nothing was started, so startedPage would find no intent here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
