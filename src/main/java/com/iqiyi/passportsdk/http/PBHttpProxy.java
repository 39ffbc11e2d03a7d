/*
 * Runs each HttpRequest through OkHttp off the caller's thread. request() queues send() on a
 * shared pool; send() calls execute(), applies the parser and posts the outcome through
 * PBUtils.sUIHandler; execute() adds common parameters, builds the call and repeats it on I/O
 * errors. All requests share one client, and a request with its own timeout gets a derived one.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport's HTTP proxy over OkHttp: sends each request on a worker thread, retries it on I/O
 * failure as often as it asks, parses the JSON answer and calls back on the main thread. POST
 * values arrive URL-encoded from CommonParams and are sent as they are.
 */
public class PBHttpProxy implements IHttpProxy {
    private static final String TAG = "PBHttpProxy";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Threads are made on demand and reused when idle; as daemons they do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PBHttpProxy");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void request(HttpRequest<?> request) {
        EXECUTOR.execute(() -> send(request));
    }

    @SuppressWarnings("unchecked")
    private <T> void send(HttpRequest<T> request) {
        Object result;
        boolean success = false;
        try {
            JSONObject json = execute(request);
            result = request.getParser() == null ? json : request.getParser().parse(json);
            // A null from the parser makes the request a failure, and the callback then gets the
            // raw JSON to inspect.
            success = result != null;
            if (!success) {
                result = json;
            }
        } catch (IOException | JSONException e) {
            // I/O errors left after the last attempt, and malformed JSON, end here; the exception
            // itself becomes the failure value.
            PBLog.d(TAG, "request failed: " + e);
            result = e;
        }
        ICallback<T> callback = request.getCallback();
        if (callback == null) {
            return;
        }
        // Copied into final locals because the lambda may capture only effectively final
        // variables, and result is assigned in several branches.
        final Object value = result;
        final boolean ok = success;
        PBUtils.sUIHandler.post(() -> {
            if (ok) {
                callback.onSuccess((T) value);
            } else {
                callback.onFailed(value);
            }
        });
    }

    private JSONObject execute(HttpRequest<?> request) throws IOException, JSONException {
        String url = request.getUrl();
        Map<String, String> params = request.getParams();
        boolean post = request.getMethod() == HttpRequest.POST;
        // For POST the common parameters go into the form map, and for GET onto the URL; a GET
        // sends only the URL and never reads the params map.
        if (request.isAddOtherParams()) {
            if (post) {
                CommonParams.appendParamsForPost(params);
            } else {
                url = CommonParams.appendParamsForGet(url);
            }
        }
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                // addEncoded adds no further encoding, so values reach the server as given; a null
                // value is sent as empty.
                body.addEncoded(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
            builder.post(body.build());
        }
        // callTimeout bounds the whole call; newBuilder keeps the base client's settings and
        // connection pool.
        OkHttpClient client = request.getTimeout() > 0
                ? CLIENT.newBuilder().callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS).build() : CLIENT;
        IOException last = null;
        for (int i = 0; i <= request.getMaxRetry(); i++) {
            try (Response response = client.newCall(builder.build()).execute()) {
                // A non-2xx status becomes an IOException, so it is retried like a network error,
                // while a JSONException from the body leaves the loop at once.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                return new JSONObject(response.body().string());
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
