// Stand-in for the live-chat servers of both chat backends, on this machine (127.0.0.2, where the
// test hosts file points broker.example, stats.example and ppc-livechat.example): the MQTT broker
// that carries the chat rooms (Moquette, a served broker, on port 7532); the Qishow broker-address
// service (IP dispatch: names the brokers for a complete signed login, refuses without brokers) and
// its stats service, on Loopback; and the PPC chat server, which takes a chat message over HTTP and
// relays it to everyone in the room. A closed room keeps a retained closing packet on its topics.
// Each keeps what it is sent.
package example.livechat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import example.Loopback;

import io.moquette.broker.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServers {
    public static final int MQTT_PORT = 7532;
    public static final String QISHOW_TOPIC = "chatroom/";
    public static final String PPC_TOPIC = "ppc/room/";
    private static final byte SYS = 1;
    private static final byte USER = 2;

    /** The brokers the dispatch names; while empty it refuses. */
    public final List<String> brokers = new CopyOnWriteArrayList<>(List.of(Loopback.ADDRESS));
    /** The forms of the broker-address requests, of the chat messages sent, and the stats reports. */
    public final List<Map<String, String>> dispatches = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> chatMessages = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();

    private final Set<String> closedRooms = ConcurrentHashMap.newKeySet();
    private Server broker;
    private MqttClient publisher;

    public static ChatServers start() throws IOException {
        ChatServers servers = new ChatServers();
        servers.serve("/apis/qx/broker_addr.action", servers::dispatch);
        servers.serve("/stat/b", servers::stat);
        servers.serve("/qos/a", servers::stat);
        Loopback.handleHttps("/api/chat/sendChatMsg", servers::sendChatMsg);
        servers.startBroker();
        return servers;
    }

    public synchronized void startBroker() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", Loopback.ADDRESS);
        config.setProperty("port", String.valueOf(MQTT_PORT));
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(config);
        try {
            publisher = new MqttClient("tcp://" + Loopback.ADDRESS + ":" + MQTT_PORT, "chat-server", new MemoryPersistence());
            publisher.connect();
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    /** Stops the broker, as when it is down; the HTTP services keep running. */
    public synchronized void stopBroker() {
        if (broker != null) {
            try {
                publisher.disconnectForcibly(0, 1000);
                publisher.close();
            } catch (MqttException ignored) {
                // the broker goes anyway
            }
            broker.stopServer();
            broker = null;
        }
    }

    public void stop() {
        stopBroker();
    }

    /** A user message (JSON) to the Qishow room. */
    public void publish(String roomId, String message) throws IOException {
        publish(QISHOW_TOPIC + roomId, qishowPacket(USER, message), false);
    }

    /** Closes the room: a retained closing packet on the topics of both backends. */
    public void closeRoom(String roomId) throws IOException {
        closedRooms.add(roomId);
        publish(QISHOW_TOPIC + roomId, qishowPacket(SYS, "{\"reason\":9}"), true);
        publish(PPC_TOPIC + roomId, "{\"type\":2}".getBytes(StandardCharsets.UTF_8), true);
    }

    private synchronized void publish(String topic, byte[] payload, boolean retained) throws IOException {
        if (broker == null) {
            throw new IOException("the broker is down");
        }
        try {
            publisher.publish(topic, payload, 1, retained);
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    /** A Qishow packet: the message type, then the gzipped text. */
    private static byte[] qishowPacket(byte type, String text) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(type);
        try (OutputStream gzip = new GZIPOutputStream(packet)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return packet.toByteArray();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(Loopback.read(exchange));
        dispatches.add(form);
        boolean complete = !brokers.isEmpty();
        for (String required : new String[]{"v", "p", "n", "r", "at", "ak", "d", "ag", "sg"}) {
            complete &= form.get(required) != null;
        }
        answer(exchange, complete ? "A00000" : "E00001", complete ? "" : "no broker for this login",
                complete ? new JSONObject(Map.of("keepAlive", 60, "brokerAddr", new JSONArray(brokers))) : null);
    }

    private void stat(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        query.put("path", exchange.getRequestURI().getPath());
        stats.add(query);
        answer(exchange, "A00000", "", null);
    }

    private void sendChatMsg(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(Loopback.read(exchange));
        chatMessages.add(form);
        String room = form.getOrDefault("room_id", "");
        if (!room.matches("\\d+") || form.getOrDefault("content", "").isEmpty()) {
            answer(exchange, "E00001", "room_id and content are required", null);
        } else if (closedRooms.contains(room)) {
            answer(exchange, "E00002", "room closed", null);
        } else {
            Map<String, String> message = new HashMap<>();
            for (String key : new String[]{"content", "nickname", "icon", "device_id", "msg_ext", "media_type"}) {
                message.put(key, form.getOrDefault(key, ""));
            }
            JSONObject packet = new JSONObject(Map.of("type", 1, "userId", 0, "data", new JSONArray().put(new JSONObject(message))));
            try {
                publish(PPC_TOPIC + room, packet.toString().getBytes(StandardCharsets.UTF_8), false);
                answer(exchange, "A00000", "ok", chatMessages.size());
            } catch (IOException brokerDown) {
                answer(exchange, "E00003", "room server unavailable", null);
            }
        }
    }

    private void serve(String path, HttpHandler handler) throws IOException {
        Loopback.handleHttps(path, handler);
        Loopback.handleHttp(path, handler);
    }

    private static void answer(HttpExchange exchange, String code, String msg, Object data) throws IOException {
        try {
            Loopback.send(exchange, 200, new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
