/*
 * Checks the sign-in callback activity against a passport host started for each test.
 * `weChat.answerSignIn` delivers an approved or refused answer for the given package.
 * `VrPassportHost.startedActivity` then returns the entry activity that answer started. Each test
 * reads the login state, the host's recorded events and the request paths the host received.
 */
package com.velreren.video.wxapi;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.utils.UserBehavior;
import com.iqiyi.vr.passport.PassportUtils;
import com.iqiyi.vr.passport.VrPassportHost;

import example.wechat.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private VrPassportHost host;
    private final WeChatApp weChat = new WeChatApp();

    @Before
    public void setUp() throws Exception {
        // A new host is started before each test, and `events.get(0)` in the first test reads the
        // first event recorded on it.
        host = VrPassportHost.start();
    }

    @Test
    public void signInAnswerLogsInWithTheCode() {
        weChat.answerSignIn(RuntimeEnvironment.getApplication(), "com.iqiyi.ivrcinema.cb", true);
        com.iqiyi.ivrcinema.cb.wxapi.WXEntryActivity entry =
                VrPassportHost.startedActivity(com.iqiyi.ivrcinema.cb.wxapi.WXEntryActivity.class);
        // Blocks until `entry.isFinishing()` is true, so the login checks below run only after the
        // activity has closed itself.
        await(entry::isFinishing);
        assertTrue(PassportUtils.isLogin());
        assertTrue(host.events.get(0).startsWith("login:"));
        // The last login way must be recorded as "29" after a successful code login.
        assertEquals("29", UserBehavior.getLastLoginWay());
        assertTrue(host.requests().contains("/apis/thirdparty/login.action"));
    }

    @Test
    public void refusedSignInEndsWithoutLogin() {
        weChat.answerSignIn(RuntimeEnvironment.getApplication(), "com.iqiyi.ivrcinema.cb", false);
        com.iqiyi.ivrcinema.cb.wxapi.WXEntryActivity entry =
                VrPassportHost.startedActivity(com.iqiyi.ivrcinema.cb.wxapi.WXEntryActivity.class);
        // The refused case is checked at once, without `await`: the activity must already be
        // finishing and no third-party login request may have been made.
        assertTrue(entry.isFinishing());
        assertFalse(PassportUtils.isLogin());
        assertFalse(host.requests().contains("/apis/thirdparty/login.action"));
    }
}
