/*
 * Sends a Request through the OkHttpClient that each fetcher instance builds once, blocking the
 * calling thread. It maps the outcome to a Response as HttpUrlConnectionFetcher does: the code and
 * body with an IOException when the code is not 2xx, or code -1 and a null body on failure.
 */
package org.velreren.video.v2.net.impl;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.velreren.video.v2.net.NetworkFetcher;
import org.velreren.video.v2.net.Request;
import org.velreren.video.v2.net.Response;

/**
 * A fetcher over OkHttp, for hosts that hand the SDK their OkHttp stack.
 */
public class OkHttpFetcher implements NetworkFetcher {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public Response performRequest(Request request, Map<String, String> headers) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        try {
            // An invalid URL and an unparsable media type both throw IllegalArgumentException,
            // which the catch turns into code -1, just like a network failure.
            builder.url(request.url);
            if (request.method == Request.METHOD.POST) {
                MediaType type = MediaType.get(request.contentType + "; charset=" + request.charset);
                // Unlike HttpUrlConnectionFetcher, a POST with a null body still goes out, with an
                // empty body and the Content-Type header set.
                builder.post(RequestBody.create(request.body == null ? "" : request.body, type));
            }
            // try-with-resources closes the response and releases its connection, and
            // body().string() reads the whole body before that happens.
            try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
                int code = response.code();
                return new Response(code, response.body().string(),
                        response.isSuccessful() ? null : new IOException("HTTP " + code + " for " + request.url));
            }
        } catch (IOException | IllegalArgumentException e) {
            return new Response(-1, null, e);
        }
    }
}
