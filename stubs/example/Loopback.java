// Stand-in hosting for the servers the code names under *.example: one web server on this
// machine's loopback address 127.0.0.2 that every stand-in of this package answers on, by path
// (127.0.0.1:443 is the passport stand-in's). The test hosts file points these names at 127.0.0.2,
// so an https:// URL of the code reaches port 443 and an http:// URL port 80 here. TLS uses the
// test certificate src/test/resources/stub-tls.p12 (for *.example), which the test JVM trusts.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Loopback {
    public static final String ADDRESS = "127.0.0.2";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpServer https;
    private static HttpServer http;
    private static ExecutorService executor;

    /** Serves path (and all below it) over https on port 443, replacing an earlier handler. */
    public static synchronized void handleHttps(String path, HttpHandler handler) throws IOException {
        if (https == null) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            try (InputStream in = Loopback.class.getResourceAsStream("/stub-tls.p12")) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, PASSWORD);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            } catch (GeneralSecurityException e) {
                server.stop(0);
                throw new IOException(e);
            }
            https = start(server);
        }
        handle(https, path, handler);
    }

    /** Serves path (and all below it) over plain http on port 80, replacing an earlier handler. */
    public static synchronized void handleHttp(String path, HttpHandler handler) throws IOException {
        if (http == null) {
            http = start(HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0));
        }
        handle(http, path, handler);
    }

    /** Closes both ports. */
    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[]{https, http}) {
            if (server != null) {
                server.stop(0);
            }
        }
        https = null;
        http = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static HttpServer start(HttpServer server) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "loopback-stand-in");
                t.setDaemon(true);
                return t;
            });
        }
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private static void handle(HttpServer server, String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // first handler for this path
        }
        server.createContext(path, exchange -> {
            try (HttpExchange e = exchange) {
                handler.handle(e);
            }
        });
    }
}
