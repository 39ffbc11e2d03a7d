/*
 * Checks how GatewayHelper rewrites request URLs to pass through a gateway host, how a debug entry
 * for a domain changes that host, and when the keep-alive request goes out. A local gateway is
 * started before each test and records the requests it receives in Gateway.received. Answers come
 * back through a callback that queues responses or error strings, so tests wait on the queue with
 * a timeout. The debug map and the enabled flag are static and are reset after each test.
 */
package org.velreren.net.httpengine.impl;

import static org.junit.Assert.assertEquals;

import example.Loopback;
import example.gateway.Gateway;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;

@RunWith(RobolectricTestRunner.class)
public class GatewayHelperTest {
    /**
     * A blocking queue lets the test wait, up to a timeout, for an answer delivered on another
     * thread.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final IHttpCallback<String> callback = new IHttpCallback<String>() {
        @Override
        public void onResponse(String response) {
            answers.add(response);
        }

        @Override
        public void onErrorResponse(Exception e) {
            // An error is queued as its toString, so a failure shows up as a mismatched string in
            // the assertion rather than as a null from a timed-out poll.
            answers.add(e.toString());
        }
    };

    @Before
    public void startGateway() throws Exception {
        // Records from the previous test are cleared before the server starts, so received lists
        // only this test's requests.
        Gateway.received.clear();
        Gateway.start();
    }

    @After
    public void reset() {
        Loopback.stop();
        // Both are static and would otherwise carry a debug mapping or an enabled gateway into the
        // next test.
        GatewayHelper.debugGatewayDomainMap = null;
        GatewayHelper.updateGatewayEnable(false);
    }

    private static Request<String> request(String url, boolean byGateway) {
        return new Request.Builder<String>().url(url).sendByGateway(byGateway).build(String.class);
    }

    @Test
    public void urlIsRewrittenToTheGatewayOrItsTestHost() {
        Request<String> request = request("https://video.example/v1/list?page=2", true);
        assertEquals("https://gateway-api.example/3f4/video.example/v1/list?page=2", GatewayHelper.getGatewayUrl(request));

        // A debug entry whose flag is true switches the host to the test. prefixed gateway; with
        // the flag false the normal gateway host stays, so the IP alone does not change the URL.
        GatewayHelper.debugGatewayDomainMap = Map.of("video.example", new GatewayHelper.TestHostInfo("10.1.1.1", true));
        assertEquals("https://test.gateway-api.example/3f4/video.example/v1/list?page=2", GatewayHelper.getGatewayUrl(request));

        GatewayHelper.debugGatewayDomainMap = Map.of("video.example", new GatewayHelper.TestHostInfo("10.1.1.1", false));
        assertEquals("https://gateway-api.example/3f4/video.example/v1/list?page=2", GatewayHelper.getGatewayUrl(request));
    }

    @Test
    public void gatewayRequestGoesThroughTheGatewayWithTheDebugHeader() throws Exception {
        // The local server echoes the query string back, so the answer shows that the query
        // arrived unchanged.
        Loopback.handleHttps("/echo", exchange -> Loopback.send(exchange, 200, "echo " + exchange.getRequestURI().getQuery()));
        GatewayHelper.debugGatewayDomainMap = Map.of("api.example", new GatewayHelper.TestHostInfo("127.0.0.9", true));

        // The request is flagged for the gateway, so it is rewritten before it goes out.
        request("https://api.example/echo?x=1", true).sendRequest(callback);

        assertEquals("echo x=1", answers.poll(10, TimeUnit.SECONDS));
        // Each recorded line holds host, path with query, and test-ip; a single line means the
        // request passed the gateway once.
        assertEquals(List.of("test.gateway-api.example /3f4/api.example/echo?x=1 test-ip=127.0.0.9"), Gateway.received);
    }

    @Test
    public void keepAliveGoesOutOnlyWhileTheGatewayIsEnabled() throws Exception {
        // The first keep-alive is sent while the gateway is disabled and leaves no record. Only
        // the second, sent after enabling, is recorded and answered.
        GatewayHelper.sendGatewayKeepAlive(callback, null);
        GatewayHelper.updateGatewayEnable(true);
        GatewayHelper.sendGatewayKeepAlive(callback, null);

        assertEquals("alive", answers.poll(10, TimeUnit.SECONDS));
        // The keep-alive carries no debug IP, so test-ip is null in the recorded line.
        assertEquals(List.of("gateway-api.example /keepalive test-ip=null"), Gateway.received);
        // The keep-alive URL is recognized even on a request that is not flagged for the gateway.
        assertEquals(true, GatewayHelper.isGatewayKeepAliveRequest(request(GatewayHelper.getGatewayKeepAliveUrl(), false)));
    }
}
