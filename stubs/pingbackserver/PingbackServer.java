/*
 * Stand-in for the pingback server, which is not part of this program. It listens on loopback and
 * keeps each pingback it is sent: method, path and parameters (from the query and from a
 * url-encoded body), once it has answered 200; a request without parameters gets 400.
 */
package pingbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingbackServer {

    /** A pingback the server was sent. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** The pingbacks received, in order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private PingbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts listening on the port given, or on a free one for 0. */
    public static PingbackServer start(int port) throws IOException {
        return new PingbackServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parse(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        exchange.sendResponseHeaders(params.isEmpty() ? 400 : 200, -1);
        exchange.close();
        if (!params.isEmpty()) {
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params));
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String field : form.split("&")) {
            String[] pair = field.split("=", 2);
            into.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
    }
}
