package com.velreren.baselib.privacy.permission;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.velreren.vr.privacy.LicenseUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app started, with the permissions it asks for at its start held, and the privacy policy
 * agreed to. Each test has a new application, whose
 * receivers the library's listener managers (process singletons) must register again.
 */
abstract class PrivacyTestBase {

    Application app;
    final List<String> calls = new ArrayList<>();

    @Before
    public void startAndAgree() throws Exception {
        for (Class<?> manager : new Class<?>[]{ContactListenerManager.class, StorageListenerManager.class,
                ScenePermissionListenerManager.class, PrivacyPermissionListenerManager.class}) {
            java.lang.reflect.Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // held already, so the launcher asks for nothing at its start
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        LicenseUtil.saveLicenseValue(app);
    }

    @After
    public void detectTheGrantModeAgain() {
        PrivacyPermission.setSupportNewGrantMode(null);
    }

    static Map<String, String> biz(String bizName) {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put(PrivacyPermission.BIZ_NAME, bizName);
        return bizParams;
    }

    /** The page the library started, checked to be the one the manifest names for its action. */
    Intent startedPage(Class<?> page) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(page.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
