// Stand-in for the RTC statistics hosts, on Loopback (http, port 80): stats.example/qos takes the
// play and push quality reports (ct=rtcplaysta, rtcplayflu, rtcplaystp, rtcpush),
// streamstats.example/streamdata/newstate the stream state reports. It keeps each report's query
// and answers 200 with an empty body.
package example.rtcstats;

import example.Loopback;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcStats {
    /** The query strings of the reports, in order. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        for (String path : new String[]{"/qos", "/streamdata/newstate"}) {
            Loopback.handleHttp(path, exchange -> {
                reports.add(exchange.getRequestURI().getRawQuery());
                Loopback.send(exchange, 200, "");
            });
        }
    }
}
