/*
 * Keeps the single connection to the IM connector server; connect, reconnect, authenticate and
 * logout run under the enum's lock. init must come first, since connect returns false without a
 * context. Login and logout send a request packet and wait up to 15 seconds for the result packet
 * that processPacket queues, while data packets go straight to SocketBinder. A connection that
 * fails to open or closes on error drops a logged-in state to offline and asks HCRestart for a
 * retry, which calls reconnect.
 */
package com.iqiyi.hcim.connector;

import android.content.Context;

import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCRestart;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.manager.IMPingBackManager;
import com.iqiyi.hcim.service.SocketBinder;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.Nexus;
import com.iqiyi.nexus.NexusConfiguration;
import com.iqiyi.nexus.NexusException;
import com.iqiyi.nexus.NexusListener;
import com.iqiyi.nexus.PacketListener;
import com.iqiyi.nexus.packet.Packet;
import com.iqiyi.nexus.util.dns.HostAddress;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one connection to the IM connector server ("connector" of the host map, host:port):
 * opens it, logs in and out over it, carries business data, and tells {@link SocketBinder} when
 * it connects, closes or receives data. A lost connection is restarted through {@link HCRestart}.
 */
public enum Connector implements NexusListener, PacketListener {
    INSTANCE;

    /** The SASL mechanism a login asks for; the server lists those it offers. */
    public enum SaslType {
        PLAIN,
        PASSPORT
    }

    /** How the server answered a login; code, message and message id come with the answer. */
    public enum LoginResult {
        OK,
        ALREADY_CONNECTED,
        NOT_LAST_DEVICE,
        REPEAT_LOGIN,
        AUTH_FAILED,
        OTHER_ERROR,
        STATE_ERROR,
        SESSION_TIMEOUT,
        SERVER_UNKNOWN,
        SOCKET_TIMEOUT;

        /**
         * These fields live on the enum constant itself, so each authenticate call that returns a
         * constant overwrites whatever an earlier call left there.
         */
        private String code;
        private String message;
        private String mid;

        public LoginResult setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoginResult setCode(String code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }

        public String getMid() {
            return mid;
        }
    }

    private static final long REPLY_TIMEOUT_SECONDS = 15;

    private Context context;
    private String serviceName;
    /**
     * Volatile because sendData reads it without the lock; it is replaced only under the lock, in
     * connect and reconnect.
     */
    private volatile Nexus nexus;
    /**
     * Holds login and logout result packets until request takes one. It is cleared before each
     * request so that a stale answer is not taken.
     */
    private final BlockingQueue<Packet> replies = new LinkedBlockingQueue<>();

    public void init(Context context, String serviceName, boolean debug) {
        this.context = context;
        this.serviceName = serviceName;
        L.d("Connector init, service: " + serviceName + ", debug: " + debug);
    }

    /** Connects unless connected; true when the stream is open. A failure schedules a restart. */
    public synchronized boolean connect() {
        // An open connection is reused, so repeated calls, including authenticate's own connect,
        // open nothing new.
        if (nexus != null && nexus.isConnected()) {
            return true;
        }
        // Without init there is no context, so nothing is opened and no restart is scheduled.
        if (context == null) {
            return false;
        }
        String address = EnvironmentHelper.getHost("connector");
        // The host entry is split at its last colon: "a.b:443" gives host "a.b" and port 443.
        int colon = address.lastIndexOf(':');
        NexusConfiguration config = new NexusConfiguration(serviceName, Collections.singletonList(
                new HostAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)))));
        Nexus connection = new Nexus(config);
        connection.addNexusListener(this);
        connection.setPacketListener(this);
        try {
            connection.openXmppStream();
        } catch (NexusException e) {
            L.e("Connector connect " + address, e);
            // A failed open leaves nexus unchanged and hands retrying to HCRestart, which spaces
            // out repeated attempts.
            HCRestart.INSTANCE.asyncRestart();
            return false;
        }
        // The field is set only after the stream has opened, so other threads never see a
        // connection that is still opening.
        nexus = connection;
        // A fresh connection carries no login yet, so a logged-in state drops to offline until
        // authenticate succeeds again.
        if (ConnState.INSTANCE.getState() == ConnState.STATE_LOGIN) {
            ConnState.INSTANCE.setConnState(ConnState.STATE_OFFLINE);
        }
        SocketBinder.INSTANCE.onSocketConnected();
        return true;
    }

    /** Closes the connection, if any, and connects again. */
    public synchronized boolean reconnect() {
        // Clearing the field first makes connect open a new connection instead of reusing the old
        // one.
        Nexus old = nexus;
        nexus = null;
        if (old != null && old.isConnected()) {
            old.disconnectWithoutPresence();
            // SocketBinder hears of the close only when the old connection was still open.
            SocketBinder.INSTANCE.onSocketClosed();
        }
        return connect();
    }

    public synchronized LoginResult authenticate(ImLoginInfo info, ImDevice device) {
        // An unreachable server is reported as SOCKET_TIMEOUT with an empty code.
        if (!connect()) {
            return LoginResult.SOCKET_TIMEOUT.setCode("").setMessage("no connection to the IM server");
        }
        try {
            SaslType type = HCSDK.INSTANCE.getConfig().getAuthType();
            // No configured mechanism means PLAIN.
            type = type == null ? SaslType.PLAIN : type;
            JSONArray offered = nexus.getFeatures().optJSONArray("mechanisms");
            // The offered list is matched as text against the quoted name: ["PLAIN","PASSPORT"]
            // contains "PLAIN" with its quotes, so a name that is only part of another name does
            // not match.
            if (offered == null || !offered.toString().contains('"' + type.name() + '"')) {
                return LoginResult.OTHER_ERROR.setCode("SASL").setMessage(type + " is not offered");
            }
            JSONObject auth = new JSONObject().put("mechanism", type.name())
                    .put("account", info.getAccount()).put("token", info.getToken())
                    .put("extra", info.getExtra()).put("version", info.getClientVersion())
                    .put("loginType", info.getLoginType()).put("device", device.toJson());
            // Blocks the caller, still holding the lock, until the answer arrives or the 15-second
            // bound passes.
            Packet reply = request(new Packet(Packet.AUTH, auth.toString()));
            if (reply == null) {
                return LoginResult.SOCKET_TIMEOUT.setCode("").setMessage("no answer to the login");
            }
            JSONObject answer = new JSONObject(reply.getText());
            LoginResult result;
            try {
                // The server's result string must be a constant's exact name; any other text,
                // including the empty string, makes valueOf throw and gives SERVER_UNKNOWN.
                result = LoginResult.valueOf(answer.optString("result"));
            } catch (IllegalArgumentException e) {
                result = LoginResult.SERVER_UNKNOWN;
            }
            result.setCode(answer.optString("code")).setMessage(answer.optString("message"));
            result.mid = answer.optString("mid", null);
            // All four of these answers count as logged in: the stream is marked authenticated,
            // and the account, token and extra are stored.
            if (result == LoginResult.OK || result == LoginResult.ALREADY_CONNECTED
                    || result == LoginResult.NOT_LAST_DEVICE || result == LoginResult.REPEAT_LOGIN) {
                nexus.setAuthenticated(true);
                // the login is stored before its state shows, so a logout seen after it clears it
                HCPrefUtils.setUid(context, info.getAccount());
                HCPrefUtils.setAuthToken(context, info.getToken());
                HCPrefUtils.setQimExtra(context, info.getExtra());
                ConnState.INSTANCE.setConnState(ConnState.STATE_LOGIN);
                IMPingBackManager.getInstance().init(info.getAccount());
            }
            return result;
        } catch (JSONException e) {
            // A JSONException while building the request, building the device JSON or parsing the
            // answer ends as OTHER_ERROR carrying the exception's message.
            return LoginResult.OTHER_ERROR.setCode("JSONException").setMessage(e.getMessage());
        }
    }

    /** Opens the stream (with TLS where the server offers it). */
    public boolean negotiate() {
        return connect();
    }

    public boolean testTls() {
        return connect() && nexus.isSecureConnection();
    }

    /** Ends the login; the callback hears success once the server confirmed it. */
    public synchronized void logout(HCLogin.Callback callback) {
        // Without a connection no request is sent, and the callback hears TIMEOUT.
        Packet reply = nexus == null ? null : request(new Packet(Packet.LOGOUT, ""));
        ConnState.INSTANCE.setConnState(ConnState.STATE_INIT);
        if (nexus != null) {
            nexus.setAuthenticated(false);
        }
        if (callback != null) {
            if (reply != null) {
                callback.onSuccess();
            } else {
                callback.onFailure(HCLogin.ResultCode.TIMEOUT);
            }
        }
    }

    /** Sends a business payload (biz as in SocketBinder.Callback.getBiz()). */
    public ConnectorExceptionCode sendData(int biz, byte[] data) {
        Nexus connection = nexus;
        // A null connection reports ERR_NOT_CONNECT; otherwise the connection's own send result is
        // returned.
        return connection == null ? ConnectorExceptionCode.ERR_NOT_CONNECT
                : connection.sendPacket(new Packet(Packet.DATA, biz, data));
    }

    private Packet request(Packet packet) {
        // Only authenticate and logout call this, both under the lock, so only one request waits
        // at a time.
        replies.clear();
        // A failed send returns null at once, which callers treat the same as no answer.
        if (nexus.sendPacket(packet) != ConnectorExceptionCode.SUCCESS) {
            return null;
        }
        try {
            return replies.poll(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet.getType() == Packet.DATA) {
            // Data packets are passed on with their time of receipt in milliseconds.
            SocketBinder.INSTANCE.onDataReceived(packet.getBiz(), packet.getPayload(),
                    new long[]{System.currentTimeMillis()});
        } else if (packet.getType() == Packet.AUTH_RESULT || packet.getType() == Packet.LOGOUT_RESULT) {
            // Only login and logout result packets feed request's queue; packets of any other type
            // are dropped here.
            replies.offer(packet);
        }
    }

    @Override
    public void connectionClosedOnError(Throwable e) {
        L.e("Connector connection closed", e);
        // As in connect, a dropped login becomes offline before SocketBinder hears of the close
        // and a restart is asked for.
        if (ConnState.INSTANCE.getState() == ConnState.STATE_LOGIN) {
            ConnState.INSTANCE.setConnState(ConnState.STATE_OFFLINE);
        }
        SocketBinder.INSTANCE.onSocketClosedOnError(e);
        HCRestart.INSTANCE.asyncRestart();
    }

    @Override
    public void reconnectionSuccessful() {
        // A successful reconnection is reported to SocketBinder as a new connection, without the
        // offline step that connect takes.
        SocketBinder.INSTANCE.onSocketConnected();
    }
}
