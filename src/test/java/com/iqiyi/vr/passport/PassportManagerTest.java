/*
 * Tests the engine-facing PassportManager calls against a fresh passport server. Changing the
 * password goes through PhoneAccountActivity's modify-password page with the SMS code the server
 * sent, and a new login with the new password then succeeds. updateUserInfo renews the auth cookie
 * and fetches the SDK toggles. For a session the server has ended, the same call starts
 * GuideReLoginActivity with an expiry message. Requests are checked by path through host.requests,
 * which holds only this test's requests.
 */
package com.iqiyi.vr.passport;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static com.iqiyi.vr.passport.VrPassportHost.click;
import static com.iqiyi.vr.passport.VrPassportHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pui.modifypwd.ModifyPwdPage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PassportManagerTest {
    private VrPassportHost host;

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
    }

    @Test
    public void modifyPasswordWithTheCodeSentToTheAccountsPhone() {
        PassportLoginTest.login(host.server, "13800005555");
        // A Unity player activity is set up only to serve as the Activity the engine would pass;
        // the page it starts is picked up from the application's started intents.
        PassportManager.toModifyPassword(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        PhoneAccountActivity page = VrPassportHost.startedActivity(PhoneAccountActivity.class);
        // The container holding ModifyPwdPage shows that toModifyPassword opened the SMS-verified
        // password page and not another account page.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.psdk_page_container) instanceof ModifyPwdPage);
        click(page, R.id.tv_sms_login);
        // The SMS code is sent asynchronously, so the test waits until the server has recorded one
        // for this area code and phone.
        await(() -> host.server.smsCodeFor("86", "13800005555") != null);
        // The code goes into the view with id et_areacode, which is the field this page uses for
        // the SMS code.
        type(page, R.id.et_areacode, host.server.smsCodeFor("86", "13800005555"));
        type(page, R.id.et_pwd, "secret-42");
        click(page, R.id.tv_submit);
        // The page finishes only after the password change has been accepted.
        await(page::isFinishing);
        final String[] result = new String[1];
        // Logging in with the new password is the proof that the change reached the server; the
        // old password is never tried.
        LoginManager.getInstance().loginByPasswordAndVcodeOrSlideToken("13800005555", "secret-42", "86", "", null,
                new com.iqiyi.passportsdk.login.PwdLoginCallback() {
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
                        result[0] = "network";
                    }
                });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    @Test
    public void updateUserInfoRenewsTheCookie() {
        String cookie = PassportLoginTest.login(host.server, "13800006666");
        PassportManager.updateUserInfo(RuntimeEnvironment.getApplication());
        await(() -> host.requests().contains("/apis/reglogin/renew_authcookie.action"));
        // The login's cookie is kept from before the call, so a different value from PassportUtils
        // shows that the renewal was stored.
        await(() -> !cookie.equals(PassportUtils.getAuthcookie()));
        assertTrue(host.requests().contains("/apis/toggle/list/PassSDK"));
    }

    @Test
    public void updateUserInfoOfAnEndedSessionAsksToLogInAgain() {
        PassportLoginTest.login(host.server, "13800007777");
        // Ending the user's sessions on the server makes the cookie renewal fail, which is what
        // sends the user to the re-login page.
        host.server.endSessions(PassportUtils.getUserId());
        PassportManager.updateUserInfo(RuntimeEnvironment.getApplication());
        GuideReLoginActivity guide = VrPassportHost.awaitStarted(GuideReLoginActivity.class);
        assertEquals("login has expired", guide.getIntent().getStringExtra(GuideReLoginActivity.EXTRA_MSG));
    }
}
