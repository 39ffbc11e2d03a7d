// Stand-in for the TTS server (http://tts.example/text2audio), on Loopback. It takes the loader's
// form POST, keeps it, checks the sign (TtsSigner over script, qyid, token and app) and answers
// 16 kHz mono 16-bit PCM made from the script: one tone per character, its pitch from the
// character and the pitch asked for, its length 100 ms over the speed asked for. Refusals are
// JSON: E00001 empty script, E00002 bad sign, E00003 a format other than pcm.
package example.tts;

import com.iqiyi.homeai.core.net.bytes.TtsSigner;
import com.sun.net.httpserver.HttpExchange;

import example.Loopback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TtsServer {
    public static final String URL = "http://tts.example/text2audio";
    /** The forms received, field by field. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        Loopback.handleHttp("/text2audio", TtsServer::synthesize);
    }

    private static void synthesize(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String field : Loopback.read(exchange).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        requests.add(form);
        String script = form.getOrDefault("script", "");
        if (script.isEmpty()) {
            refuse(exchange, "E00001", "empty script");
        } else if (!TtsSigner.sign(script + form.get("qyid") + form.get("token") + form.get("app")).equals(form.get("sign"))) {
            refuse(exchange, "E00002", "bad sign");
        } else if (!"pcm".equals(form.get("fmt"))) {
            refuse(exchange, "E00003", "format not served: " + form.get("fmt"));
        } else {
            byte[] pcm = speak(script, Float.parseFloat(form.get("speed")), Float.parseFloat(form.get("pitch")));
            exchange.sendResponseHeaders(200, pcm.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pcm);
            }
        }
    }

    private static byte[] speak(String script, float speed, float pitch) {
        int samplesPerChar = Math.round(1600 / speed);
        int[] chars = script.codePoints().toArray();
        byte[] pcm = new byte[chars.length * samplesPerChar * 2];
        int i = 0;
        for (int c : chars) {
            double frequency = (200 + (c % 32) * 25) * pitch;
            for (int s = 0; s < samplesPerChar; s++, i += 2) {
                short sample = (short) (Math.sin(2 * Math.PI * frequency * s / 16000) * 8000);
                pcm[i] = (byte) sample;
                pcm[i + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }

    private static void refuse(HttpExchange exchange, String code, String msg) throws IOException {
        Loopback.send(exchange, 200, "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}");
    }
}
