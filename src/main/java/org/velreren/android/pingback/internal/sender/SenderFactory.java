/*
 * Sends a batch of pingbacks one HTTP request at a time and sorts them into sent and failed, then
 * reports both lists to a SenderCallback. The batch method owns the loop and the reporting. The
 * private single-pingback method builds the url-encoded parameters, opens the connection and turns
 * a non-2xx status into an IOException. That exception is how a single failure reaches the batch
 * loop.
 */
package org.velreren.android.pingback.internal.sender;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Sends pingbacks to the pingback server over HTTP, one request each: the parameters url-encoded,
 * as the body of a POST or the query of a GET. Any 2xx answer is a success.
 */
public final class SenderFactory {
    private static final String TAG = "PingbackManager.Sender";
    /**
     * Used for both the connect timeout and the read timeout, so one request can wait up to about
     * ten seconds in each phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private SenderFactory() {
    }

    /**
     * Sends in turn, then tells the callback (if any) which went out and which failed.
     */
    public static void send(List<Pingback> pingbacks, SenderCallback callback) {
        List<Pingback> succeeding = new ArrayList<>();
        List<Pingback> failed = new ArrayList<>();
        Exception error = null;
        // Each pingback is tried on its own, so one failure does not stop the rest of the batch.
        // An empty list sends nothing and calls no callback method.
        for (Pingback pingback : pingbacks) {
            try {
                send(pingback);
                succeeding.add(pingback);
            } catch (IOException | RuntimeException e) {
                PingbackLog.w(TAG, "Failed to send ", pingback, ": ", e);
                failed.add(pingback);
                // Only the last exception caught is kept, and it is the one handed to onFailure
                // for the whole failed list.
                error = e;
            }
        }
        if (callback != null) {
            // onSuccess comes before onFailure, and each is called only when its list is
            // non-empty; a mixed batch gets both calls.
            if (!succeeding.isEmpty()) {
                callback.onSuccess(succeeding);
            }
            if (!failed.isEmpty()) {
                callback.onFailure(failed, error);
            }
        }
    }

    private static void send(Pingback pingback) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : pingback.getParams().entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are UTF-8 url-encoded, and String.valueOf turns a null value into
            // the text null. For example, params a="1 2" and b="x" give a=1+2&b=x, in the map's
            // iteration order.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        String url = pingback.getUrl();
        if (!pingback.isPostMethod() && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (pingback.isPostMethod()) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the body stream before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Also throws IOException when the host cannot be reached or a timeout passes; that
            // propagates to the batch loop like a bad status.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
        } finally {
            // Runs on success and on every failure, so each request releases its connection.
            connection.disconnect();
        }
    }
}
