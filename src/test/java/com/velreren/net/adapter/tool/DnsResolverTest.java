/*
 * Tests DnsResolver, which looks up domains through an HTTP DNS server named by its two
 * constructor arguments. HttpDnsServer answers from a map of names to semicolon-separated
 * addresses and records every name it is asked for in its static queries list.
 */
package com.velreren.net.adapter.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import example.Loopback;
import example.httpdns.HttpDnsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {

    @After
    public void stopServer() {
        Loopback.stop();
    }

    @Test
    public void domainResolvesThroughThePreferredServer() throws Exception {
        // queries is static, so it is cleared before the order is checked.
        HttpDnsServer.queries.clear();
        HttpDnsServer.start(Map.of("httpdns.example", Loopback.ADDRESS, "video.example", "127.0.0.5;127.0.0.6"));
        DnsResolver resolver = new DnsResolver("httpdns.example", "httpdns.example");

        List<String> ips = new ArrayList<>();
        for (InetAddress address : resolver.getDomainIpList("video.example")) {
            ips.add(address.getHostAddress());
        }
        assertEquals(List.of("127.0.0.5", "127.0.0.6"), ips);
        // The resolver first resolves the HTTP DNS server's own name, then the domain asked for.
        assertEquals(List.of("httpdns.example", "video.example"), HttpDnsServer.queries);

        // A name the server does not know throws IOException rather than returning null.
        assertThrows(IOException.class, () -> resolver.getDomainIpList("unknown.example"));
        // An empty domain returns null without throwing.
        assertEquals(null, resolver.getDomainIpList(""));
    }

    @Test
    public void aDomainWithoutAddressesGivesNoListRatherThanTheLoopbackAddress() throws Exception {
        HttpDnsServer.start(Map.of("httpdns.example", Loopback.ADDRESS, "empty.example", ""));
        DnsResolver resolver = new DnsResolver("httpdns.example", "httpdns.example");

        // An empty address string from the server gives null, not a list.
        assertEquals(null, resolver.getDomainIpList("empty.example"));
    }
}
