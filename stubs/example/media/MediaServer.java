// Stand-in for the RTC media server that WebSocketRTCClient signals to (JSON over HTTP at
// http://<host>:<port>/<app>/<stream>), on this machine's 127.0.0.2 (the test hosts file points
// media.example there) at a port of its own. It keeps the published streams and the sessions:
// "publish" with an offer answers an SDP built from that offer; "play" opens a session on a published
// stream and offers an SDP built from the publisher's, then takes the player's answer; "stop" ends a
// session (a publisher's ends its stream); GET ?session_id= is the keep-alive long-poll, held until
// the session ends or holdMillis pass. Answers are HTTP 200 with {status, session_id, sdp, code, reason};
// code 458 is a stream or session it does not know. The SDPs carry its own address as the candidate.
package example.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.Loopback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaServer {
    public static class Session {
        public final long id;
        public final String stream;
        public final boolean publisher;
        /** The offer and answer of the session (publisher's offer and own answer, or own offer and player's answer). */
        public volatile String offer;
        public volatile String answer;
        public final AtomicInteger keepAlives = new AtomicInteger();

        Session(long id, String stream, boolean publisher) {
            this.id = id;
            this.stream = stream;
            this.publisher = publisher;
        }
    }

    /** Published streams: path ("/app/stream") to the publisher's offer. */
    public final Map<String, String> streams = new ConcurrentHashMap<>();
    public final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /** Every POST body it got, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** How long a keep-alive is held while its session lives. */
    public volatile long holdMillis = 1000;

    private final AtomicLong ids = new AtomicLong();
    private final HttpServer server;

    private MediaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(Loopback.ADDRESS, 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "media-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try (HttpExchange e = exchange) {
                try {
                    JSONObject answer = e.getRequestMethod().equals("GET") ? keepAlive(e.getRequestURI().getQuery())
                            : post(e.getRequestURI().getPath(), new JSONObject(Loopback.read(e)));
                    Loopback.send(e, 200, answer.toString());
                } catch (JSONException | RuntimeException | InterruptedException failure) {
                    Loopback.send(e, 400, String.valueOf(failure));
                }
            }
        });
        server.start();
    }

    public static MediaServer start() throws IOException {
        return new MediaServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        synchronized (this) {
            notifyAll();
        }
    }

    private JSONObject post(String stream, JSONObject request) throws JSONException {
        requests.add(request);
        String action = request.optString("action");
        Session session = sessions.get(request.optLong("session_id", -1));
        if (action.equals("publish")) {
            if (streams.containsKey(stream)) {
                return status(400).put("code", 409).put("reason", "feed exists");
            }
            session = open(stream, true);
            session.offer = request.getString("sdp");
            session.answer = mirror(session.offer, "a=recvonly");
            streams.put(stream, session.offer);
            return ok(session).put("sdp", session.answer);
        } else if (action.equals("play") && !request.has("sdp-type")) {
            if (!streams.containsKey(stream)) {
                return status(400).put("code", 458).put("reason", "feed not exists");
            }
            session = open(stream, false);
            session.offer = mirror(streams.get(stream), "a=sendonly");
            return ok(session).put("sdp", session.offer);
        } else if (action.equals("play") && alive(session)) {
            session.answer = request.getString("sdp");
            return ok(session);
        } else if (action.equals("stop") && session != null) {
            synchronized (this) {
                sessions.remove(session.id);
                if (session.publisher) {
                    streams.remove(session.stream);
                }
                notifyAll();
            }
            return ok(session);
        }
        return status(400).put("code", 458).put("reason", "session not exists");
    }

    private JSONObject keepAlive(String query) throws JSONException, InterruptedException {
        long id = -1;
        for (String param : String.valueOf(query).split("&")) {
            if (param.startsWith("session_id=")) {
                id = Long.parseLong(param.substring("session_id=".length()));
            }
        }
        Session session = sessions.get(id);
        long end = System.currentTimeMillis() + holdMillis;
        synchronized (this) {
            for (long left = holdMillis; alive(session) && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        }
        if (!alive(session)) {
            return status(400).put("code", 458).put("reason", "feed not exists");
        }
        session.keepAlives.incrementAndGet();
        return status(200);
    }

    private boolean alive(Session session) {
        return session != null && sessions.containsKey(session.id) && streams.containsKey(session.stream);
    }

    private Session open(String stream, boolean publisher) {
        Session session = new Session(ids.incrementAndGet(), stream, publisher);
        sessions.put(session.id, session);
        return session;
    }

    private static JSONObject ok(Session session) throws JSONException {
        return status(200).put("session_id", session.id);
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /** The SDP of the other side: the media sections of sdp with direction, without its candidates, with ours. */
    private String mirror(String sdp, String direction) {
        StringBuilder out = new StringBuilder();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=candidate") || line.equals("a=end-of-candidates") || line.equals("a=sendrecv")
                    || line.equals("a=sendonly") || line.equals("a=recvonly")) {
                continue;
            }
            out.append(line.equals("a=setup:actpass") ? "a=setup:passive" : line).append("\r\n");
            if (line.startsWith("m=")) {
                out.append(direction).append("\r\n").append("a=candidate:1 1 udp 2130706431 ")
                        .append(Loopback.ADDRESS).append(' ').append(getPort()).append(" typ host\r\n");
            }
        }
        return out.toString();
    }
}
