/*
 * Checks the privacy logic that is registered with `PrivacyApi` when `UnityPlayerActivity` is
 * created. The test reads the logic back through reflection. It then checks that the logic holds
 * the application context and that it reports licensed only after the license value is saved.
 */
package com.velreren.vr.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.unity3d.player.UnityPlayerActivity;
import com.velreren.baselib.privacy.IPrivacyLogic;
import com.velreren.baselib.privacy.PrivacyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyApiContextTest {

    @Test
    public void registeredLogicIsLicensedOnlyAfterTheAgreementIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the activity is what registers the logic, so it must happen before the field is
        // read.
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // The registered logic sits in `PrivacyApi`'s private static `sPrivacyLogic`. Because the
        // field is static, `get(null)` reads it.
        java.lang.reflect.Field field = PrivacyApi.class.getDeclaredField("sPrivacyLogic");
        field.setAccessible(true);
        IPrivacyLogic logic = (IPrivacyLogic) field.get(null);

        assertSame(app, logic.getContext());
        assertTrue(logic.isMainProcess(app));
        assertFalse(logic.isLicensed());
        LicenseUtil.saveLicenseValue(app);
        // `isLicensed` is asked again after saving, so it must reflect the stored value at the
        // time of each call, not at registration.
        assertTrue(logic.isLicensed());
    }
}
