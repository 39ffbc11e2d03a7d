// Stand-in for the iQID id service (https://id-service.example/iqid_service/fetchIqid) and the
// OAID certificate host (https://oaid-cert.example/oaid/cert), on Loopback. The id service reads
// the encrypted device model it is sent, issues one iqid per device (by the device's local IQID)
// and keeps it; the certificate host answers the certificate it was given. Both keep what they got.
package example.idservice;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import example.Loopback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.security.AESUtil;
import org.velreren.video.security.MD5Util;

public class IdService {
    /** The device models sent to the id service, in order. */
    public static final List<JSONObject> models = new CopyOnWriteArrayList<>();
    /** The query strings of the requests for a certificate, in order. */
    public static final List<String> certRequests = new CopyOnWriteArrayList<>();

    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Seconds the app is to wait before it asks again. */
    public static volatile int secInterval = 3600;
    /** While set, the id service answers 503, as when it is down. */
    public static volatile boolean failing;
    /** The certificate (text) for the app; null while the host has none. */
    public static volatile String cert;

    public static void start() throws IOException {
        Loopback.handleHttps("/iqid_service/fetchIqid", IdService::fetchIqid);
        Loopback.handleHttps("/oaid/cert", IdService::cert);
    }

    private static void fetchIqid(HttpExchange exchange) throws IOException {
        try {
            JSONObject model = new JSONObject(AESUtil.decryptData(Loopback.read(exchange)));
            models.add(model);
            if (failing) {
                Loopback.send(exchange, 503, "");
                return;
            }
            String iqid = issued.computeIfAbsent(model.optString("localIqid"),
                    device -> UUID.randomUUID().toString().replace("-", ""));
            JSONObject data = new JSONObject().put("iqid", iqid).put("secInterval", secInterval).put("refresh", 0);
            Loopback.send(exchange, 200, new JSONObject().put("code", "A00000").put("data", data).toString());
        } catch (GeneralSecurityException | JSONException e) {
            Loopback.send(exchange, 400, new JSONObject().toString());
        }
    }

    private static void cert(HttpExchange exchange) throws IOException {
        certRequests.add(exchange.getRequestURI().getQuery());
        String text = cert;
        try {
            JSONObject answer = new JSONObject().put("code", text == null ? 1 : 0);
            if (text != null) {
                answer.put("data", new JSONObject().put("crc", MD5Util.toMd5(text)).put("content",
                        Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
            Loopback.send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
