/*
 * A mutable description of one passport request, filled by chained setters that each return this
 * and read back by an IHttpProxy such as PBHttpProxy. It has no behaviour of its own. From these
 * fields the proxy decides whether to add common parameters, how to build the body, how long to
 * wait and how often to retry.
 */
package com.iqiyi.passportsdk.external.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One passport request: URL, method (0 GET, 1 POST), form parameters, headers, parser, callback,
 * timeout and retries. Without a parser the callback gets the answer's JSONObject.
 */
public class HttpRequest<T> {
    public static final int GET = 0;
    public static final int POST = 1;
    private String url;
    /**
     * Defaults are a GET that gets the common parameters added. Params and headers start as empty
     * maps, so the proxy can iterate them without a null check.
     */
    private int method = GET;
    private boolean addOtherParams = true;
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private IParser<T> parser;
    private ICallback<T> callback;
    /**
     * Extra attempts after the first. PBHttpProxy loops from 0 to maxRetry, so 0 means one try and
     * 2 means up to three.
     */
    private int maxRetry;
    private int timeout;

    /**
     * The Class argument only fixes T for the caller and is not stored.
     */
    public static <T> HttpRequest<T> create(Class<T> type) {
        return new HttpRequest<>();
    }

    public HttpRequest<T> url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest<T> method(int method) {
        this.method = method;
        return this;
    }

    /** The request already carries the common parameters. */
    public HttpRequest<T> disableAddOtherParams() {
        addOtherParams = false;
        return this;
    }

    /**
     * Keeps the given map itself, not a copy.
     */
    public HttpRequest<T> params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest<T> headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest<T> parser(IParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest<T> callback(ICallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest<T> maxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    /** In milliseconds; 0 keeps the proxy's default. */
    public HttpRequest<T> timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public boolean isAddOtherParams() {
        return addOtherParams;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public IParser<T> getParser() {
        return parser;
    }

    public ICallback<T> getCallback() {
        return callback;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getTimeout() {
        return timeout;
    }
}
