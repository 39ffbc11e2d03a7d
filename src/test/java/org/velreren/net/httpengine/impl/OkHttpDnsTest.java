/*
 * Checks the order OkHttpDns follows to resolve a host. A policy set on it answers first, either
 * as one IP string or as a list of addresses. A null from the policy falls back to system
 * resolution, whose result the customizer then sees. A proxy resolver whose methods return null
 * makes lookup throw UnknownHostException.
 */
package org.velreren.net.httpengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.net.httpengine.AbsDnsAddressListPolicy;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDnsTest {

    /**
     * Turns addresses into their text form so that lists compare as plain strings.
     */
    private static List<String> ips(List<InetAddress> addresses) {
        List<String> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            ips.add(address.getHostAddress());
        }
        return ips;
    }

    @Test
    public void policyAnswersFirstAndTheSystemOtherwiseThroughTheCustomizer() throws Exception {
        // Built with a null proxy; localhost still resolves, to 127.0.0.1.
        OkHttpDns dns = new OkHttpDns(null);
        List<String> customized = new ArrayList<>();
        // Records each host the customizer sees. The last assertion shows it ran for the two
        // localhost lookups only, not for the ones a policy answered.
        dns.setDnsCustomizer((list, host) -> customized.add(host));

        assertEquals(List.of("127.0.0.1"), ips(dns.lookup("localhost")));

        // This policy returns one IP string for video.example and null for every other host.
        dns.setDnsPolicy(host -> "video.example".equals(host) ? "127.0.0.7" : null);
        assertEquals(List.of("127.0.0.7"), ips(dns.lookup("video.example")));

        dns.setDnsPolicy(new AbsDnsAddressListPolicy() {
            @Override
            public List<InetAddress> getIpAddressListByHostName(String host) {
                try {
                    // The two addresses come back from lookup in this same order.
                    return "video.example".equals(host)
                            ? List.of(InetAddress.getByName("127.0.0.3"), InetAddress.getByName("127.0.0.4")) : null;
                } catch (UnknownHostException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertEquals(List.of("127.0.0.3", "127.0.0.4"), ips(dns.lookup("video.example")));
        // The list policy returns null for localhost, so resolution falls back to the system and
        // the customizer runs a second time.
        assertEquals(List.of("127.0.0.1"), ips(dns.lookup("localhost")));
        assertEquals(List.of("localhost", "localhost"), customized);
    }

    @Test
    public void proxyWithoutAnswerIsAnUnknownHost() {
        // Both methods return null, which lookup turns into an UnknownHostException.
        OkHttpDns dns = new OkHttpDns(new QYDns() {
            @Override
            public List<InetAddress> lookup(String host) {
                return null;
            }

            @Override
            public QYInetAddressList qyLookup(String host) {
                return null;
            }
        });
        assertThrows(UnknownHostException.class, () -> dns.lookup("video.example"));
    }
}
