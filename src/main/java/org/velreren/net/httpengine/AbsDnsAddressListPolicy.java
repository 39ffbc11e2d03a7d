package org.velreren.net.httpengine;

import java.net.InetAddress;
import java.util.List;

/**
 * A DNS policy that answers with a whole address list; the single address is the list's first.
 */
public abstract class AbsDnsAddressListPolicy implements IDnsPolicy {

    public abstract List<InetAddress> getIpAddressListByHostName(String host);

    @Override
    public String getIpAddressByHostName(String host) {
        List<InetAddress> list = getIpAddressListByHostName(host);
        return list == null || list.isEmpty() ? null : list.get(0).getHostAddress();
    }
}
