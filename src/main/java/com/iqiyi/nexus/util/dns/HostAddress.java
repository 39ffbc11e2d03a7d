package com.iqiyi.nexus.util.dns;

/** A host and port to connect to, with the failure of the last attempt. */
public class HostAddress {

    private final String fqdn;
    private final int port;
    private Exception exception;

    public HostAddress(String fqdn, int port) {
        this.fqdn = fqdn;
        this.port = port;
    }

    public String getFQDN() {
        return fqdn;
    }

    public int getPort() {
        return port;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return fqdn + ":" + port;
    }
}
