package org.velreren.video;

import android.content.Context;

import org.velreren.video.v2.IParamProvider;
import org.velreren.video.v2.net.NetworkFetcher;

/**
 * What DeviceId.init needs: the app's context, its params and, optionally, the fetcher that the
 * SDK's requests go through (the SDK's own HttpURLConnection fetcher without one).
 */
public class Config {
    final Context context;
    final IParamProvider paramProvider;
    final NetworkFetcher networkFetcher;

    private Config(Builder builder) {
        context = builder.context;
        paramProvider = builder.paramProvider;
        networkFetcher = builder.networkFetcher;
    }

    public static class Builder {
        private final Context context;
        private IParamProvider paramProvider;
        private NetworkFetcher networkFetcher;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder paramProvider(IParamProvider paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }

        public Builder networkFetcher(NetworkFetcher networkFetcher) {
            this.networkFetcher = networkFetcher;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
