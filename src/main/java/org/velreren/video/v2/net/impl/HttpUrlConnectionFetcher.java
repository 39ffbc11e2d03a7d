/*
 * Sends a Request over HttpURLConnection on the calling thread and maps the outcome to a Response:
 * the code and body of any answer, with an IOException for a code outside 2xx, or code -1 with the
 * error when no answer came. Each call opens its own connection and disconnects it in finally.
 */
package org.velreren.video.v2.net.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.velreren.video.v2.net.NetworkFetcher;
import org.velreren.video.v2.net.Request;
import org.velreren.video.v2.net.Response;

/**
 * The SDK's own fetcher, over HttpURLConnection.
 */
public class HttpUrlConnectionFetcher implements NetworkFetcher {
    /**
     * The same 15 seconds bounds connecting and each read.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public Response performRequest(Request request, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A POST with a null body sends neither a body nor a Content-Type. A charset name that
            // getBytes rejects throws UnsupportedEncodingException, which is an IOException, so
            // the call ends as code -1.
            if (request.method == Request.METHOD.POST && request.body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.contentType + "; charset=" + request.charset);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.getBytes(request.charset));
                }
            }
            int code = conn.getResponseCode();
            // For a code of 400 or more, getInputStream would throw, so the error stream is read
            // instead. It may be null when the server sent no body, and the body is then "".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : read(in);
            return new Response(code, body, code / 100 == 2 ? null : new IOException("HTTP " + code + " for " + request.url));
        } catch (IOException e) {
            return new Response(-1, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A read of -1 at the end of the stream ends the loop. The body is decoded as UTF-8
            // whatever charset the server named.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
