/*
 * Checks that NetworkManager holds requests sent before it has a network operator and sends them
 * once one is set and initialised. The Loopback handler records each request that reaches /echo as
 * method, query and body and answers 200 "ok". The callback puts each answer on a blocking queue
 * that the test thread waits on.
 */
package com.velreren.net.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import example.Loopback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.okhttp.adapter.OkHttpNetworkInitiator;
import net.okhttp.adapter.OkHttpNetworkOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @After
    public void stopServer() {
        // Stops the server after each test, so a handler from one test cannot answer the next.
        Loopback.stop();
    }

    @Test
    public void requestsSentBeforeInitGoOutOverOkHttpAfterIt() throws Exception {
        // The handler runs on server threads while the test thread reads, so the list must be safe
        // for both.
        List<String> got = new CopyOnWriteArrayList<>();
        Loopback.handleHttps("/echo", exchange -> {
            // A GET with a=1 and an empty body records "GET a=1 ", and a POST with b=2 in its body
            // and no query records "POST null b=2".
            got.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + Loopback.read(exchange));
            Loopback.send(exchange, 200, "ok");
        });
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        HttpRequest.Callback callback = new HttpRequest.Callback() {
            @Override
            public void onResponse(int code, String body) {
                answers.add(code + " " + body);
            }

            @Override
            public void onFailure(Exception e) {
                answers.add(e.toString());
            }
        };
        NetworkManager manager = NetworkManager.getInstance();
        manager.sendRequest(new HttpRequest("https://api.example/echo", HttpRequest.METHOD_GET)
                .params(Map.of("a", "1")).callback(callback));
        manager.sendRequest(new HttpRequest("https://api.example/echo", HttpRequest.METHOD_POST)
                .params(Map.of("b", "2")).callback(callback));
        // Nothing reaches the server before the manager has an operator.
        assertTrue(got.isEmpty());

        // as PassportManager.initHttpLib does
        Context app = RuntimeEnvironment.getApplication();
        // The initiator is initialised first because its OkHttp client is handed to the operator
        // on the next line.
        OkHttpNetworkInitiator initiator = new OkHttpNetworkInitiator();
        initiator.init(app);
        manager.networkOperate(new OkHttpNetworkOperator(initiator.getOkHttpClient())).networkInit(initiator).init(app);

        // Each poll waits up to 10 s; a timeout gives null and fails the assert.
        assertEquals("200 ok", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("200 ok", answers.poll(10, TimeUnit.SECONDS));
        List<String> sorted = new ArrayList<>(got);
        // The two held requests may arrive in either order, so the records are sorted before
        // comparing.
        Collections.sort(sorted);
        assertEquals(List.of("GET a=1 ", "POST null b=2"), sorted);
    }
}
