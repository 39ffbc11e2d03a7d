package org.velreren.net.httpengine.ipv6;

import java.net.InetAddress;
import java.util.List;

/**
 * May reorder or trim, in place, the addresses that the DNS found for a host (e.g. IPv4 first).
 */
public interface IDnsCustomizer {
    void customize(List<InetAddress> addressList, String host);
}
