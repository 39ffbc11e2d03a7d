/*
 * Tests PassportService, the engine's entry to the passport, through the lite login activity it
 * opens and through the engine callback that VrPassportHost records as events. Covered are SMS
 * login with the right and the wrong code, logout, quick login with a token kept at logout,
 * cancelling by pressing back, and restoring a user record saved before the passport starts.
 * smsLoginOnLitePage is shared with other tests and leaves the submit step pending for the caller
 * to await.
 */
package com.iqiyi.vr.passport;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static com.iqiyi.vr.passport.VrPassportHost.click;
import static com.iqiyi.vr.passport.VrPassportHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.pui.lite.LiteNoValidateLoginUI;

import example.passport.PassportServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.db.AbstractTask;
import org.velreren.basecore.db.DbOperationWrapper;

@RunWith(RobolectricTestRunner.class)
public class PassportServiceTest {
    private VrPassportHost host;

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
    }

    /**
     * The user on the lite SMS page that toLogin opened: asks for a code and answers it (the one
     * the stand-in sent, or another).
     */
    public static LiteAccountActivity smsLoginOnLitePage(PassportServer server, String phone, boolean rightCode) {
        LiteAccountActivity lite = VrPassportHost.startedActivity(LiteAccountActivity.class);
        ((CheckBox) lite.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        type(lite, R.id.et_phone, phone);
        click(lite, R.id.tv_submit);
        // The toast that the code was sent shows the request completed, and only then does the
        // server hold a code to read.
        await(() -> ShadowToast.showedToast(lite.getString(R.string.psdk_code_sent)));
        String code = server.smsCodeFor("86", phone);
        // A wrong code is the right one plus one, kept to six digits. For example, 123456 becomes
        // 1123457 and then 123457, and 999999 becomes 1000000 and then 000000.
        type(lite, R.id.et_areacode, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000 + 1000000).substring(1));
        click(lite, R.id.tv_sms_login);
        return lite;
    }

    @Test
    public void smsLoginOnTheLitePageReachesTheEngine() {
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = smsLoginOnLitePage(host.server, "13800001111", true);
        // "lite:true" is the event the engine receives when the lite page ends in a successful
        // login.
        await(() -> host.events.contains("lite:true"));
        assertTrue(lite.isFinishing());
        // The login event must come before the lite event, with the cookie the passport now holds.
        assertTrue(host.events.get(0).startsWith("login:"));
        assertEquals("login:" + PassportUtils.getAuthcookie(), host.events.get(0));
        assertTrue(PassportUtils.isLogin());
        assertEquals("13800001111", PassportUtils.getUserPhone());
    }

    @Test
    public void toLoginOutLogsOutAndTellsTheEngine() {
        PassportLoginTest.login(host.server, "13800003333");
        // The login is first seen to reach the engine, so the logout event is not mixed up with
        // the login's.
        await(() -> host.events.size() == 1);
        PassportService.getInstance().toLoginOut();
        await(() -> host.events.contains("logout"));
        assertFalse(PassportUtils.isLogin());
    }

    @Test
    public void quickLoginWithTheTokenKeptAtLogout() {
        PassportLoginTest.login(host.server, "13800004444");
        String uid = PassportUtils.getUserId();
        // Logging out through action 201 with save_validate_token keeps the account, which is what
        // offers the no-validation quick login below.
        host.logoutKeepingTheAccount();
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = VrPassportHost.startedActivity(LiteAccountActivity.class);
        // With a kept account, the lite page opens on the quick-login view, not the SMS form, so a
        // single submit logs in.
        assertTrue(lite.getCurentLiteDialog() instanceof LiteNoValidateLoginUI);
        ((CheckBox) lite.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        click(lite, R.id.tv_submit);
        await(() -> host.events.contains("lite:true"));
        assertEquals(uid, PassportUtils.getUserId());
        assertTrue(host.requests().contains("/apis/reglogin/switch_token_login.action"));
    }

    @Test
    public void closingTheLitePageIsTheEnginesCancel() {
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = VrPassportHost.startedActivity(LiteAccountActivity.class);
        lite.onBackPressed();
        assertTrue(lite.isFinishing());
        // Pressing back reports only "lite:false": no login or logout event is sent.
        assertEquals("[lite:false]", host.events.toString());
    }

    @Test
    public void theAppsUserRecordIsTakenAtStart() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setUserAccount("13800004242");
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("4242");
        response.cookie_qencry = "cookie-of-4242";
        user.setLoginResponse(response);
        // Pending main-looper work from start is run before the cache is written, so it does not
        // run between the save and the restart.
        VrPassportHost.idle();
        new QiyiVRUserCache().save(user);
        CountDownLatch saved = new CountDownLatch(1);
        // The save is done by a database task; an empty task queued after it counts the latch
        // down, so the wait below ends once the task queue reaches it.
        DbOperationWrapper.addDBTask(new AbstractTask(saved::countDown) {
            @Override
            protected void doInBackground() {
            }
        });
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        // Starting again resets the once-per-process passport state, so the new start reads the
        // saved record as an app launch would.
        VrPassportHost.start();
        assertTrue(PassportUtils.isLogin());
        assertEquals("4242", PassportUtils.getUserId());
        assertEquals("cookie-of-4242", PassportUtils.getAuthcookie());
    }

    @Test
    public void wrongCodeIsShownAndKeepsThePageOpen() {
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = smsLoginOnLitePage(host.server, "13800002222", false);
        // The wait ends either on the error toast or on the page finishing, so a wrong success
        // still fails quickly in the assertions below.
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()) || lite.isFinishing());
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(lite.isFinishing());
        assertFalse(PassportUtils.isLogin());
        assertTrue(host.events.isEmpty());
    }
}
