// Stand-in for the server of the style system's themes: on this machine's loopback address, at a
// port the system picks, it serves each theme JSON it was given at "/<name>" (404 for others)
// and keeps the path and query of every request.
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeServer {
    /** "/name?query" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, byte[]> themes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ThemeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void put(String name, String json) {
        themes.put(name, json.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = themes.get(path.substring(1));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
