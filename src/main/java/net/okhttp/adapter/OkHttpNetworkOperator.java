/*
 * Turns the program's HttpRequest into an OkHttp Request and enqueues it on the shared client.
 * Every outcome reaches the request's callback when one is set: a malformed URL, a network
 * failure, an unreadable body, or a response with any status code. POST requests carry their
 * params as a form body, and all other methods carry them as query parameters.
 */
package net.okhttp.adapter;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.INetworkOperator;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each HttpRequest with the given OkHttp client, asynchronously; the request's callback runs
 * on OkHttp's thread.
 */
public class OkHttpNetworkOperator implements INetworkOperator {
    private final OkHttpClient client;

    public OkHttpNetworkOperator(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void sendRequest(final HttpRequest request) {
        // The callback may be null. Each report below checks for it, so such a request is still
        // sent and its outcome is simply dropped.
        final HttpRequest.Callback callback = request.getCallback();
        Request okRequest;
        try {
            // An unparsable URL makes OkHttp throw IllegalArgumentException while the request is
            // built. It is reported on the caller's thread, and nothing is enqueued.
            okRequest = toOkHttp(request);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try-with-resources closes the response on every path, which frees its
                // connection. Non-2xx statuses also come here, and the callback judges them by
                // their code.
                try (Response r = response) {
                    // The whole body is read into memory before the callback runs. A read that
                    // fails midway goes to onFailure instead of onResponse.
                    String body = r.body().string();
                    if (callback != null) {
                        callback.onResponse(r.code(), body);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    private static Request toOkHttp(HttpRequest request) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Any method value other than METHOD_POST is built as a GET.
        if (request.getMethod() == HttpRequest.METHOD_POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                // String.valueOf turns a null param value into the text "null".
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            return builder.url(request.getUrl()).post(form.build()).build();
        }
        // These params are added to any query the URL already has, and OkHttp encodes each one.
        HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.url(url.build()).get().build();
    }
}
