package com.paypal.here.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.here.services.ImageDownloadingService;

/**
 * Downloads an image into an ImageView through the app's image service and its memory cache. The
 * view shows the default picture until the download ends.
 */
public final class ImageDownloader {

    private static final ImageDownloader INSTANCE = new ImageDownloader();

    /**
     * Gets the downloaded bitmap, or null when the download failed.
     */
    public interface Callback {
        void invoke(ImageView imageView, Bitmap bitmap);
    }

    private ImageDownloader() {
    }

    public static ImageDownloader getInstance() {
        return INSTANCE;
    }

    public void download(String url, final ImageView imageView, int defaultImageId, final Callback callback) {
        imageView.setImageResource(defaultImageId);
        ImageDownloadingService.getInstance().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cache miss first answers at once with no bitmap; the real answer follows.
                if (response.getBitmap() != null) {
                    callback.invoke(imageView, response.getBitmap());
                } else if (!isImmediate) {
                    callback.invoke(imageView, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.invoke(imageView, null);
            }
        });
    }
}
