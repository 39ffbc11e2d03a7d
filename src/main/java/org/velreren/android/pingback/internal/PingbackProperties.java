package org.velreren.android.pingback.internal;

/**
 * The pingback server's host ("name" or "name:port"), set by PingbackManager.setPingbackHost.
 */
public final class PingbackProperties {
    private static volatile String sHost = "pingback.example";

    private PingbackProperties() {
    }

    public static void setPingbackHost(String host) {
        sHost = host;
    }

    public static String getBaseUrl() {
        return "http://" + sHost;
    }

    public static String getHttpsBaseUrl() {
        return "https://" + sHost;
    }
}
