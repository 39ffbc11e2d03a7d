/*
 * Exercises account flows of the passport SDK against the PassportServer that
 * PassportTestHost.init starts: QR-code login of a second terminal, the environment check and its
 * single retry, listing and kicking online devices, the PassportModule query and action entry
 * points, and reuse of pooled PassportExBean objects. Most tests first log a phone in through
 * PassportLoginTest.login and then call an asynchronous API. Its ICallback or module Callback
 * writes the outcome into a one-slot Object array. waitFor runs the main looper until that slot
 * fills, takes the value and clears the slot, so one array can carry a chain of calls in order.
 */
package com.iqiyi.passportsdk;

import static com.iqiyi.passportsdk.PassportLoginTest.login;
import static com.iqiyi.passportsdk.PassportTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.ScanOpt;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.internal.EntryptByAES;
import com.iqiyi.psdk.base.utils.PBUtils;

import example.passport.PassportServer;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.icommunication.Callback;

@RunWith(RobolectricTestRunner.class)
public class PassportAccountTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = PassportTestHost.init();
    }

    /** Records the outcome of an ICallback: the value, or "failed:" and the error. */
    static <T> ICallback<T> into(final Object[] box) {
        // A failure is stored as a string, so the slot is non-null even when the error itself is
        // null (it becomes "failed:null") and waitFor still returns.
        return new ICallback<T>() {
            @Override
            public void onSuccess(T result) {
                box[0] = result;
            }

            @Override
            public void onFailed(Object error) {
                box[0] = "failed:" + error;
            }
        };
    }

    /**
     * Module-callback counterpart of into. Success stores only "ok" and drops the result. Failure
     * stores "fail:" plus the error, so a null error gives "fail:null", which the unknown-action
     * check expects.
     */
    static <V> Callback<V> intoModule(final Object[] box) {
        return new Callback<V>() {
            @Override
            public void onSuccess(V result) {
                box[0] = "ok";
            }

            @Override
            public void onFail(Object error) {
                box[0] = "fail:" + error;
            }
        };
    }

    /**
     * Waits through PassportTestHost.await, so a callback that never fires fails the test after 20
     * seconds. Clearing the slot afterwards keeps the next call's result apart from this one.
     */
    static Object waitFor(Object[] box) {
        await(() -> box[0] != null);
        Object value = box[0];
        box[0] = null;
        return value;
    }

    @Test
    public void qrTokenIsGeneratedScannedConfirmedAndLogsTheTerminalIn() {
        String phoneCookie = login(server, "13900000001");
        Object[] box = new Object[1];
        PassportApi.genQrloginToken("", "86", "649", PassportAccountTest.<String>into(box));
        String qr = (String) waitFor(box);
        // Polling before any scan must fail with the server's "not scanned yet" message.
        PassportApi.isQrTokenLogin(qr, PassportAccountTest.<String>into(box));
        assertEquals("failed:not scanned yet", waitFor(box));

        // doOptLogin records this device, identified by PBUtils.getQyId, as the scanned terminal
        // in MdeviceCache. From then on, polling fails with SCAN_SUCCESS_CODE until the login is
        // confirmed.
        ScanOpt.doOptLogin(qr, intoModule(box));
        assertEquals("ok", waitFor(box));
        assertEquals(PBUtils.getQyId(), MdeviceCache.get().getScannedTerminal().deviceId);
        PassportApi.isQrTokenLogin(qr, PassportAccountTest.<String>into(box));
        assertEquals("failed:" + PassportApi.SCAN_SUCCESS_CODE, waitFor(box));

        // Only after doOPTLoginDirect does polling succeed. It answers a 32-character cookie for
        // the terminal that differs from the phone's cookie.
        ScanOpt.doOPTLoginDirect(qr, intoModule(box));
        assertEquals("ok", waitFor(box));
        PassportApi.isQrTokenLogin(qr, PassportAccountTest.<String>into(box));
        String terminalCookie = (String) waitFor(box);
        assertNotEquals(phoneCookie, terminalCookie);
        assertEquals(32, terminalCookie.length());
    }

    @Test
    public void environmentCheckRetriesOnceAfterAFailure() {
        Object[] box = new Object[1];
        login(server, "13900000002");
        PassportApi.checkEnvironment("139****0002", "13900000002", "86", 1, PassportAccountTest.<CheckEnvResult>into(box));
        assertEquals(1, ((CheckEnvResult) waitFor(box)).getLevel());
        assertEquals(0, Collections.frequency(server.requests, "/apis/security/check_env_retry.action"));

        // After logout the check fails, and exactly one request reaches check_env_retry.action.
        // Counting the path in server.requests catches both a missing retry and a repeated one.
        PB.logout();
        PassportApi.checkEnvironment("139****0002", "13900000002", "86", 1, PassportAccountTest.<CheckEnvResult>into(box));
        assertTrue(String.valueOf(waitFor(box)).startsWith("failed:"));
        assertEquals(1, Collections.frequency(server.requests, "/apis/security/check_env_retry.action"));
    }

    @Test
    public void deviceListShowsEachDeviceAndKickLogsOneOut() throws Exception {
        login(server, "13900000003");
        String code = PassportLoginTest.sendSmsCode(server, "13900000003");
        // A second device logs in to the same account directly over OkHttp, with the SMS code, the
        // AES-encrypted phone and qyid other-device. This gives the account two sessions without
        // touching this process's login state.
        OkHttpClient other = new OkHttpClient();
        FormBody form = new FormBody.Builder().add("area_code", "86").add("authCode", code)
                .add("cellphoneNumber", EntryptByAES.encrypt("13900000003")).add("qyid", "other-device")
                .add("device_name", "TV").build();
        try (Response r = other.newCall(new Request.Builder().post(form)
                .url("https://passport.example/apis/reglogin/cellphone_authcode_login.action").build()).execute()) {
            assertEquals("A00000", new JSONObject(r.body().string()).optString("code"));
        }
        Object[] box = new Object[1];
        MdeviceApiNew.getOnlineDevice(PassportAccountTest.<OnlineDeviceInfoNew>into(box));
        OnlineDeviceInfoNew devices = (OnlineDeviceInfoNew) waitFor(box);
        assertEquals(2, devices.devices.size());
        // The list order is not fixed, so the other device is picked by the first entry's
        // isCurrent flag: if entry 0 is current, the TV is entry 1, otherwise it is entry 0.
        OnlineDeviceInfoNew.Device tv = devices.devices.get(devices.devices.get(0).isCurrent ? 1 : 0);
        assertEquals("other-device", tv.deviceId);

        // After a successful kick only the current device is listed, and kicking the same device
        // again is refused with P00902.
        MdeviceApiNew.kickDevice(tv.loginTime, 1, tv.deviceName, "13900000003", tv.deviceId, PassportAccountTest.<JSONObject>into(box));
        assertEquals("A00000", ((JSONObject) waitFor(box)).optString("code"));
        MdeviceApiNew.getOnlineDevice(PassportAccountTest.<OnlineDeviceInfoNew>into(box));
        assertTrue(((OnlineDeviceInfoNew) waitFor(box)).devices.get(0).isCurrent);
        MdeviceApiNew.kickDevice(tv.loginTime, 1, tv.deviceName, "13900000003", tv.deviceId, PassportAccountTest.<JSONObject>into(box));
        assertEquals("P00902", ((JSONObject) waitFor(box)).optString("code"));
    }

    @Test
    public void passportModuleAnswersLoginStateAndTakesActions() {
        PassportModule module = PassportModule.get();
        // Action 100 answers the login state as a Boolean: FALSE before login and TRUE after.
        // Action 102 answers the cookie, 103 the user id, 101 the UserInfo, and an unknown action
        // answers null.
        assertEquals(Boolean.FALSE, module.getDataFromModule(PassportExBean.obtain(100)));
        String cookie = login(server, "13900000004");
        assertEquals(Boolean.TRUE, module.getDataFromModule(PassportExBean.obtain(100)));
        assertEquals(cookie, module.getDataFromModule(PassportExBean.obtain(102)));
        assertEquals(PBUtil.getUserId(), module.getDataFromModule(PassportExBean.obtain(103)));
        UserInfo user = module.getDataFromModule(PassportExBean.obtain(101));
        assertEquals("13900000004", user.getUserPhoneNum());
        assertNull(module.getDataFromModule(PassportExBean.obtain(99999)));

        Object[] box = new Object[1];
        module.sendDataToModule(PassportExBean.obtain(99999), intoModule(box));
        assertEquals("fail:null", waitFor(box));
        module.sendDataToModule(PassportExBean.obtain(202), intoModule(box));
        assertEquals("ok", waitFor(box));
        // Action 209 renews the given cookie, so PBUtil afterwards holds a different one.
        PassportExBean renew = PassportExBean.obtain(209);
        renew.authcookie = cookie;
        module.sendDataToModule(renew, intoModule(box));
        assertEquals("ok", waitFor(box));
        assertNotEquals(cookie, PBUtil.getAuthcookie());

        // Action 201 is sent with no callback, so the test waits on PB.isLogin instead of the
        // slot.
        module.sendDataToModule(PassportExBean.obtain(201), null);
        await(() -> !PB.isLogin());
        // Action 200 logs in by the cookie that the renewal already replaced, so it fails with
        // "login has expired" and nobody is logged in.
        PassportExBean byCookie = PassportExBean.obtain(200);
        byCookie.authcookie = cookie;
        module.sendDataToModule(byCookie, intoModule(box));
        assertEquals("fail:login has expired", waitFor(box));
        assertFalse(PB.isLogin());
    }

    @Test
    public void passportExBeansAreReusedAfterRelease() {
        // After release, the next obtain hands back the same instance with authcookie cleared and
        // the new action set. Code that releases a bean therefore must not keep using it.
        PassportExBean bean = PassportExBean.obtain(100);
        bean.authcookie = "x";
        PassportExBean.release(bean);
        PassportExBean again = PassportExBean.obtain(101);
        assertSame(bean, again);
        assertNull(again.authcookie);
        assertEquals(101, again.getAction());
    }
}
