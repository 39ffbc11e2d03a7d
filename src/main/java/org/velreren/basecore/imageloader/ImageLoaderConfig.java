/*
 * Settings built through ImageLoaderConfigBuilder and read by ImageLoader.init for its pool size.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;

/**
 * Settings of the image loader: the context and how many images load at once.
 */
public class ImageLoaderConfig {
    final Context context;
    final int threads;

    private ImageLoaderConfig(ImageLoaderConfigBuilder builder) {
        context = builder.context;
        threads = builder.threads;
    }

    public static class ImageLoaderConfigBuilder {
        private final Context context;
        /**
         * Default pool size, which init passes to newFixedThreadPool.
         */
        private int threads = 2;

        public ImageLoaderConfigBuilder(Context context) {
            // The application context is kept when there is one, so the config does not keep an
            // activity alive.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
