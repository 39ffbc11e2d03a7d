/*
 * Holds the parts the host supplies to the passport SDK: a context getter, a user cache, an HTTP
 * proxy, a client and a UI config. The Builder collects them through chained setters, and build()
 * copies each one into a final field, so a config never changes after it is made.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.external.http.IHttpProxy;

/**
 * What the host hands the passport SDK at init; made with its Builder.
 */
public class PassportConfig {
    public final IContext getter;
    public final UserCache cache;
    public final IHttpProxy httpProxy;
    public final IClient client;
    public final IUIConfig uiConfig;

    /**
     * Copies the Builder's current values; build() checks nothing, so any part that was never set
     * stays null.
     */
    private PassportConfig(Builder builder) {
        getter = builder.getter;
        cache = builder.cache;
        httpProxy = builder.httpProxy;
        client = builder.client;
        uiConfig = builder.uiConfig;
    }

    public static class Builder {
        private IContext getter;
        private UserCache cache;
        private IHttpProxy httpProxy;
        private IClient client;
        private IUIConfig uiConfig;

        public Builder setGetter(IContext getter) {
            this.getter = getter;
            return this;
        }

        public Builder setCache(UserCache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setHttpProxy(IHttpProxy httpProxy) {
            this.httpProxy = httpProxy;
            return this;
        }

        public Builder setClient(IClient client) {
            this.client = client;
            return this;
        }

        public Builder setUIConfig(IUIConfig uiConfig) {
            this.uiConfig = uiConfig;
            return this;
        }

        public PassportConfig build() {
            return new PassportConfig(this);
        }
    }
}
