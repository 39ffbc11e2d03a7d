/*
 * Tests the SDK's exchange with another installed app that is signed with the same key. The flows
 * are reading that app's logged-in user, getting a login token from it and logging this app in
 * with that token, refusing an app signed with a different key, and round-tripping data through
 * DataEncryptor. Each call travels from InterflowSdk through the bound service's binder to
 * InterflowService running in this process, and the answers return through callbacks that the
 * tests await.
 */
package com.iqiyi.passportsdk.interflow;

import static com.iqiyi.passportsdk.PassportTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.passportsdk.PassportTestHost;
import com.iqiyi.passportsdk.interflow.api.HttpAuthRequest;
import com.iqiyi.passportsdk.interflow.callback.AuthLoginTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.AuthUserInfoBundleCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowService;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.login.PBLoginFlow;

import example.passport.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The other installed app is played by this tree's own InterflowService (its TransactHandler)
 * bound under the other app's package name, signed with this app's key.
 */
@RunWith(RobolectricTestRunner.class)
public class InterflowSdkTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = PassportTestHost.init();
        Application app = RuntimeEnvironment.getApplication();
        String other = InterflowConstants.QIYI_PACKAGE_NAME;
        ComponentName service = new ComponentName(other, "com.iqiyi.passportsdk.interflow.core.InterflowService");
        // Only equality matters: the same bytes sign both packages, and the unsupported-app test
        // swaps in different ones.
        Signature sign = new Signature(new byte[]{1, 2, 3, 4});
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{sign};
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        info.versionName = "15.1.0";
        info.signatures = new Signature[]{sign};
        pm.installPackage(info);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("iqiyi.intent.action.passport.InterflowService"));
        // Android tells no connection of its own unbinding; Robolectric would, so unbinding is refused
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Binding to the other app's component hands back the binder of a locally set-up
        // InterflowService.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(InterflowService.class).onBind(new Intent()));
    }

    @Test
    public void otherAppAnswersItsUserAndATokenThatLogsThisAppIn() {
        String cookie = PassportLoginTest.login(server, "13700000001");
        String uid = PBUtil.getUserId();
        // Setting the silent-login app from an Activity stores the other app's package name in
        // PBLoginFlow. Passing null does the same through the application context.
        InterflowSdk.setSilentLoginApp(Robolectric.buildActivity(Activity.class).get());
        assertEquals(InterflowConstants.QIYI_PACKAGE_NAME, PBLoginFlow.get().getPkgName());

        final Bundle[] info = new Bundle[1];
        // A failure stores Bundle.EMPTY so that the wait ends and the asserts report it, rather
        // than timing out.
        InterflowSdk.getIqiyiUserInfo(new AuthUserInfoBundleCallback() {
            @Override
            public void onGetUserInfo(Bundle bundle) {
                info[0] = bundle;
            }

            @Override
            public void onFail() {
                info[0] = Bundle.EMPTY;
            }
        });
        await(() -> info[0] != null);
        assertTrue(info[0].getBoolean("KEY_INFO_ISLOGIN"));
        assertEquals(uid, info[0].getString("KEY_INFO_UID"));
        assertTrue(info[0].getBoolean("KEY_NEED_IQIYI_AUTH"));

        final String[] token = new String[1];
        InterflowSdk.getInterflowToken(new AuthLoginTokenCallback() {
            @Override
            public void onGetToken(String t) {
                token[0] = t;
            }

            @Override
            public void onFail() {
                token[0] = "failed";
            }
        });
        await(() -> token[0] != null);
        assertEquals(24, token[0].length());

        // Logging out first leaves optLogin as the only source of the session. It restores the
        // same user id with a new cookie, and a second use of the same token is refused with
        // P00501.
        PB.logout();
        final String[] result = new String[1];
        HttpAuthRequest.optLogin(token[0], PassportLoginTest.record(result));
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertEquals(uid, PBUtil.getUserId());
        assertNotEquals(cookie, PBUtil.getAuthcookie());
        result[0] = null;
        HttpAuthRequest.optLogin(token[0], PassportLoginTest.record(result));
        await(() -> result[0] != null);
        assertEquals("P00501", result[0]);
    }

    @Test
    public void appsSignedWithAnotherKeyAreNotSupported() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Giving the other package different signature bytes makes the support check answer false.
        pm.getInternalMutablePackageInfo(InterflowConstants.QIYI_PACKAGE_NAME).signatures =
                new Signature[]{new Signature(new byte[]{9, 9})};
        assertFalse(InterflowSdk.isIqiyiSupport(RuntimeEnvironment.getApplication()));
        final String[] failed = new String[1];
        PBLoginFlow.get().setPkgName("");
        InterflowSdk.getInterflowToken(new AuthLoginTokenCallback() {
            @Override
            public void onGetToken(String t) {
                failed[0] = t;
            }

            @Override
            public void onFail() {
                failed[0] = "failed";
            }
        });
        // No await is needed because the token request fails before returning when the package
        // name is empty and the other app is unsupported.
        assertEquals("failed", failed[0]);
    }

    @Test
    public void dataEncryptorRoundTripNeedsTheSameRequestKey() {
        long key = DataEncryptor.generateRequestKey();
        String secret = DataEncryptor.encrypt("user name", key);
        assertEquals("user name", DataEncryptor.decrypt(secret, key));
        // Decrypting with a different request key answers null instead of the text. The
        // one-argument encrypt and decrypt pair round-trips without any request key.
        assertNull(DataEncryptor.decrypt(secret, key + 1));
        assertEquals("user name", DataEncryptor.decrypt(DataEncryptor.encrypt("user name")));
    }

    @Test
    public void withoutAPageTheAppContextPicksTheOtherApp() {
        InterflowSdk.setSilentLoginApp(null);
        assertEquals(InterflowConstants.QIYI_PACKAGE_NAME, PBLoginFlow.get().getPkgName());
    }
}
