/*
 * Resolves host names by first asking an optional IDnsPolicy and, if that yields nothing, falling
 * back to a proxy resolver that defaults to DefaultDns. Only proxy results pass through the
 * optional IDnsCustomizer. lookup returns the plain address list produced by qyLookup.
 */
package org.velreren.net.httpengine.impl;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.DefaultDns;
import org.velreren.net.httpengine.AbsDnsAddressListPolicy;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.httpengine.ipv6.IDnsCustomizer;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

public class OkHttpDns implements QYDns {

    private static Object object = new Object();
    private IDnsPolicy dnsPolicy;
    private QYDns proxy = null;

    public OkHttpDns(QYDns proxy) {
        this.proxy = proxy;
        if (this.proxy == null) {
            this.proxy = new DefaultDns();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return qyLookup(host).getOriginalAddressList();
    }

    @Override
    public QYInetAddressList qyLookup(String host) throws UnknownHostException {
        if (dnsPolicy != null) {
            // A list-capable policy supplies all addresses; other policies supply one IP string,
            // which is turned into a single-entry list. A null or empty answer falls through to
            // the proxy.
            if (dnsPolicy instanceof AbsDnsAddressListPolicy) {
                List<InetAddress> addressList =
                        ((AbsDnsAddressListPolicy) dnsPolicy).getIpAddressListByHostName(host);
                if (addressList != null && !addressList.isEmpty()) {
                    return new QYInetAddressList(addressList, 3);
                }
            } else {
                String ip = dnsPolicy.getIpAddressByHostName(host);
                if (!TextUtils.isEmpty(ip)) {
                    List<InetAddress> list = new ArrayList<>();
                    // If the string cannot be resolved, getByName's UnknownHostException
                    // propagates rather than falling back to the proxy.
                    list.add(InetAddress.getByName(ip));
                    return new QYInetAddressList(list, 3);
                }
            }
        }
        QYInetAddressList list = proxy.qyLookup(host);
        // A null proxy result becomes an UnknownHostException naming the host.
        if (list == null) {
            throw(new UnknownHostException("OkhttpDns Failed for " + host));
        }
        if (dnsCustomizer != null) {
            dnsCustomizer.customize(list.getOriginalAddressList(), host);
        }
        return list;
    }

    public IDnsPolicy getDnsPolicy() {
        return dnsPolicy;
    }

    public void setDnsPolicy(IDnsPolicy dnsPolicy) {
        this.dnsPolicy = dnsPolicy;
    }

    /**
     * Every instance shares one hash code and equals any other OkHttpDns, regardless of policy,
     * proxy or customizer, so instances are interchangeable wherever equality is compared.
     */
    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof OkHttpDns){
            return true;
        }
        return false;
    }

    private IDnsCustomizer dnsCustomizer;
    public void setDnsCustomizer(IDnsCustomizer dnsCustomizer) {
        this.dnsCustomizer = dnsCustomizer;
    }

    /**
     * Unlike the constructor, this setter does not substitute DefaultDns for null.
     */
    public void setProxy(QYDns dns) {
        this.proxy = dns;
    }

    public QYDns getProxy() {
        return proxy;
    }
}
