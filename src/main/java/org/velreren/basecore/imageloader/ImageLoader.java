/*
 * Images are downloaded and decoded on a fixed thread pool, and each result is posted to the main
 * looper through one shared Handler. loadImage(ImageView) reads the URL from the view's tag, as
 * QiyiDraweeView sets it, and passes it to the context form with a listener that ignores failures.
 * init swaps the pool for one sized by the config, so only loads started after it use the new
 * size.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the main thread and answers on it. Set up once with init.
 */
public class ImageLoader {
    /** The URL could not be read or held no image. */
    public static final int ERROR_LOAD = -1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService sLoaders = Executors.newFixedThreadPool(2);

    private ImageLoader() {
    }

    public static void init(ImageLoaderConfig config) {
        sLoaders = Executors.newFixedThreadPool(config.threads);
    }

    /** Shows the image whose URL is the view's tag; a view without one is left as it is. */
    public static void loadImage(final ImageView view) {
        final Object url = view.getTag();
        if (!(url instanceof String)) {
            return;
        }
        loadImage(view.getContext(), (String) url, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap bitmap, String u) {
                // The view may have been reused for another URL while this one loaded, so the
                // bitmap is applied only if the tag still matches.
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(int errorCode) {
            }
        });
    }

    public static void loadImage(Context context, final String url, final AbstractImageLoader.ImageListener listener) {
        sLoaders.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Both waits are capped at 10 seconds, so a stalled server ends in ERROR_LOAD
                // instead of holding a pool thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data that is not an image, which takes the
                    // same error path as an IOException.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (result != null) {
                    listener.onSuccessResponse(result, url);
                } else {
                    listener.onErrorResponse(ERROR_LOAD);
                }
            });
        });
    }
}
