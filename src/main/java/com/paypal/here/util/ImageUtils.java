package com.paypal.here.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.paypal.android.base.Logging;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures that are only reachable through a content address, such as those of a photo
 * provider, rather than through a file path.
 */
public final class ImageUtils {

    private static final String LOG_TAG = ImageUtils.class.getSimpleName();

    private ImageUtils() {
    }

    /**
     * The picture scaled down to fit a square of the given size, or null when it cannot be read.
     */
    public static Bitmap createLocalBitmap(ContentResolver resolver, Uri uri, int bounds) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = BitmapUtils.getSampleSize(options.outWidth, options.outHeight, bounds, bounds);
            Bitmap bitmap = decode(resolver, uri, options);
            return bitmap == null ? null : BitmapUtils.scaleToFit(bitmap, bounds, bounds);
        } catch (IOException e) {
            Logging.e(LOG_TAG, e.getMessage());
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
