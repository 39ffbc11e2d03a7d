/*
 * Keeps at most one MQTT connection to the chat broker. init stores the room and a login map;
 * startWork, which needs init first, stops the current client, builds a new one, connects,
 * subscribes to the room's topic and only then reports onConnect. Each callback holds its own
 * client and acts only while that client is still the static one, so a stopped or replaced
 * connection goes silent. A failed connect or subscribe clears the client and reports
 * onConnectFailure.
 */
package com.iqiyi.sdk.android.livechat.api;

import android.content.Context;
import android.util.Log;

import com.iqiyi.sdk.android.livechat.LiveChatMessageReceive;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The connection to one chat room at a time: MQTT to the chat server's broker, logged in with the
 * init parameters, subscribed to the room's topic. The server's packets there are JSON objects:
 * {"type":1,"userId","data":[chat messages]}, and {"type":2} once the room is closed. The events go
 * to the registered LiveChatMessageReceive on the connection's thread.
 */
public final class iQiyiChatRoomManager {

    static final String SERVER = "ppc-livechat.example";
    static final String BROKER = "tcp://" + SERVER + ":7532";
    static final String TOPIC = "ppc/room/";
    static final int PACKET_MESSAGES = 1;
    static final int PACKET_ROOM_CLOSED = 2;
    private static final String TAG = "iQiyiChatRoomManager";

    private static boolean debug;
    private static Map<String, Object> login;
    private static long roomId;
    /**
     * Counts startWork calls; each connection's number goes to onConnect and onMessageCallBack,
     * e.g. 1 for the first connection, 2 after a reconnect.
     */
    private static int connectId;
    /**
     * Volatile because the MQTT threads read these without taking the class lock.
     */
    private static volatile LiveChatMessageReceive receiver;
    private static volatile MqttAsyncClient client;

    private iQiyiChatRoomManager() {
    }

    public static void enableDebugMode(boolean enable) {
        debug = enable;
    }

    /** The room and the login for the next startWork. */
    public static synchronized void init(Context context, short appId, String appKey, String packageName, String appVersion,
                                         long roomId, String userId, int userType, String qiyiVersion, String ref,
                                         String agentType, String signKey) {
        iQiyiChatRoomManager.roomId = roomId;
        // A LinkedHashMap keeps insertion order, so the JSON password built from it lists the keys
        // in this order.
        login = new LinkedHashMap<>();
        login.put("appId", appId);
        login.put("appKey", appKey);
        login.put("packageName", packageName);
        login.put("appVersion", appVersion);
        login.put("roomId", roomId);
        login.put("userId", userId);
        login.put("userType", userType);
        login.put("qiyiVersion", qiyiVersion);
        login.put("agentType", agentType);
    }

    public static void registerMsgRevLis(LiveChatMessageReceive receive) {
        receiver = receive;
    }

    public static void unregisterMsgRevLis() {
        receiver = null;
    }

    /** Connects to the room of the last init, leaving an earlier connection. */
    public static synchronized void startWork(Context context) {
        stop();
        Context app = context.getApplicationContext();
        int id = ++connectId;
        // Copied now, so a later init changes neither this connection's topic nor the room it
        // reports.
        long room = roomId;
        MqttAsyncClient next = null;
        try {
            // A fresh random client id and in-memory persistence, so no MQTT session state is kept
            // on disk.
            next = new MqttAsyncClient(BROKER, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            MqttAsyncClient connection = next;
            next.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    LiveChatMessageReceive r = receiver;
                    // Events from a client that stop or a newer startWork replaced are dropped, as
                    // are events with no receiver registered.
                    if (client == connection && r != null) {
                        r.onConnectLost(app, reasonCode(cause), String.valueOf(cause));
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    LiveChatMessageReceive r = receiver;
                    if (client == connection && r != null) {
                        onPacket(r, app, id, room, message);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String.valueOf(login.get("userId")));
            // The user name is the userId as text; the password is the whole login map as one JSON
            // object.
            options.setPassword(new JSONObject(login).toString().toCharArray());
            // Set before connect so the connect and subscribe callbacks pass the client check and
            // failed() recognises this connection.
            client = next;
            // The receiver hears onConnect only after the subscription succeeds, not when the
            // broker connection opens.
            IMqttActionListener subscribed = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    LiveChatMessageReceive r = receiver;
                    if (client == connection && r != null) {
                        r.onConnect(app, id, "connected");
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    failed(app, connection, e);
                }
            };
            next.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        // QoS 1 on the room's topic, e.g. room 42 gives "ppc/room/42".
                        connection.subscribe(TOPIC + room, 1, null, subscribed);
                    } catch (MqttException e) {
                        // A subscribe call that throws at once is handled as a failed connect.
                        onFailure(token, e);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    failed(app, connection, e);
                }
            });
        } catch (RuntimeException | MqttException e) {
            // next is null when the constructor itself threw; failed() then returns without
            // reporting.
            failed(app, next, e);
        }
    }

    public static synchronized void stopWork(Context context) {
        stop();
    }

    /**
     * Each packet is decoded as UTF-8 JSON and passed whole to onMessageCallBack before its type
     * is acted on.
     */
    private static void onPacket(LiveChatMessageReceive r, Context app, int connectId, long room, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (debug) {
            Log.d(TAG, "room " + room + ": " + text);
        }
        try {
            JSONObject packet = new JSONObject(text);
            // optInt gives 0 for a missing or non-numeric type, so such a packet reaches only
            // onMessageCallBack.
            int type = packet.optInt("type");
            r.onMessageCallBack(app, message.getId(), type, connectId, text);
            if (type == PACKET_MESSAGES) {
                JSONArray data = packet.optJSONArray("data");
                // A packet without a data array is delivered as "[]"; a missing userId becomes 0.
                r.onMessage(app, packet.optInt("userId"), data == null ? "[]" : data.toString(), room);
            } else if (type == PACKET_ROOM_CLOSED) {
                r.onRoomClosed(app);
            }
        } catch (Exception e) {
            // a packet the client cannot read, or a receiver's error, leaves the connection open
            Log.e(TAG, "packet not handled: " + text, e);
        }
    }

    private static void failed(Context app, MqttAsyncClient connection, Throwable e) {
        // A late failure of a stopped or replaced connection must not clear or close the current
        // client.
        if (connection == null || client != connection) {
            return;
        }
        // Cleared before closing, so callbacks racing with the close fail the client check.
        client = null;
        close(connection);
        LiveChatMessageReceive r = receiver;
        if (r != null) {
            // Both arguments carry the reason code, the second as text, e.g. -1 and "-1" for a
            // non-MQTT error.
            r.onConnectFailure(app, reasonCode(e), String.valueOf(reasonCode(e)));
        }
    }

    /**
     * Runs under the class lock from startWork and stopWork: the client is detached first so its
     * remaining callbacks are dropped, the disconnect is awaited up to 2000 ms, and the client is
     * closed whether or not that succeeded.
     */
    private static void stop() {
        MqttAsyncClient stopping = client;
        client = null;
        if (stopping != null) {
            try {
                if (stopping.isConnected()) {
                    stopping.disconnect().waitForCompletion(2000);
                }
            } catch (MqttException e) {
                Log.e(TAG, "disconnect failed", e);
            }
            close(stopping);
        }
    }

    private static void close(MqttAsyncClient connection) {
        try {
            connection.close(true);
        } catch (MqttException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private static int reasonCode(Throwable e) {
        return e instanceof MqttException ? ((MqttException) e).getReasonCode() : -1;
    }
}
