/*
 * Carries the URL, the method and an optional text body that a NetworkFetcher turns into an HTTP
 * call. Builder collects the values, and build copies them into final fields.
 */
package org.velreren.video.v2.net;

/**
 * A request of the iQID SDK for a NetworkFetcher: URL, method and, for a POST, a text body with
 * its content type and charset.
 */
public class Request<T> {
    public enum METHOD {GET, POST}

    public final String url;
    public final METHOD method;
    public final String contentType;
    public final String charset;
    public final String body;

    private Request(Builder<T> builder) {
        url = builder.url;
        method = builder.method;
        contentType = builder.contentType;
        charset = builder.charset;
        body = builder.body;
    }

    public static class Builder<T> {
        private String url;
        /**
         * GET is the default, so a request built without calling method is a GET, and both
         * fetchers then send no body even if body was set.
         */
        private METHOD method = METHOD.GET;
        private String contentType;
        private String charset;
        private String body;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(METHOD method) {
            this.method = method;
            return this;
        }

        /**
         * The three values are set together because both fetchers join contentType and charset
         * into one Content-Type header.
         */
        public Builder<T> body(String contentType, String charset, String body) {
            this.contentType = contentType;
            this.charset = charset;
            this.body = body;
            return this;
        }

        public Request<T> build() {
            return new Request<>(this);
        }
    }
}
