// Stand-in for the crash-report server (https://crash-report.example), on Loopback: it takes crash
// logs (POST /crash, form field msg holding the log's JSON between the XCRASH_BEGIN and XCRASH_END
// markers), block reports (POST /block) and frozen-frame stats (POST /frozen), both gzipped JSON,
// and keeps each with its query. A report it can't read is refused (400); while failing is set it
// answers 503, as when it is down.
package example.crashreport;

import com.sun.net.httpserver.HttpExchange;

import example.Loopback;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportServer {

    /** One report: its path ("/crash", "/block" or "/frozen"), query and body. */
    public static class Report {
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;

        Report(String path, Map<String, String> query, JSONObject body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final String BEGIN = "----------XCRASH_BEGIN----------";
    private static final String END = "----------XCRASH_END----------";

    /** The reports taken, in order. */
    public static final List<Report> reports = new CopyOnWriteArrayList<>();
    public static volatile boolean failing;

    public static void start() throws IOException {
        Loopback.handleHttps("/crash", CrashReportServer::crash);
        Loopback.handleHttps("/block", CrashReportServer::gzipped);
        Loopback.handleHttps("/frozen", CrashReportServer::gzipped);
    }

    /** The reports taken at path. */
    public static List<Report> at(String path) {
        List<Report> found = new CopyOnWriteArrayList<>();
        for (Report report : reports) {
            if (report.path.equals(path)) {
                found.add(report);
            }
        }
        return found;
    }

    private static void crash(HttpExchange exchange) throws IOException {
        String form = Loopback.read(exchange);
        String msg = form.startsWith("msg=") ? URLDecoder.decode(form.substring(4), "UTF-8") : "";
        int begin = msg.indexOf(BEGIN);
        int end = msg.lastIndexOf(END);
        keep(exchange, begin < 0 || end < begin ? "" : msg.substring(begin + BEGIN.length(), end));
    }

    private static void gzipped(HttpExchange exchange) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            keep(exchange, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException notGzip) {
            Loopback.send(exchange, 400, "");
        }
    }

    private static void keep(HttpExchange exchange, String json) throws IOException {
        if (failing) {
            Loopback.send(exchange, 503, "");
            return;
        }
        try {
            reports.add(new Report(exchange.getRequestURI().getPath(), query(exchange), new JSONObject(json)));
            Loopback.send(exchange, 200, "{\"code\":\"A00000\"}");
        } catch (JSONException e) {
            Loopback.send(exchange, 400, "");
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] field = pair.split("=", 2);
            query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        return query;
    }
}
