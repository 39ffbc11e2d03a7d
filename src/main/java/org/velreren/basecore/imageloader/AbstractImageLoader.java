/*
 * ImageLoader calls one of these on the main thread: the bitmap and URL, or ERROR_LOAD.
 */
package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

/**
 * What an image load answers.
 */
public abstract class AbstractImageLoader {
    public interface ImageListener {
        void onSuccessResponse(Bitmap bitmap, String url);

        void onErrorResponse(int errorCode);
    }
}
