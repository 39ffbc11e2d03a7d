/*
 * Covers SMS login, logout, silent user updates, cookie renewal and refused cookies in the
 * passport SDK. It also provides the helpers that other tests use to reach a logged-in state.
 * sendSmsCode has the SDK request a code and then reads the issued code back from the
 * PassportServer, smsLogin submits a code through LoginManager, and login chains the two and
 * answers the auth cookie that PBUtil then holds. Every callback writes into a one-slot array, and
 * PassportTestHost.await runs the main looper until that slot fills.
 */
package com.iqiyi.passportsdk;

import static com.iqiyi.passportsdk.PassportTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.db.PBUserSpStore;

import example.passport.PassportServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = PassportTestHost.init();
    }

    /** Sends the SMS code through the passport and answers the code the stand-in issued. */
    public static String sendSmsCode(PassportServer server, String phone) {
        final Object[] answer = new Object[1];
        // The send must succeed with A00000 before the issued code is looked up. A failure stores
        // the error object instead, which the equality check then reports.
        MdeviceApiNew.getSmsCode(1, phone, "86", "", new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json.optString("code");
            }

            @Override
            public void onFailed(Object error) {
                answer[0] = error;
            }
        });
        await(() -> answer[0] != null);
        assertEquals("A00000", answer[0]);
        return server.smsCodeFor("86", phone);
    }

    /** Logs in by SMS through LoginManager; answers "ok" or the failure code. */
    static String smsLogin(String phone, String code) {
        final String[] result = new String[1];
        // A refusal stores its fail code and a network error stores "net", so callers can assert a
        // specific server code such as P00405.
        LoginManager.getInstance().loginOrRegisterBySms(1, phone, "86", code, new LoginOrRegisterCallback() {
            @Override
            public void onSuccess(String token, boolean isNewUser) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(String failCode, String msg) {
                result[0] = failCode;
            }

            @Override
            public void onNetworkError() {
                result[0] = "net";
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Asserts that the login succeeded, so any caller can rely on a logged-in user from here on.
     */
    public static String login(PassportServer server, String phone) {
        assertEquals("ok", smsLogin(phone, sendSmsCode(server, phone)));
        return PBUtil.getAuthcookie();
    }

    /**
     * RequestCallback recorder with the same shape: "ok", the failure code, or "net". A caller
     * that reuses the array must clear it to null first, or the next await returns at once.
     */
    public static RequestCallback record(final String[] result) {
        return new RequestCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailed(String code, String msg) {
                result[0] = code;
            }

            @Override
            public void onNetworkError() {
                result[0] = "net";
            }
        };
    }

    @Test
    public void initInTheMainProcessRegistersTheApis() {
        // After init in the main process, the init state reads 3, both the passport API and the
        // IMdeviceApi HTTP API are available, and no user is logged in.
        assertEquals(3, PL.sInitState);
        assertNotNull(PL.getPassportApi());
        assertNotNull(PL.getHttpApi(IMdeviceApi.class));
        assertFalse(PB.isLogin());
    }

    @Test
    public void smsLoginThenLogoutUpdatesTheUserStoreAndTellsListeners() {
        final List<UserInfo> broadcast = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver and the module tracker are registered before login, so the first entry each
        // one records comes from the login.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra(UserManager.EXTRA_NEW_USER));
            }
        }, new IntentFilter(UserManager.ACTION_CURRENT_USER_CHANGED));
        final List<UserInfo> tracked = new ArrayList<>();
        new UserTracker().setModuleUserTracker((newUser, lastUser) -> tracked.add(newUser));

        String cookie = login(server, "13800000001");

        assertTrue(PB.isLogin());
        UserInfo user = UserManager.getInstance().getCurrentUser();
        assertEquals("13800000001", user.getUserPhoneNum());
        assertEquals("user0001", user.getLoginResponse().uname);
        assertEquals(UserInfo.USER_STATUS.LOGIN, broadcast.get(0).getUserStatus());
        assertEquals(cookie, tracked.get(0).getLoginResponse().cookie_qencry);
        assertEquals("login", PassportTestHost.EVENTS.get(0));
        // The cached user in PBUserSpStore is written asynchronously, so the test waits for its
        // status to read LOGIN. Calling loadCurrentUser then must leave the same cookie and user
        // name in place.
        await(() -> PBUserSpStore.getCacheUserInfo() != null
                && "LOGIN".equals(PBUserSpStore.getCacheUserInfo().optString("status")));
        UserManager.getInstance().loadCurrentUser(null);
        assertEquals(cookie, PBUtil.getAuthcookie());
        assertEquals("user0001", PB.user().getLoginResponse().uname);

        // Logout clears the login but keeps the account number on PB.user. The logout event, the
        // LOGOUT broadcast and the server's logout request each arrive asynchronously, so each one
        // is awaited.
        PB.logout();
        await(() -> PassportTestHost.EVENTS.contains("logout"));
        assertFalse(PB.isLogin());
        assertEquals("13800000001", PB.user().getUserAccount());
        await(() -> broadcast.get(broadcast.size() - 1).getUserStatus() == UserInfo.USER_STATUS.LOGOUT);
        await(() -> server.requests.contains("/apis/user/logout.action"));
    }

    @Test
    public void userUpdatesThatChangeNothingStaySilent() {
        login(server, "13800000005");
        // Clearing EVENTS isolates the check: re-authenticating with unchanged info must not fire
        // "changed", while setting a user whose icon differs must fire it.
        PassportTestHost.EVENTS.clear();
        final String[] result = new String[1];
        PB.authAndUpdateUserInfo(record(result));
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertFalse(PassportTestHost.EVENTS.contains("changed"));

        UserInfo user = new UserInfo(PB.user());
        user.getLoginResponse().icon = "https://img.example/a.png";
        UserManager.getInstance().setCurrentUser(user, true, null);
        await(() -> PassportTestHost.EVENTS.contains("changed"));
    }

    @Test
    public void smsLoginWithAWrongCodeIsRefused() {
        String code = sendSmsCode(server, "13800000002");
        // Picks a code that is sure to differ from the issued one: if the issued code is 000000
        // the wrong one is 111111. The right code logs in once, and reusing it is refused with
        // P00405 like a wrong one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("P00405", smsLogin("13800000002", wrong));
        assertFalse(PB.isLogin());
        assertEquals("ok", smsLogin("13800000002", code));
        assertEquals("P00405", smsLogin("13800000002", code));
    }

    @Test
    public void renewedAuthcookieReplacesTheOldOne() {
        String old = login(server, "13800000003");
        final String[] result = new String[1];
        PB.renewAuthcookie(old, record(result));
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertNotEquals(old, PBUtil.getAuthcookie());

        result[0] = null;
        // The replaced cookie no longer logs in; loginByAuth with it fails with P00001.
        PB.loginByAuth(old, record(result));
        await(() -> result[0] != null);
        assertEquals("P00001", result[0]);
    }

    @Test
    public void refusedAuthcookieLogsOut() {
        String cookie = login(server, "13800000004");
        // The current user is given back the cookie that the renewal replaced, so authentication
        // runs with a cookie the server no longer accepts. It is refused with P00001, and the user
        // ends up logged out.
        PB.renewAuthcookie(cookie, null);
        await(() -> !cookie.equals(PBUtil.getAuthcookie()));
        UserInfo stale = new UserInfo(PB.user());
        stale.getLoginResponse().cookie_qencry = cookie;
        UserManager.getInstance().setCurrentUser(stale, false, null);
        final String[] result = new String[1];
        PB.authentication(false, record(result));
        await(() -> result[0] != null);
        assertEquals("P00001", result[0]);
        assertFalse(PB.isLogin());
    }

    @Test
    public void theFirstUserCanBeSetBeforeAnyoneReadsOne() {
        // Loading before any user exists must not stop a later setCurrentUser from taking effect,
        // even for a UserInfo holding only an account and an empty LoginResponse.
        UserManager.getInstance().loadCurrentUser(null);
        UserInfo user = new UserInfo();
        user.setLoginResponse(new UserInfo.LoginResponse());
        user.setUserAccount("13800000009");
        UserManager.getInstance().setCurrentUser(user, false, null);
        assertEquals("13800000009", UserManager.getInstance().getCurrentUser().getUserAccount());
    }
}
