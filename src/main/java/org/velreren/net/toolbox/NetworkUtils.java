package org.velreren.net.toolbox;

import org.velreren.net.HttpLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about this device's network.
 */
public class NetworkUtils {

    /**
     * True when an interface that is up has a global IPv6 address (not loopback, link- or
     * site-local).
     */
    public static boolean ifSupportIPv6() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            HttpLog.e("ifSupportIPv6: " + e);
        }
        return false;
    }
}
