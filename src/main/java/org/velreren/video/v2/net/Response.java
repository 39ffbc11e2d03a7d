package org.velreren.video.v2.net;

/**
 * What a NetworkFetcher got: the status code and body of an answer, or the error that stopped the
 * request (also set for an answer that is not 2xx).
 */
public class Response {
    public final int code;
    public final String body;
    public final Throwable error;

    public Response(int code, String body, Throwable error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null && code >= 200 && code < 300;
    }
}
