/*
 * Resolves host names to IP addresses through an HTTP DNS service in two steps. getDomainIpList
 * first asks the bootstrap server which resolver to use for the configured service domain and
 * caches that answer in preferServer. It then queries that resolver for the requested domain and
 * turns each semicolon-separated entry into an InetAddress. httpGet makes both queries, sending a
 * random Check-Number header and rejecting any response whose echoed Check-Number or Query-Result
 * header disagrees.
 */
package com.velreren.net.adapter.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 使用HttpDns做域名解析
 */
public class DnsResolver {
    private String server; //引导域名
    private String httpDnsDomain;//客户申请的域名
    private String preferServer;//首选服务器IP
    private Random rand;

    public DnsResolver(String server, String httpDnsDomain) {
        this.server = server;
        this.httpDnsDomain = httpDnsDomain;
        preferServer = null;
        rand = new Random();
    }
    private List<String> httpGet(String url) throws IOException {
        List<String> results;

        // A random nonce that the server is expected to echo back in the response header of the
        // same name.
        int checkNum = rand.nextInt();
        StringBuilder sb = new StringBuilder();

        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        try {
            conn.setRequestProperty("Check-Number", Integer.toString(checkNum));

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            try {
                String str;
                while ((str = in.readLine()) != null) {
                    sb.append(str);
                }
            } finally {
                in.close();
            }

            // verify
            Map<String, List<String>> headers = conn.getHeaderFields();
            // Header names match case-insensitively and the null key is skipped. An absent header
            // is accepted; only a present but differing first value throws.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Check-Number")) {
                    if (!entry.getValue().get(0).trim().equals(Integer.toString(checkNum))) {
                        throw new IOException("Check-Number not match.");
                    }
                } else if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Query-Result")) {
                    String respData = entry.getValue().get(0);
                    // Query-Result must equal the whole concatenated body exactly, after line
                    // breaks are removed.
                    if (!sb.toString().equals(respData)) {
                        throw new IOException("Query-Result not match");
                    }
                }
            }
        } finally {
            // Runs even when verification throws, so the connection is released on every path.
            conn.disconnect();
        }

        results = Arrays.asList(sb.toString().split(";"));
        return results;
    }
    /**
     * 调用HttpDns 服务，解析域名，返回IP列表。
     *
     * @param domain 服务器域名
     * @return 成功时，返回IP列表；失败时，返回null。
     * @throws IOException 获取失败
     */
    public List<InetAddress> getDomainIpList(String domain) throws IOException {
        // A null or empty domain returns null without any network request.
        if(domain == null || domain.length() == 0)
            return null;

        List<InetAddress> list = null;
        String url;

        // 获取首选HTTPDNS服务器IP
        if (preferServer == null) {
            url = String.format("http://%s/d?dn=%s", server, httpDnsDomain);
            List<String> preferServerList = httpGet(url);
            // Only a non-empty first entry is cached. If the bootstrap reply is empty,
            // preferServer stays null, the method returns null, and the next call retries the
            // bootstrap query.
            if (preferServerList != null && preferServerList.size() > 0 && preferServerList.get(0).length() > 0) {
                preferServer = preferServerList.get(0);
            }
        }

        if (preferServer != null) {
            url = String.format("http://%s/d?dn=%s", preferServer, domain);
            List<String> domainIps = httpGet(url);
            if (domainIps != null && domainIps.size() > 0) {
                // 转换为InetAddress
                list = new ArrayList<InetAddress>();
                for (String ip : domainIps) {
                    // Empty entries, such as one after a trailing ';', are skipped.
                    if (ip.length() == 0)
                        continue;
                    list.add(InetAddress.getByName(ip));
                }
                // A reply with no usable entries is reported as null, the same as a failed lookup.
                if (list.isEmpty())
                    list = null;
            }
        }

        return list;
    }
}
