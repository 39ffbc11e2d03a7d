/*
 * Tests CupidUtils and DeviceInfo under Robolectric. initSdkStatus sends its status JSON to
 * ShadowCupidJni, and sentStatus reads back the latest one. Each case changes the environment
 * (system properties, installed packages, secure settings) and then calls it again. The
 * advertising id case registers a binder that answers in the form getAAID reads, and checks that
 * the id comes through.
 */
package com.norvabex.cupid.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.norvabex.cupid.ShadowCupidJni;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CupidUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowCupidJni.reset();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Calls initSdkStatus afresh each time, so a package installed between two calls shows in the
     * next status.
     */
    private JSONObject sentStatus() throws Exception {
        CupidUtils.initSdkStatus(app);
        return new JSONObject(ShadowCupidJni.sdkStatus.get(ShadowCupidJni.sdkStatus.size() - 1));
    }

    @Test
    public void sdkStatusOfAndroid() throws Exception {
        // The http.agent system property is what gets sent as android_ua.
        System.setProperty("http.agent", "Dalvik/2.1.0");
        JSONObject status = sentStatus();
        assertEquals("2", status.getString("os_type"));
        // Without the Harmony markers, the version is "-1" and the pure mode is -1.
        assertEquals("-1", status.getString("harmony_version"));
        assertEquals(-1, status.getInt("harmony_pure_mode"));
        assertEquals("Dalvik/2.1.0", status.getString("android_ua"));
        // Empty until the package is installed, then "1".
        assertEquals("", status.getString("baidu_box_installed"));
        assertEquals("2", CupidUtils.getOsType());

        install("com.baidu.searchbox");
        assertEquals("1", sentStatus().getString("baidu_box_installed"));
    }

    @Test
    public void sdkStatusOfHarmony() throws Exception {
        install("com.huawei.ohos.famanager");
        // With the famanager package installed, os_type becomes "5". The version comes from this
        // system property and the pure mode from the secure setting pure_mode_state.
        ShadowSystemProperties.override("hw_sc.build.platform.version", "3.0.0");
        Settings.Secure.putInt(app.getContentResolver(), "pure_mode_state", 1);
        JSONObject status = sentStatus();
        assertEquals("5", status.getString("os_type"));
        assertEquals("3.0.0", status.getString("harmony_version"));
        assertEquals(1, status.getInt("harmony_pure_mode"));
    }

    @Test
    public void base64Helpers() {
        assertEquals("YWI=", CupidUtils.base64Encode("ab"));
        assertEquals("YWI", CupidUtils.base64EncodeUrlSafe("ab"));
        // The url-safe form has no padding and uses '-' and '_' where the standard alphabet has
        // '+' and '/', as these input bytes show.
        assertEquals("Pz8-Pz8_", CupidUtils.base64EncodeUrlSafe("??>???"));
        assertEquals("", CupidUtils.base64EncodeUrlSafe(""));
        assertEquals("", CupidUtils.convertCStringToJniSafeString(null));
    }

    @Test
    public void advertisingIdFromTheSystemsServiceOrEmpty() throws Exception {
        // No service is installed yet, so an empty string comes back.
        assertEquals("", DeviceInfo.getAAID(app));

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ComponentName service = new ComponentName("com.google.android.gms", "AdvertisingIdService");
        install(service.getPackageName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(intent.getAction()));
        // The binder checks the caller's interface token, then writes no exception followed by the
        // id string, which is the reply getAAID is expected to parse.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, service, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                return true;
            }
        });
        // the service connects on the main thread, so the id is read on another
        FutureTask<String> aaid = new FutureTask<>(() -> DeviceInfo.getAAID(app));
        new Thread(aaid).start();
        // Runs the main looper's queued work, which includes the service connection, every 10 ms
        // for at most about 5 seconds while the task is still pending.
        for (int i = 0; i < 500 && !aaid.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", aaid.get(1, TimeUnit.SECONDS));
    }
}
