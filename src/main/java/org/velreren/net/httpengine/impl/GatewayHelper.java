/*
 * Rewrites requests so they travel through an HTTP gateway, and manages the gateway settings and
 * keep-alive probe. All configuration lives in static fields changed by the update* setters.
 * getGatewayUrl, addGatewayDebugHeader and the keep-alive helpers read these fields on each call,
 * so a change applies to the next request built. A debug map keyed by a request's original host
 * can send that host to the test gateway host and attach a test-ip header.
 */
package org.velreren.net.httpengine.impl;

import android.text.TextUtils;

import java.util.Map;

import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.httpengine.IDnsPolicy;

public class GatewayHelper {

    public static boolean gatewayEnable;
    public static String gatewayHost = "gateway-api.example";
    public static String gatewayTestHost = "test.gateway-api.example";
    public static String gatewayScheme = "https";
    public static int gatewayPort;
    public static final String BUSINESS_CODE = "3f4";
    public static final String GATEWAY_KEEPALIVE_PATH = "/keepalive";
    /**
     * Keyed by original host; an entry with status true redirects that host to gatewayTestHost
     * and, when its ip is non-empty, adds a test-ip header.
     */
    public static Map<String, TestHostInfo> debugGatewayDomainMap;
    public static int gatewayMaxStream;
    public static int httpKeepAliveDuration;
    public static int heartBeatDuration;
    public static int heartBeatTime;

    public static String getGatewayUrl(Request request) {
        String url = request.getUrl();
        if (url.startsWith("http://")) {
            url = url.substring("http://".length());
        } else if (url.startsWith("https://")) {
            url = url.substring("https://".length());
        }
        StringBuilder builder = new StringBuilder();
        builder.append(gatewayScheme).append("://");
        // The test host is used only when the map has an entry for this host with status true; a
        // missing, null or disabled entry falls back to gatewayHost.
        if (debugGatewayDomainMap != null && debugGatewayDomainMap.containsKey(request.getOriginalHost())) {
            TestHostInfo info = debugGatewayDomainMap.get(request.getOriginalHost());
            if (info != null && info.status) {
                builder.append(gatewayTestHost);
            } else {
                builder.append(gatewayHost);
            }
        } else {
            builder.append(gatewayHost);
        }
        builder.append("/").append(BUSINESS_CODE).append("/").append(url);
        return builder.toString();
    }

    public static void addGatewayDebugHeader(Request request, okhttp3.Request.Builder builder){
        if (debugGatewayDomainMap != null && debugGatewayDomainMap.size() > 0) {
            if (debugGatewayDomainMap.containsKey(request.getOriginalHost())) {
                TestHostInfo info = debugGatewayDomainMap.get(request.getOriginalHost());
                if (info != null && info.status) {
                    if (!TextUtils.isEmpty(info.ip)) {
                        builder.addHeader("test-ip", info.ip);
                    }
                }
            }
        }
    }

    public static void updateGatewayHost(String host) {
        // Null or empty values are ignored, so the current host stays in place.
        if (!TextUtils.isEmpty(host)) {
            gatewayHost = host;
        }
    }

    public static void updateGatewayScheme(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            gatewayScheme = scheme;
        }
    }

    public static void updateGatewayPort(int port) {
        gatewayPort = port;
    }

    public static String getGatewayHost() {
        return gatewayHost;
    }

    public static void updateGatewayEnable(boolean enable) {
        gatewayEnable = enable;
    }

    /**
     * 获取网关的保活接口
     */
    public static String getGatewayKeepAliveUrl() {
        StringBuilder builder = new StringBuilder();
        // Unlike getGatewayUrl, the keep-alive URL uses only gatewayHost and has no business-code
        // segment.
        builder.append(gatewayScheme).append("://").append(gatewayHost)
                .append(GATEWAY_KEEPALIVE_PATH);
        return builder.toString();
    }

    /**
     * 网关启用时发送保活请求
     */
    public static void sendGatewayKeepAlive(IHttpCallback<String> callback,
                                            IDnsPolicy dnsPolicy) {
        // Does nothing while the gateway is disabled; the callback is then never invoked.
        if (!gatewayEnable) {
            return;
        }
        // The probe is marked as sent by the gateway, skips SSL-error retry and GET compression,
        // and gets no automatically added parameters.
        new Request.Builder<String>()
                .url(getGatewayKeepAliveUrl())
                .sendByGateway(true)
                .setDnsPolicy(dnsPolicy)
                .retryOnSslError(false)
                .compressGet(false)
                .disableAutoAddParams()
                .build(String.class)
                .sendRequest(callback);
    }

    public static boolean isGatewayKeepAliveRequest(Request request) {
        // A request counts as a probe when it is flagged as gateway-sent or targets gatewayHost,
        // and its path is exactly /keepalive.
        return (request.isSendByGateway() || request.getHost().equals(gatewayHost)) && (request.getUri().getPath()
                .equals(GATEWAY_KEEPALIVE_PATH));
    }

    public static class TestHostInfo {
        public String ip;
        public boolean status;

        public TestHostInfo(String ip, boolean status) {
            this.ip = ip;
            this.status = status;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ip = ").append(ip).append(", ").append("status = ").append(status);
            return builder.toString();
        }
    }
}
