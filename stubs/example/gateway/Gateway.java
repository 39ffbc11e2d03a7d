// Stand-in for the API gateway (https://gateway-api.example, test host test.gateway-api.example),
// on Loopback: it answers the keep-alive at /keepalive and forwards /3f4/<host>/<path> to
// https://<host>/<path>, handing back the answer. It keeps the path and test-ip header of each
// request it got.
package example.gateway;

import com.sun.net.httpserver.HttpExchange;

import example.Loopback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gateway {
    /** "<host> <path and query> test-ip=<header>" of each request, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        Loopback.handleHttps("/keepalive", exchange -> {
            keep(exchange);
            Loopback.send(exchange, 200, "alive");
        });
        Loopback.handleHttps("/3f4/", Gateway::forward);
    }

    private static void keep(HttpExchange exchange) {
        received.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI()
                + " test-ip=" + exchange.getRequestHeaders().getFirst("test-ip"));
    }

    private static void forward(HttpExchange exchange) throws IOException {
        keep(exchange);
        String target = exchange.getRequestURI().toString().substring("/3f4/".length());
        HttpURLConnection conn = (HttpURLConnection) new URL("https://" + target).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        int code = conn.getResponseCode();
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            Loopback.send(exchange, code, in == null ? "" : new String(in.readAllBytes()));
        } finally {
            conn.disconnect();
        }
    }
}
