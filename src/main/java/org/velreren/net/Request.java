package org.velreren.net;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.httpengine.impl.GatewayHelper;
import org.velreren.net.httpengine.impl.OkHttpDns;

/**
 * A GET request of the HTTP engine. The body of a successful answer is handed on as text, so T is
 * String. A request sent by the gateway goes to GatewayHelper's gateway URL (its own keep-alive
 * URL excepted), with the gateway's debug header; host names resolve through OkHttpDns with the
 * request's DNS policy.
 */
public class Request<T> {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final String url;
    private final boolean sendByGateway;
    private final IDnsPolicy dnsPolicy;
    private final boolean retryOnSslError;
    private final Class<T> responseType;

    private Request(Builder<T> builder, Class<T> responseType) {
        this.url = builder.url;
        this.sendByGateway = builder.sendByGateway;
        this.dnsPolicy = builder.dnsPolicy;
        this.retryOnSslError = builder.retryOnSslError;
        this.responseType = responseType;
    }

    public String getUrl() {
        return url;
    }

    public Uri getUri() {
        return Uri.parse(url);
    }

    /** The host of the URL as the caller gave it, before any gateway rewrite. */
    public String getOriginalHost() {
        return getUri().getHost();
    }

    public String getHost() {
        return getUri().getHost();
    }

    public boolean isSendByGateway() {
        return sendByGateway;
    }

    /**
     * Sends the request on OkHttp's threads; the callback runs there. A failure, or an answer that
     * is not 2xx, goes to ExceptionHandler and then to callback.onErrorResponse.
     */
    public void sendRequest(final IHttpCallback<T> callback) {
        String target = url;
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (sendByGateway) {
            if (!GatewayHelper.isGatewayKeepAliveRequest(this)) {
                target = GatewayHelper.getGatewayUrl(this);
            }
            GatewayHelper.addGatewayDebugHeader(this, builder);
        }
        OkHttpDns dns = new OkHttpDns(null);
        dns.setDnsPolicy(dnsPolicy);
        OkHttpClient client = BASE_CLIENT.newBuilder().dns(dns).retryOnConnectionFailure(retryOnSslError).build();
        client.newCall(builder.url(target).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ExceptionHandler.handleException(Request.this, null, e);
                callback.onErrorResponse(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    String body = r.body().string();
                    if (r.isSuccessful()) {
                        callback.onResponse(responseType.cast(body));
                    } else {
                        IOException e = new IOException("HTTP " + r.code() + " for " + call.request().url());
                        ExceptionHandler.handleException(Request.this, new NetworkResponse(body.length(), body), e);
                        callback.onErrorResponse(e);
                    }
                } catch (IOException e) {
                    ExceptionHandler.handleException(Request.this, null, e);
                    callback.onErrorResponse(e);
                }
            }
        });
    }

    public static class Builder<T> {
        private String url;
        private boolean sendByGateway;
        private IDnsPolicy dnsPolicy;
        private boolean retryOnSslError = true;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> sendByGateway(boolean sendByGateway) {
            this.sendByGateway = sendByGateway;
            return this;
        }

        public Builder<T> setDnsPolicy(IDnsPolicy dnsPolicy) {
            this.dnsPolicy = dnsPolicy;
            return this;
        }

        /** Whether a connection that fails (e.g. in its TLS handshake) is tried once more. */
        public Builder<T> retryOnSslError(boolean retry) {
            this.retryOnSslError = retry;
            return this;
        }

        /** This engine sends a GET as it is, uncompressed; there is nothing to turn on or off. */
        public Builder<T> compressGet(boolean compress) {
            return this;
        }

        /** This engine adds no common params to a URL; there is nothing to turn off. */
        public Builder<T> disableAutoAddParams() {
            return this;
        }

        public Request<T> build(Class<T> responseType) {
            return new Request<>(this, responseType);
        }
    }
}
