/*
 * Runs a loopback TCP server and an HTTP server for tests: the constructor binds both and starts a
 * daemon acceptor thread that gives each connection its own daemon thread. Each session thread
 * reads Packet frames in a loop, sending features for a stream opening, swapping in a TLS socket
 * on STARTTLS, checking logins against the tokens set by accept and passing data frames to the
 * data handler. The HTTP API checks uid and token against the same tokens and lists or closes that
 * uid's logged-in sessions. Call accept before a client logs in; close ends both servers and every
 * connection.
 */
package com.iqiyi.hcim.server;

import com.iqiyi.nexus.packet.Packet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM server, on loopback: the connector stream (frames of
 * com.iqiyi.nexus.packet.Packet over TCP; STARTTLS when it is given an SSL context; login by the
 * offered SASL types against the tokens it accepts) and the IM HTTP API (message revoke, online
 * devices, kickoff, log upload and upload errors). It keeps the sessions and what it is sent.
 */
public class ImServer implements Closeable {

    private static final List<String> MECHANISMS = java.util.Arrays.asList("PLAIN", "PASSPORT");

    /** One client connection. */
    public static class Session {
        volatile Socket socket;
        volatile OutputStream out;
        volatile boolean tls;
        public volatile boolean authenticated;
        public volatile String account;
        public volatile String deviceId;
        volatile String platform;

        public synchronized void send(Packet packet) throws IOException {
            packet.write(out);
        }
    }

    /** Answers the business data a session sends (e.g. the push gateway for biz 2). */
    public interface DataHandler {
        void onData(ImServer server, Session session, Packet packet) throws IOException;
    }

    private final ServerSocket server;
    private final HttpServer http;
    private final SSLContext tls;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger mids = new AtomicInteger();
    private volatile DataHandler dataHandler;

    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** "account result" of every login. */
    public final List<String> logins = new CopyOnWriteArrayList<>();
    public final List<Packet> received = new CopyOnWriteArrayList<>();
    public final List<String> revokes = new CopyOnWriteArrayList<>();
    /** Uploaded log files by name, and the upload errors reported. */
    public final Map<String, String> uploads = new ConcurrentHashMap<>();
    public final List<String> uploadErrors = new CopyOnWriteArrayList<>();

    /** port 0: any free one; tls null: no STARTTLS offered. */
    public ImServer(int port, SSLContext tls) throws IOException {
        this.tls = tls;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "im-server");
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handleHttp);
        http.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Accepts this token for the account. */
    public void accept(String account, String token) {
        tokens.put(account, token);
    }

    public void setDataHandler(DataHandler handler) {
        dataHandler = handler;
    }

    /** Drops every client connection. */
    public void dropAll() {
        for (Session session : sessions) {
            closeQuietly(session.socket);
        }
    }

    @Override
    public void close() {
        dropAll();
        closeQuietly(server);
        http.stop(0);
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "im-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session s = new Session();
        s.socket = socket;
        sessions.add(s);
        try {
            s.out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                Packet p = Packet.read(in);
                switch (p.getType()) {
                    case Packet.STREAM:
                        s.send(new Packet(Packet.FEATURES, new JSONObject()
                                .put("starttls", tls != null && !s.tls ? "required" : "")
                                .put("mechanisms", new JSONArray(MECHANISMS)).toString()));
                        break;
                    case Packet.STARTTLS:
                        s.send(new Packet(Packet.PROCEED, ""));
                        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                        secure.setUseClientMode(false);
                        secure.startHandshake();
                        s.socket = secure;
                        s.out = secure.getOutputStream();
                        s.tls = true;
                        in = new DataInputStream(secure.getInputStream());
                        break;
                    case Packet.AUTH:
                        s.send(new Packet(Packet.AUTH_RESULT, login(s, new JSONObject(p.getText()))));
                        break;
                    case Packet.LOGOUT:
                        s.authenticated = false;
                        s.send(new Packet(Packet.LOGOUT_RESULT, ""));
                        break;
                    case Packet.DATA:
                        received.add(p);
                        DataHandler handler = dataHandler;
                        if (handler != null) {
                            handler.onData(this, s, p);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | JSONException e) {
            // the client went away or spoke out of turn
        } finally {
            sessions.remove(s);
            closeQuietly(s.socket);
        }
    }

    private String login(Session s, JSONObject auth) throws JSONException {
        String account = auth.optString("account");
        String result;
        String code = "0";
        String message = "";
        if (!MECHANISMS.contains(auth.optString("mechanism"))) {
            result = "OTHER_ERROR";
            code = "4000";
            message = "mechanism not offered";
        } else if (!auth.optString("token").equals(tokens.get(account))) {
            result = "AUTH_FAILED";
            code = "4001";
            message = "token refused";
        } else if (s.authenticated && account.equals(s.account)) {
            result = "REPEAT_LOGIN";
        } else {
            boolean otherDevice = false;
            for (Session other : sessions) {
                otherDevice |= other != s && other.authenticated && account.equals(other.account);
            }
            result = otherDevice ? "NOT_LAST_DEVICE" : "OK";
            JSONObject device = auth.optJSONObject("device");
            s.authenticated = true;
            s.account = account;
            s.deviceId = device == null ? "" : device.optString("id");
            s.platform = device == null ? "" : device.optString("platform");
        }
        logins.add(account + " " + result);
        return new JSONObject().put("result", result).put("code", code).put("message", message)
                .put("mid", "m" + mids.incrementAndGet()).toString();
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String text = body.toString("UTF-8");
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            if (path.equals("/log/upload")) {
                uploads.put(form(exchange.getRequestURI().getRawQuery()).get("name"), text);
                answer = "stored";
            } else if (path.equals("/log/error")) {
                uploadErrors.add(text);
                answer = "noted";
            } else {
                answer = api(path, form(text)).toString();
            }
        } catch (JSONException e) {
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.equals("{}") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject api(String path, Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        if (uid == null || !String.valueOf(form.get("token")).equals(tokens.get(uid))) {
            return new JSONObject().put("code", "4001").put("msg", "token refused");
        }
        JSONObject ok = new JSONObject().put("code", "0").put("msg", "");
        switch (path) {
            case "/apis/message/revoke":
                revokes.add(form.get("body"));
                return ok.put("data", System.currentTimeMillis());
            case "/apis/device/online":
                JSONArray devices = new JSONArray();
                for (Session s : sessions) {
                    if (s.authenticated && uid.equals(s.account)) {
                        devices.put(new JSONObject().put("deviceId", s.deviceId).put("platform", s.platform));
                    }
                }
                return ok.put("data", devices);
            case "/apis/device/kickoff":
                for (Session s : sessions) {
                    if (s.authenticated && uid.equals(s.account) && s.deviceId.equals(form.get("deviceId"))) {
                        closeQuietly(s.socket);
                        return ok.put("data", true);
                    }
                }
                return new JSONObject().put("code", "4004").put("msg", "no such device").put("data", false);
            default:
                return new JSONObject();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return map;
    }
}
