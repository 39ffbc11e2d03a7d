// Stand-in for the RTC cloud config host, on Loopback (http, port 80): config.example/rtcconfig.json
// serves the config it is given, encrypted as the client expects (AesUtil.encrypt2 with the key the
// host and the client share); without a config it answers 404. It counts the requests.
package example.rtcconfig;

import example.Loopback;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.cyrivio.AesUtil;

public class RtcConfig {
    public static final String KEY = "YOUR_DECRYPT_KEY";
    /** The plain config (JSON); null while the host has none. */
    public static volatile String config;
    public static final AtomicInteger requests = new AtomicInteger();

    public static void start() throws IOException {
        Loopback.handleHttp("/rtcconfig.json", exchange -> {
            requests.incrementAndGet();
            String plain = config;
            Loopback.send(exchange, plain == null ? 404 : 200, plain == null ? "" : AesUtil.encrypt2(plain, KEY));
        });
    }
}
