/*
 * Tests QQ sign-in through QiyiVRSdkLogin. With a package of that name installed, the lite page's
 * login starts QQAuthActivity, and the test answers the request sent to that package with an
 * openid and token. The presenter then logs in through the third-party endpoint and the engine
 * hears of the success. Without the package, the auth activity finishes at once and the callback
 * gets a null bundle.
 */
package com.iqiyi.vr.passport;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.iqiyi.pui.login.third.QQAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class QiyiVRSdkLoginTest {
    private VrPassportHost host;

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
    }

    @Test
    public void qqAnswerLogsInThroughThePresenter() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package with this name makes the app appear present to the package manager,
        // which is what sends the login down the app path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = VrPassportHost.startedActivity(LiteAccountActivity.class);
        // The lite page's own third-party view and presenter are passed, so the QQ result is
        // handled as a tap on the page would be.
        new QiyiVRSdkLogin().doQQSDKLogin(lite, lite.getThirdLoginView(), lite.getPresenter());
        QQAuthActivity auth = VrPassportHost.startedActivity(QQAuthActivity.class);
        Intent askQQ;
        // The auth activity may start other activities for result first; requests are skipped
        // until one is addressed to the QQ package.
        do {
            askQQ = shadowOf(auth).getNextStartedActivityForResult().intent;
        } while (!"com.tencent.mobileqq".equals(askQQ.getPackage()));
        // The JSON in the "response" extra is what the auth activity reads: openid, access token
        // and expiry in seconds.
        shadowOf(auth).receiveResult(askQQ, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"openid\":\"qq-openid-1\",\"access_token\":\"qq-token\",\"expires_in\":\"7200\"}"));
        await(auth::isFinishing);
        await(() -> host.events.contains("lite:true"));
        // The login type is compared as text, so the assertion does not depend on the numeric type
        // that getLoginType returns.
        assertEquals("4", String.valueOf(PassportUtils.getLoginType()));
        assertTrue(host.requests().contains("/apis/thirdparty/login.action"));
    }

    @Test
    public void withoutTheQQAppTheSignInEndsEmpty() {
        // The array starts at "none" rather than null, so a null at the end proves onSuccess ran
        // with a null bundle.
        final Object[] answer = {"none"};
        new QiyiVRSdkLogin().doQQSDKLogin(RuntimeEnvironment.getApplication(),
                new com.iqiyi.passportsdk.external.http.ICallback<android.os.Bundle>() {
                    @Override
                    public void onSuccess(android.os.Bundle values) {
                        answer[0] = values;
                    }

                    @Override
                    public void onFailed(Object error) {
                    }
                });
        QQAuthActivity auth = VrPassportHost.startedActivity(QQAuthActivity.class);
        // With no such package installed, the auth activity has already finished by the time it is
        // set up.
        assertTrue(auth.isFinishing());
        assertEquals(null, answer[0]);
    }
}
