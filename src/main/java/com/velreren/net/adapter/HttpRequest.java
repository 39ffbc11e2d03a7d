package com.velreren.net.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for an INetworkOperator: a GET sends the params in the query, a POST as a form body.
 * The callback hears the status code and body of any answer, or the failure.
 */
public class HttpRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private final String url;
    private final int method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Callback callback;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public HttpRequest params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public HttpRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onResponse(int code, String body);

        void onFailure(Exception e);
    }
}
