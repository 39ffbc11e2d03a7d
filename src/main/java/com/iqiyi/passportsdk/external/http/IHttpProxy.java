package com.iqiyi.passportsdk.external.http;

/**
 * Sends passport requests and calls their callbacks on the main thread.
 */
public interface IHttpProxy {
    void request(HttpRequest<?> request);
}
