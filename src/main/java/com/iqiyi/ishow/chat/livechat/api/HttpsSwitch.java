/*
 * Decides per URL whether the switch is on. A whitelist regex, when one is given, decides alone.
 * Otherwise the exact-URL map filled through Builder.conf answers, and a URL it doesn't list
 * counts as off.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.Map;
import java.util.regex.Pattern;

public final class HttpsSwitch {
    private Map<String, Boolean> conf;
    private Pattern whiteListRegex;

    private HttpsSwitch(String regex, Map<String, Boolean> conf) {
        // A null or empty regex leaves whiteListRegex null, so isOn uses the map. An invalid
        // pattern throws PatternSyntaxException here, during build().
        if (!TextUtils.isEmpty(regex)) {
            whiteListRegex = Pattern.compile(regex);
        }
        this.conf = conf;
    }

    public boolean isOn(final String url) {
        if (whiteListRegex != null) {
            // matches() needs the whole URL to fit the pattern: "a.*" accepts "abc" but not
            // "xabc". The map is never consulted on this path.
            return whiteListRegex.matcher(url).matches();
        }
        Boolean c = conf.get(url);
        return (c == null) ? Boolean.FALSE : c;
    }

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {
        Map<String, Boolean> conf;
        String whiteListRegex;

        private Builder() {
        }

        /**
         * The map is created on first use, and a repeated key overwrites its earlier value.
         */
        public Builder conf(String k, boolean v) {
            if (conf == null)
                conf = new ArrayMap<>(5);
            conf.put(k, v);
            return this;
        }

        public Builder whiteList(String re) {
            this.whiteListRegex = re;
            return this;
        }

        public HttpsSwitch build() {
            return new HttpsSwitch(whiteListRegex, conf);
        }
    }
}
