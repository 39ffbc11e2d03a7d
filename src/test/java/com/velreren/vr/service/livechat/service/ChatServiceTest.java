/*
 * Runs the engine's chat calls against local chat servers on two backends, selected by the first
 * argument to `init`: 1 for qishow and 0 for ppc, as the test names show. Each test sets the
 * environment with `SetEnv`, then gets the shared `ChatService` and attaches listeners that push
 * short strings onto `events`. It then calls `init` and `connect`, reading events in order through
 * `next()`. `servers` records the login dispatches and chat messages and can close rooms or stop
 * the broker. `tearDown` disconnects, releases the service and then stops the servers.
 */
package com.velreren.vr.service.livechat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velreren.vr.service.livechat.listener.ChatConnectListener;
import com.velreren.vr.service.livechat.listener.ChatMessageListener;

import example.livechat.ChatServers;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's chat calls, with the listeners set as the engine sets them, on both backends. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    /**
     * The environment JSON passed to `SetEnv`. Its `agentType` 7 comes back as the `ag` value in
     * the first qishow login dispatch.
     */
    static final String ENV = "{\"appKey\":\"app-key\",\"ppcSignKey\":\"ppc-key\",\"qishowSignKey\":\"qishow-key\","
            + "\"packageName\":\"com.iqiyi.ivrcinema.cb\",\"appVersion\":\"1.0\",\"agentType\":\"7\",\"debug\":\"0\"}";

    /**
     * Listener callbacks may arrive off the test thread, so a blocking queue lets `next()` wait
     * for them in arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ChatServers servers;
    private ChatService chat;

    @Before
    public void setUp() throws Exception {
        servers = ChatServers.start();
        // The environment is set before `getInstance` and before any `init` or `connect` in every
        // test.
        ChatService.SetEnv(ENV);
        chat = ChatService.getInstance();
        chat.setConnectListener(new ChatConnectListener() {
            public void onConnected() { events.add("connected"); }
            public void onError(String error, String msg) { events.add("error " + error); }
            public void onRoomClosed() { events.add("room closed"); }
        });
        chat.setMessageListener(new ChatMessageListener() {
            public void onReceive(String message) { events.add("receive " + message); }
            public void onSend(boolean success, String code, String msg) { events.add("send " + success + " " + code); }
        });
    }

    @After
    public void tearDown() {
        chat.disconnect();
        chat.release();
        servers.stop();
    }

    private String next() throws InterruptedException {
        // Waits up to 20 seconds. A null result fails the test with "no event" instead of hanging.
        String event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    @Test
    public void qishowRoomMessageReachesListener() throws Exception {
        chat.init(1, "", "", "nick", "", "device-1");
        chat.connect("q-room");
        assertEquals("connected", next());
        // The first recorded dispatch must carry the room passed to `connect`, the device id
        // passed to `init`, and the agent type from ENV.
        Map<String, String> login = servers.dispatches.get(0);
        assertEquals("q-room", login.get("r"));
        assertEquals("device-1", login.get("d"));
        assertEquals("7", login.get("ag"));

        servers.publish("q-room", "{\"t\":1,\"content\":\"hello\"}");
        assertEquals("receive {\"t\":1,\"content\":\"hello\"}", next());

        chat.disconnect();
        servers.publish("q-room", "{\"t\":1,\"content\":\"late\"}");
        // After `disconnect`, a message published to the same room must not produce an event
        // within one second.
        assertEquals(null, events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void qishowClosedRoomAndBrokerDown() throws Exception {
        // The room is closed before connecting, so the listener is expected to report "connected"
        // and then "room closed", in that order.
        servers.closeRoom("q-closed");
        chat.init(1, "cookie", "uid-1", "nick", "", "device-1");
        chat.connect("q-closed");
        assertEquals("connected", next());
        assertEquals("room closed", next());
        // Here `init` receives a cookie and uid, and the dispatch's `at` value must be "1".
        assertEquals("1", servers.dispatches.get(0).get("at"));

        servers.stopBroker();
        chat.connect("q-room");
        // the client's failure (900002), after the first try and three retries
        assertEquals("error 900002", next());
    }

    @Test
    public void ppcMessageSentReachesAnotherClient() throws Exception {
        // A second MQTT client subscribes to the room's topic so the test can see what the service
        // actually publishes.
        MqttClient other = new MqttClient("tcp://ppc-livechat.example:" + ChatServers.MQTT_PORT, "other", new MemoryPersistence());
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        other.connect();
        other.subscribe(ChatServers.PPC_TOPIC + "1001", (topic, message) -> seen.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        chat.init(0, "", "", "nick", "icon.png", "device-2");
        chat.connect("1001");
        assertEquals("connected", next());
        chat.sendMessage("hello", "ext");
        // The send result and the echoed receive may arrive in either order, so both events are
        // taken and checked together.
        String first = next();
        String second = next();
        assertTrue(first + " " + second, (first + second).contains("send true A00000"));
        // Whichever of the two events starts with "receive " is parsed, after that prefix is
        // removed.
        JSONObject message = new JSONObject((first.startsWith("receive ") ? first : second).substring("receive ".length()));
        assertEquals("hello", message.getString("content"));
        assertEquals("ext", message.getString("msg_ext"));
        // The other client must see a packet whose `data` array holds the message content.
        JSONObject packet = new JSONObject(seen.poll(10, TimeUnit.SECONDS));
        assertEquals("hello", packet.getJSONArray("data").getJSONObject(0).getString("content"));
        // The chat message recorded by the servers carries the device id given to `init`.
        assertEquals("device-2", servers.chatMessages.get(0).get("device_id"));
        other.disconnect();
        other.close();
    }

    @Test
    public void ppcClosedRoomAndBrokerDown() throws Exception {
        servers.closeRoom("1002");
        chat.init(0, "cookie", "uid-1", "nick", "", "device-2");
        chat.connect("1002");
        assertEquals("connected", next());
        assertEquals("room closed", next());
        chat.sendMessage("hello", "ext");
        // Sending into a closed room must report failure with code E00002 through `onSend`.
        assertEquals("send false E00002", next());

        // Disconnecting before stopping the broker makes the next `connect` a fresh attempt, and
        // that attempt must fail.
        chat.disconnect();
        servers.stopBroker();
        chat.connect("1003");
        // Paho's "unable to connect to server"
        assertEquals("error 32103", next());
    }
}
