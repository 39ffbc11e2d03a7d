/*
 * Checks how the passport HTTP layer builds requests, with common values such as agenttype 649 and
 * dfp-test taken from the PassportTestHost hooks. GET URLs put the request's own parameters first,
 * then the common ones, and end with a qd_sc signature of 32 hex digits. POST requests URL-encode
 * each value into a parameter map that also carries the common values and the signature.
 * CommonParams.appendParamsForH5 wraps pages of the video site's m. host in a generate_tauthcookie
 * redirect, and only while a user is logged in.
 */
package com.iqiyi.passportsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PL;
import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.passportsdk.PassportTestHost;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.psdk.base.PBUtil;

import example.passport.PassportServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestFactoryTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = PassportTestHost.init();
    }

    @Test
    public void getRequestsCarryTheirParamsThenTheCommonOnesThenTheSignature() {
        String url = PL.getPassportApi().getBindInfo("c1").getUrl();
        assertTrue(url.startsWith("https://passport.example/apis/user/bind_info.action?authcookie=c1&agenttype=649&"));
        assertTrue(url.contains("&app_version="));
        assertTrue(url.matches(".*&qd_sc=[0-9a-f]{32}$"));
    }

    @Test
    public void postRequestsEncodeTheirValuesAndSignTheMap() {
        HttpRequest<JSONObject> request = PL.getPassportApi().sendVerifyEmail(16, "c 1", "a@b.example");
        Map<String, String> params = request.getParams();
        assertEquals(HttpRequest.POST, request.getMethod());
        // URL encoding: "c 1" becomes "c+1" and "@" becomes "%40".
        assertEquals("c+1", params.get("authcookie"));
        assertEquals("a%40b.example", params.get("email"));
        assertEquals("dfp-test", params.get("dfp"));
        assertEquals(32, params.get("qd_sc").length());
    }

    @Test
    public void h5UrlsOfTheVideoSitesAreWrappedOnlyWhileLoggedIn() {
        String page = "https://m.iqiyi.com/vip?a=1&b=2";
        assertEquals(page, CommonParams.appendParamsForH5(page));
        PassportLoginTest.login(server, "13600000001");
        String wrapped = CommonParams.appendParamsForH5(page);
        assertTrue(wrapped.startsWith("https://passport.example/apis/reglogin/generate_tauthcookie.action?authcookie="
                + PBUtil.getAuthcookie()));
        // The original page goes into cb_url fully percent-encoded, including its own "?", "=" and
        // "&".
        assertTrue(wrapped.contains("&cb_url=https%3A%2F%2Fm.iqiyi.com%2Fvip%3Fa%3D1%26b%3D2&"));
        // The bare domain and another site's m. host come back unchanged even while logged in.
        assertEquals("https://iqiyi.com/vip", CommonParams.appendParamsForH5("https://iqiyi.com/vip"));
        assertEquals("https://m.example/vip", CommonParams.appendParamsForH5("https://m.example/vip"));
    }
}
