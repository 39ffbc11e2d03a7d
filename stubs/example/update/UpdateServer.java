// Stand-in for the offline-package update server (https://update.example/tts), on Loopback. A
// check (GET /tts?type&pkg&vc&vn&base) is kept and answered from the packages published here:
// code 0 with versionCode, versionName, url and md5 of a package of that name built for that base
// model version with a higher version code, else code 1 "up to date". GET /tts/files/<pkg>-<vc>
// downloads a published package.
package example.update;

import com.sun.net.httpserver.HttpExchange;

import example.Loopback;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
    /** The query strings of the checks received, in order. */
    public static final List<String> checks = new CopyOnWriteArrayList<>();

    private static final Map<String, Published> packages = new ConcurrentHashMap<>();

    private static class Published {
        final int versionCode;
        final String versionName;
        final int baseModelVersion;
        final byte[] data;

        Published(int versionCode, String versionName, int baseModelVersion, byte[] data) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.baseModelVersion = baseModelVersion;
            this.data = data;
        }
    }

    public static void start() throws IOException {
        Loopback.handleHttps("/tts", UpdateServer::handle);
    }

    /** Makes data the newest package of that name; null data withdraws the package. */
    public static void publish(String pkg, int versionCode, String versionName, int baseModelVersion, byte[] data) {
        if (data == null) {
            packages.remove(pkg);
        } else {
            packages.put(pkg, new Published(versionCode, versionName, baseModelVersion, data));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/tts/files/")) {
            String name = path.substring("/tts/files/".length());
            Published file = packages.get(name.substring(0, Math.max(0, name.lastIndexOf('-'))));
            if (file == null || !name.endsWith("-" + file.versionCode)) {
                Loopback.send(exchange, 404, "");
                return;
            }
            exchange.sendResponseHeaders(200, file.data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file.data);
            }
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        checks.add(query);
        Map<String, String> asked = new ConcurrentHashMap<>();
        for (String field : query.split("&")) {
            String[] pair = field.split("=", 2);
            asked.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        Published newest = packages.get(asked.getOrDefault("pkg", ""));
        try {
            JSONObject answer;
            if (newest != null && newest.versionCode > Integer.parseInt(asked.get("vc"))
                    && String.valueOf(newest.baseModelVersion).equals(asked.get("base"))) {
                answer = new JSONObject().put("code", 0).put("versionCode", newest.versionCode)
                        .put("versionName", newest.versionName).put("md5", md5(newest.data))
                        .put("url", "https://update.example/tts/files/" + asked.get("pkg") + "-" + newest.versionCode);
            } else {
                answer = new JSONObject().put("code", 1).put("msg", "up to date");
            }
            Loopback.send(exchange, 200, answer.toString());
        } catch (JSONException | NumberFormatException e) {
            Loopback.send(exchange, 400, "");
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
