// Stand-in for an HttpDNS server (http://<server>/d?dn=<domain>), on Loopback: it answers the
// addresses of a domain ("ip;ip") from the table it is given, echoes the Check-Number header and
// repeats its answer in Query-Result; a domain it doesn't know gets 404. It keeps each query.
package example.httpdns;

import example.Loopback;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDnsServer {
    /** The domains asked for, in order. */
    public static final List<String> queries = new CopyOnWriteArrayList<>();
    private static final Map<String, String> table = new ConcurrentHashMap<>();

    /** Starts answering from table (domain -> "ip;ip"), replacing any earlier table. */
    public static void start(Map<String, String> entries) throws IOException {
        table.clear();
        table.putAll(entries);
        Loopback.handleHttp("/d", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String domain = query != null && query.startsWith("dn=") ? query.substring(3) : "";
            queries.add(domain);
            String answer = table.get(domain);
            if (answer == null) {
                Loopback.send(exchange, 404, "");
                return;
            }
            exchange.getResponseHeaders().add("Check-Number", exchange.getRequestHeaders().getFirst("Check-Number"));
            exchange.getResponseHeaders().add("Query-Result", answer);
            Loopback.send(exchange, 200, answer);
        });
    }
}
