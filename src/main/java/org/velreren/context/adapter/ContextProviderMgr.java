package org.velreren.context.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.velreren.context.error.ErrorHandler;

public class ContextProviderMgr {

    /**
     * The context the base-line views inflate with: this app has no other, so the one given.
     */
    public static Context getBaseLineContext(Context context) {
        return context;
    }

    /**
     * Loads the image at the URL held in the view's tag off the main thread and shows it, unless
     * the tag has changed meanwhile.
     */
    public static void loadImage(final ImageView view) {
        final Object url = view.getTag();
        if (!(url instanceof String)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL((String) url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    ErrorHandler.handleError(e);
                }
            }
        }, "ContextProviderMgr-loadImage").start();
    }
}
