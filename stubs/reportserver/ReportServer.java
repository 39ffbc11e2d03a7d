/*
 * Stand-in for the log record's report servers (feedback and tracker), which are not part of this
 * program. It listens on loopback and keeps what it is sent: each form (POST /feedback or
 * /tracker, url-encoded), then each upload (POST /feedback/upload or /tracker/upload, gzip),
 * unpacked. A form without content is refused (E00001); an upload is taken only for a report id
 * that a form of the same kind got (else E00002). Each answer is JSON: code, reportId, reportPath.
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class ReportServer {

    /** The forms received, field by field. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    /** The uploads received, unpacked. */
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    private final Set<String> reportIds = Collections.synchronizedSet(new HashSet<String>());
    private final HttpServer server;

    private ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ReportServer start() throws IOException {
        return new ReportServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String kind = path.startsWith("/tracker") ? "tracker" : "feedback";
        byte[] body = readAll(exchange.getRequestBody());
        String code;
        String id = "";
        if (path.endsWith("/upload")) {
            String text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
            uploads.add(text);
            // feedback: "<reportId>&=fb=&..."; tracker: "<biztype>&=naja=&<reportId>&=naja=&..."
            String[] parts = kind.equals("tracker") ? text.split("&=naja=&") : text.split("&=fb=&");
            id = parts[kind.equals("tracker") && parts.length > 1 ? 1 : 0];
            code = reportIds.contains(kind + ":" + id) ? "A00000" : "E00002";
        } else {
            Map<String, String> form = new LinkedHashMap<>();
            for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            forms.add(form);
            String content = form.get("content");
            if (content == null || content.isEmpty()) {
                code = "E00001";
            } else {
                code = "A00000";
                id = kind.substring(0, 2) + forms.size();
                reportIds.add(kind + ":" + id);
            }
        }
        byte[] answer = ("{\"code\":\"" + code + "\",\"reportId\":\"" + id
                + "\",\"reportPath\":\"/" + kind + "/" + id + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
