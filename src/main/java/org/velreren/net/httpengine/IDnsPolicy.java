package org.velreren.net.httpengine;

/**
 * Lets the app choose the address of a host itself; null or "" leaves the host to the DNS.
 */
public interface IDnsPolicy {
    String getIpAddressByHostName(String host);
}
