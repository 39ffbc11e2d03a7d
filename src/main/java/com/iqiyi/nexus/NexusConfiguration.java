package com.iqiyi.nexus;

import com.iqiyi.nexus.util.dns.HostAddress;

import java.io.InputStream;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.callback.CallbackHandler;

/**
 * Where and how to connect: the hosts to try in order, the service name the stream is opened for
 * and whether TLS may be used. No socket factory, SSL context or key store is set, so plain
 * sockets and the platform's trust store are used.
 */
public class NexusConfiguration {

    public enum SecurityMode {
        enabled,
        disabled
    }

    private final String serviceName;
    private final List<HostAddress> hostAddresses;
    private HostAddress usedHostAddress;
    private final SecurityMode securityMode = SecurityMode.enabled;

    public NexusConfiguration(String serviceName, List<HostAddress> hostAddresses) {
        this.serviceName = serviceName;
        this.hostAddresses = hostAddresses;
    }

    public String getServiceName() {
        return serviceName;
    }

    public List<HostAddress> getHostAddresses() {
        return hostAddresses;
    }

    public void setUsedHostAddress(HostAddress address) {
        usedHostAddress = address;
    }

    private HostAddress host() {
        return usedHostAddress != null ? usedHostAddress : hostAddresses.get(0);
    }

    /** The host connected to, or else the first configured. */
    public String getHost() {
        return host().getFQDN();
    }

    public int getPort() {
        return host().getPort();
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public SocketFactory getSocketFactory() {
        return null;
    }

    public SSLContext getCustomSSLContext() {
        return null;
    }

    public CallbackHandler getCallbackHandler() {
        return null;
    }

    public String getKeystoreType() {
        return null;
    }

    public String getKeystorePath() {
        return null;
    }

    public String getTruststoreType() {
        return null;
    }

    public InputStream getTruststoreInputStream() {
        return null;
    }

    public String getTruststorePassword() {
        return null;
    }

    public String getPKCS11Library() {
        return null;
    }
}
