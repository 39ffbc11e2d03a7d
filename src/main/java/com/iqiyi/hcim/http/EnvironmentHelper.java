package com.iqiyi.hcim.http;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.HCPrefUtils;

import java.util.Map;

/**
 * The IM server addresses: the configured host map ("connector" host:port, "api" and "log" base
 * URLs), else the defaults.
 */
public final class EnvironmentHelper {

    private static Context context;

    private EnvironmentHelper() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static String getHost(String key) {
        Map<String, String> hosts = HCPrefUtils.getHost(context);
        String host = hosts == null ? null : hosts.get(key);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        switch (key) {
            case "connector":
                return "im-connector.example:5222";
            case "api":
                return "http://im-api.example";
            default:
                return "http://im-log.example";
        }
    }
}
