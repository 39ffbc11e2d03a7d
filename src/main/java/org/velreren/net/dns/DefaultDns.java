/*
 * Resolves hosts through the platform's InetAddress lookup and tags the result as a system-type
 * QYInetAddressList. lookup goes through qyLookup and takes the list back out via
 * getOriginalAddressList.
 */
package org.velreren.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

/**
 * The system resolver.
 */
public class DefaultDns implements QYDns {

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return qyLookup(host).getOriginalAddressList();
    }

    @Override
    public QYInetAddressList qyLookup(String host) throws UnknownHostException {
        // An unresolvable host throws UnknownHostException to the caller. The ArrayList copy is
        // resizable, whereas Arrays.asList alone throws on add or remove.
        return new QYInetAddressList(new ArrayList<>(Arrays.asList(InetAddress.getAllByName(host))),
                QYInetAddressList.TYPE_SYSTEM);
    }
}
