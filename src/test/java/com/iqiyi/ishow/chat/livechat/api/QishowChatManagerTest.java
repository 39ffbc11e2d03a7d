/*
 * Exercises QishowChatManager against local chat servers (dispatch, stats and an MQTT broker),
 * started fresh for each test and stopped after it. Connection states and received messages go
 * into one queue in arrival order, so each next() checks the event that follows. The tests cover
 * argument checks, a failed broker dispatch and its stats report, filtering by message type, an
 * undecodable payload and a lost broker.
 */
package com.iqiyi.ishow.chat.livechat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import example.livechat.ChatServers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QishowChatManagerTest {

    /**
     * Holds ConnectionState values and message strings together, so their order relative to each
     * other can be asserted.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ChatServers servers;
    private QishowChatManager manager;

    @Before
    public void setUp() throws Exception {
        servers = ChatServers.start();
        // The filter value 3 makes messages whose t is 3 be dropped, which the second test relies
        // on.
        Config config = Config.builder().deviceId("device-3").appKey("qishow-key").shutdownStat(false)
                .messageFilter(List.of("3")).build();
        manager = new QishowChatManager(RuntimeEnvironment.getApplication(), config);
        manager.registerCallback(new MessagesCallback() {
            @Override
            public void onConnectionStateChanged(ConnectionState state) {
                events.add(state);
            }

            @Override
            public void onReceiveMessage(@NonNull String msg) {
                events.add(msg);
            }
        });
    }

    @After
    public void tearDown() {
        manager.stopConnection();
        servers.stop();
    }

    /**
     * Waits up to 20 seconds for the next event and fails with "no event" otherwise.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    @Test
    public void badArgumentsAndNoBrokerAreReported() throws Exception {
        manager.startConnection("", true);
        assertEquals(ConnectionState.ILLEGAL_ARGUMENT_ROOM_ID, next());
        manager.startConnection("room", true, "cookie", "", null);
        assertEquals(ConnectionState.ILLEGAL_ARGUMENT_UID, next());

        // With no brokers left, the dispatch has none to hand out, which should give
        // IP_SCHEDULING_FAILED.
        servers.brokers.clear();
        manager.startConnection("room", false, "cookie", "uid", "{\"from\":\"vr\"}");
        assertEquals(ConnectionState.IP_SCHEDULING_FAILED, next());
        Map<String, String> login = servers.dispatches.get(0);
        assertEquals("cookie", login.get("ak"));
        // Only the length of the login's sg value is checked: 16 characters.
        assertEquals(16, login.get("sg").length());
        // the dispatch's time and answer go to the stats service
        for (int i = 0; i < 100 && servers.stats.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Map<String, String> stat = servers.stats.get(0);
        assertEquals("/stat/b", stat.get("path"));
        assertTrue(stat.get("content"), stat.get("content").contains("E00001"));
        assertNotNull(stat.get("tm"));
    }

    @Test
    public void filteredAndUnreadableMessagesAndLostConnection() throws Exception {
        manager.startConnection("room-f", true);
        assertEquals(ConnectionState.CONNECTION_SUCCEED, next());
        servers.publish("room-f", "{\"t\":3,\"content\":\"filtered\"}");
        servers.publish("room-f", "{\"t\":1,\"content\":\"shown\"}");
        // The t:3 message is never queued, so the next event is the t:1 one, passed on as its raw
        // JSON text.
        assertEquals("{\"t\":1,\"content\":\"shown\"}", next());

        MqttClient raw = new MqttClient("tcp://broker.example:" + ChatServers.MQTT_PORT, "raw", new MemoryPersistence());
        raw.connect();
        // A raw publish at QoS 1, not retained: a type byte followed by two bytes the manager
        // cannot decompress.
        raw.publish(QishowChatManager.TOPIC + "room-f", new byte[]{MessageType.USER_TYPE, 'n', 'o'}, 1, false);
        raw.disconnect();
        raw.close();
        assertEquals(ConnectionState.MESSAGE_DECOMPRESSED_FAILED, next());

        // Stopping the broker drops the manager's connection.
        servers.stopBroker();
        assertEquals(ConnectionState.CONNECTION_LOST, next());
    }
}
