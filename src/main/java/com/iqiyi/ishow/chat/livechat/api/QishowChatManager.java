/*
 * Keeps one MQTT room connection at a time across three kinds of thread. A single worker runs
 * every connect and close, the MQTT client's threads call onMessage and connectionLost, and a
 * dispatcher thread per connection drains the queue into the callbacks. The volatile client marks
 * the current connection, and each late event compares it with the client it came from, so events
 * of a replaced or closed client are ignored. close clears the client, stops the dispatcher,
 * empties the queue and reports statistics before it disconnects, and every startConnection runs
 * close first.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat room connection. The broker-address service (IP dispatch) names the room's MQTT brokers;
 * the client logs in to one with the signed MqttParam and subscribes to the room's topic, whose
 * messages are a MessageType byte followed by gzipped JSON. User messages pass the message filter
 * on their type "t", wait in a queue of cacheSize (full: DropPolicy) and reach the callbacks at
 * most maxRate a second; a system message with a reason code closes the connection.
 */
public class QishowChatManager {

    /**
     * Room messages are subscribed to as this prefix plus the room id, at QoS 1.
     */
    static final String TOPIC = "chatroom/";
    private static final String PLATFORM = "android";

    private final Context context;
    private final Config config;
    private final ApiClient apiClient;
    private final MessageStatistics statistics;
    /**
     * Copy-on-write, so the dispatcher, worker and MQTT threads can iterate while callbacks are
     * added or removed.
     */
    private final List<MessagesCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Filled by onMessage on MQTT threads and drained by the dispatcher. Its monitor guards the
     * size check, the drop and the offer against close's clear.
     */
    private final LinkedBlockingDeque<String> messages = new LinkedBlockingDeque<>();
    /** Connects and closes, one task at a time. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "QishowChatManager");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because MQTT threads read it to decide whether their client is still current; only
     * worker tasks write it.
     */
    private volatile MqttClient client;
    private Thread dispatcher;
    /**
     * Set by connect before the broker lookup and left in place after close, so stats sent
     * meanwhile carry the room.
     */
    private String roomId;

    public QishowChatManager(Context context, Config config) {
        this.context = context.getApplicationContext();
        this.config = config;
        apiClient = ApiClient.createApiClient(config);
        statistics = MessageStatistics.create(!config.shutdownStat());
    }

    public void registerCallback(MessagesCallback callback) {
        // A callback already in the list (by equals) is not added again.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(MessagesCallback callback) {
        callbacks.remove(callback);
    }

    public void startConnection(String roomId, boolean longToken) {
        startConnection(roomId, longToken, null, null, null);
    }

    /**
     * Leaves an earlier room first. Without authCookie the login is anonymous; with it, uid is
     * required. longToken chooses the long sign.
     */
    public void startConnection(String roomId, boolean longToken, String authCookie, String uid, String fromJson) {
        // Queued on the single worker, so a start waits for any earlier start or stop to finish.
        worker.execute(() -> {
            // Leaves any current room first. If connect then throws a runtime exception, close
            // tears down whatever connect had set up.
            close();
            try {
                connect(roomId, longToken, authCookie, uid, fromJson);
            } catch (RuntimeException e) {
                log("connection failed", e);
                close();
                notifyState(ConnectionState.CLIENT_EXCEPTION);
            }
        });
    }

    public void stopConnection() {
        worker.execute(() -> {
            // STOPPED_BY_CLIENT is reported only when a connection was open.
            if (close()) {
                notifyState(ConnectionState.STOPPED_BY_CLIENT);
            }
        });
    }

    private void connect(String roomId, boolean longToken, String authCookie, String uid, String fromJson) {
        if (TextUtils.isEmpty(roomId)) {
            notifyState(ConnectionState.ILLEGAL_ARGUMENT_ROOM_ID);
            return;
        }
        boolean anonymous = TextUtils.isEmpty(authCookie);
        if (!anonymous && TextUtils.isEmpty(uid)) {
            notifyState(ConnectionState.ILLEGAL_ARGUMENT_UID);
            return;
        }
        this.roomId = roomId;
        // Anonymous logins send authorization type "0" with an empty token; logged-in ones send
        // "1" with the auth cookie as token.
        MqttParam param = MqttParam.builder().sdkVer(config.appVer()).platform(PLATFORM).networkType(networkType())
                .roomId(roomId).authorizationType(anonymous ? "0" : "1").token(anonymous ? "" : authCookie)
                .deviceId(config.deviceId()).agentType(config.appID().agentType()).appKey(config.appKey())
                .from(fromJson).build(longToken);
        MqttConfig brokers = brokers(param);
        if (brokers == null) {
            notifyState(ConnectionState.IP_SCHEDULING_FAILED);
            return;
        }
        MqttConnectOptions options = new MqttConnectOptions();
        // The user name is the device id when anonymous and the uid otherwise; the password is the
        // parameters as JSON text.
        options.setUserName(anonymous ? config.deviceId() : uid);
        options.setPassword(param.toJSON().toString().toCharArray());
        options.setKeepAliveInterval(brokers.getKeepAlive());
        // Converts milliseconds to whole seconds, at least 1: 15000 gives 15, and 500 gives 0,
        // which is raised to 1.
        options.setConnectionTimeout((int) Math.max(1, config.connectionTimeout() / 1000));
        List<String> hosts = brokers.getBrokerAddr();
        MqttException failure = null;
        // the first try and config.retry() more, over the brokers in turn
        for (int attempt = 0; attempt <= config.retry(); attempt++) {
            // Brokers are tried in turn: with retry() 3 and hosts [a, b, backup], the four
            // attempts go to a, b, backup, a.
            String uri = MqttUri.builder().host(hosts.get(attempt % hosts.size())).port(config.port()).build().toUri();
            MqttClient next = null;
            try {
                // Each attempt gets a fresh client whose RoomCallback is bound to it, so a client
                // that failed and was closed never matches the current client.
                next = new MqttClient(uri, MqttClient.generateClientId(), new MemoryPersistence());
                next.setCallback(new RoomCallback(next));
                next.connect(options);
                // client is set only after connect succeeds, which the null check below relies on.
                client = next;
                break;
            } catch (MqttException e) {
                log("cannot connect to " + uri, e);
                failure = e;
                closeQuietly(next);
            }
        }
        if (client == null) {
            // The stat records the number of attempts made and the reason code of the last
            // failure.
            sendStat(Stat.builder().times(config.retry() + 1).errorCode(failure.getReasonCode()).build());
            notifyState(failure.getReasonCode() == MqttException.REASON_CODE_CLIENT_TIMEOUT
                    ? ConnectionState.CLIENT_TIMEOUT : ConnectionState.CLIENT_EXCEPTION);
            return;
        }
        try {
            client.subscribe(TOPIC + roomId, 1);
        } catch (MqttException e) {
            log("cannot subscribe to the room", e);
            close();
            notifyState(ConnectionState.CLIENT_EXCEPTION);
            return;
        }
        // the room's messages wait in the queue until the callbacks know of the connection
        notifyState(ConnectionState.CONNECTION_SUCCEED);
        dispatcher = new Thread(this::dispatch, "QishowChatManager-messages");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /**
     * The brokers to try: config.mqttIp() alone if set, else those the broker-address service
     * names, then the backup broker; null if the service gives none.
     */
    private MqttConfig brokers(MqttParam param) {
        // Keep-alive starts at the configured value and is replaced by the service's keepAlive
        // only when the service names brokers.
        MqttConfig.Builder brokers = MqttConfig.builder().withKeepAlive(config.keepAliveInterval());
        // A configured broker skips the service and the backup, and no lookup stat is sent.
        if (!TextUtils.isEmpty(config.mqttIp())) {
            return brokers.withBrokerAddr(config.mqttIp()).build();
        }
        long start = System.currentTimeMillis();
        String body = null;
        try (Response response = apiClient.getApi().broker(param.toMap()).execute()) {
            body = response.body().string();
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            JSONArray addresses = data == null ? null : data.optJSONArray("brokerAddr");
            int count = addresses == null ? 0 : addresses.length();
            for (int i = 0; i < count; i++) {
                brokers.withBrokerAddr(addresses.getString(i));
            }
            // The backup broker goes last, after the service's own: [x, y] becomes [x, y, backup].
            if (count > 0) {
                brokers.withKeepAlive(data.optInt("keepAlive", config.keepAliveInterval()))
                        .withBrokerAddr(MqttConfig.MQTT_SERVER_BACKUP);
            }
            BaseResp<MqttConfig> resp = BaseResp.<MqttConfig>builder().withCode(json.optString("code"))
                    .withMsg(json.optString("msg")).withData(brokers.build()).build();
            // A failed code and an empty list both give null, which connect reports as
            // IP_SCHEDULING_FAILED.
            if (!resp.isSuccessful() || count == 0) {
                log("no broker: " + resp, null);
                return null;
            }
            return resp.getData();
        } catch (IOException | JSONException | RuntimeException e) {
            log("broker address request failed", e);
            return null;
        } finally {
            // Sent on every outcome of the lookup, with the elapsed milliseconds and the raw body,
            // which is still null if reading failed.
            sendStat(Stat.builder().elapse(System.currentTimeMillis() - start).content(body).build());
        }
    }

    /** Closes the connection, if any; gives whether there was one. Runs on the worker. */
    private boolean close() {
        MqttClient closing = client;
        if (closing == null) {
            return false;
        }
        // Cleared before anything else, so from here on MQTT events of the closing client fail
        // their client checks.
        client = null;
        if (dispatcher != null) {
            // The interrupt ends takeFirst or the rate-limit sleep in dispatch.
            dispatcher.interrupt();
            dispatcher = null;
        }
        // Cleared under the queue's lock. An onMessage that passed its client check has already
        // offered and is cleared here, and any later one sees the changed client and returns, so
        // no message of the closing client stays queued.
        synchronized (messages) {
            messages.clear();
        }
        if (!config.shutdownStat()) {
            // With stats on, the connection's statistics are sent as a qos report before they are
            // reset.
            enqueue(apiClient.getApi().qos(statParams(Stat.builder().content(statistics.toString()).build())));
        }
        statistics.reset();
        try {
            // Disconnects only a connected client, then closes it in either case to free its
            // resources.
            if (closing.isConnected()) {
                closing.disconnect();
            }
        } catch (MqttException e) {
            log("disconnect failed", e);
        }
        closeQuietly(closing);
        return true;
    }

    private void onMessage(MqttClient from, byte[] payload) {
        // The first byte is the message type; empty payloads and keep-alives are ignored.
        if (payload.length == 0 || payload[0] == MessageType.KEEPALIVE_TYPE) {
            return;
        }
        String text;
        // The bytes after the type byte are a gzip stream of UTF-8 JSON.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(payload, 1, payload.length - 1))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A message that will not decompress is reported, but the connection stays open.
            notifyState(ConnectionState.MESSAGE_DECOMPRESSED_FAILED);
            return;
        }
        if (payload[0] == MessageType.SYS_TYPE) {
            // System messages with any other reason fall through and are filtered and queued like
            // user messages.
            int reason = json(text).optInt("reason");
            if (reason == ConnectionState.Error.BLACK_LIST_REASON_CODE || reason == ConnectionState.Error.FORCE_CLOSED_REASON_CODE) {
                ConnectionState state = reason == ConnectionState.Error.BLACK_LIST_REASON_CODE
                        ? ConnectionState.BLACK_LIST : ConnectionState.ROOM_CLOSED;
                // Closed on the worker, and only if this client is still current, so a late
                // message cannot close a newer connection.
                worker.execute(() -> {
                    if (client == from && close()) {
                        notifyState(state);
                    }
                });
                return;
            }
        }
        int type = json(text).optInt("t");
        statistics.onMessageReceived();
        statistics.onMessageReceived(type);
        // EXCLUDE drops the listed types, INCLUDE all others
        if (config.messageFilter().contains(String.valueOf(type)) == (config.filterPolicy() == FilterPolicy.EXCLUDE)) {
            statistics.onMessageDropped(type);
            return;
        }
        synchronized (messages) {
            // Checked again under the lock, so a message from a client being closed cannot refill
            // the queue after close clears it.
            if (client != from) {
                return;
            }
            // When the queue is full, TAIL drops the new message and any other policy drops the
            // oldest, counting that message's type.
            if (messages.size() >= config.cacheSize()) {
                if (config.policy() == DropPolicy.TAIL) {
                    statistics.onMessageDropped(type);
                    return;
                }
                statistics.onMessageDropped(json(messages.pollFirst()).optInt("t"));
            }
            messages.offerLast(text);
        }
    }

    /** Hands the queued messages to the callbacks, at most maxRate in each second. */
    private void dispatch() {
        // second is the current epoch second, and sent counts the messages handed out during it.
        long second = 0;
        int sent = 0;
        try {
            while (true) {
                String message = messages.takeFirst();
                long now = System.currentTimeMillis();
                if (now / 1000 != second) {
                    second = now / 1000;
                    sent = 0;
                }
                // Example with maxRate 2: a third message at 12.300 s sleeps 700 ms and becomes
                // the first message of second 13.
                if (sent >= config.maxRate()) {
                    Thread.sleep(1000 - now % 1000);
                    second++;
                    sent = 0;
                }
                sent++;
                // Callbacks run on the dispatcher thread; a slow one holds back the queue, which
                // then drops messages by policy.
                for (MessagesCallback callback : callbacks) {
                    callback.onReceiveMessage(message);
                }
            }
        } catch (InterruptedException stopped) {
            // the connection closed
        }
    }

    /**
     * Callbacks hear states on whichever thread calls this: the worker, or an MQTT thread when
     * decompression fails.
     */
    private void notifyState(ConnectionState state) {
        log(state.toString(), null);
        for (MessagesCallback callback : callbacks) {
            callback.onConnectionStateChanged(state);
        }
    }

    private void sendStat(Stat stat) {
        if (!config.shutdownStat()) {
            enqueue(apiClient.getApi().stat(statParams(stat)));
        }
    }

    private QueryMapBuilder statParams(Stat stat) {
        return QueryMapBuilder.newBuilder().addParams(stat.toMap()).addParams("d", config.deviceId())
                .addParams("r", roomId).addParams("ag", config.appID().agentType());
    }

    private void enqueue(Call call) {
        // A null call is ignored; the response is closed unread so its connection is released.
        if (call != null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    log("stat not sent", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    private String networkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected network other than Wi-Fi, Ethernet included, is reported as mobile.
        return network == null || !network.isConnected() ? "none" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static JSONObject json(String text) {
        // Unparsable text gives an empty object, so optInt reads fall back to their defaults.
        try {
            return new JSONObject(text);
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }

    private void closeQuietly(MqttClient mqtt) {
        try {
            if (mqtt != null) {
                mqtt.close();
            }
        } catch (MqttException e) {
            log("close failed", e);
        }
    }

    private void log(String message, Throwable e) {
        if (config.enableDebug()) {
            Log.d(config.logTag(), message, e);
        }
    }

    /**
     * Bound to one client, so its events can be told apart from those of a later connection.
     */
    private class RoomCallback implements MqttCallback {
        private final MqttClient owner;

        RoomCallback(MqttClient owner) {
            this.owner = owner;
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Handled on the worker; CONNECTION_LOST is reported only if the lost client is still
            // current and close found it open.
            worker.execute(() -> {
                if (client == owner && close()) {
                    notifyState(ConnectionState.CONNECTION_LOST);
                }
            });
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            onMessage(owner, message.getPayload());
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
