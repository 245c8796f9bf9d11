package com.paypal.here.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.paypal.android.base.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading, scaling and caching of images such as the business logo and item pictures.
 */
public final class BitmapUtils {

    private static final String LOG_TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
    }

    /**
     * Receives a bitmap decoded in the background, on the main thread.
     */
    public interface BitmapUtilsClosure {
        void onGetBitmapComplete(Bitmap bitmap);
    }

    /**
     * Returns null when there is no file or it cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a drawable resource off the main thread and hands it to the closure.
     */
    public static void getBitmap(final Context context, final int resourceId, final BitmapUtilsClosure closure) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapFactory.decodeResource(context.getResources(), resourceId);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                closure.onGetBitmapComplete(bitmap);
            }
        }.execute();
    }

    /**
     * Decodes the file scaled down, keeping its proportions, so that it fits in limitWidth by
     * limitHeight. A smaller image is kept at its size. Returns null when the file cannot be
     * decoded.
     */
    public static Bitmap getScaledBitmapToFitBounds(int limitWidth, int limitHeight, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, limitWidth, limitHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : scaleToFit(bitmap, limitWidth, limitHeight);
    }

    /**
     * The largest power-of-two reduction that still leaves the image at least as big as the bounds.
     */
    static int getSampleSize(int width, int height, int limitWidth, int limitHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= limitWidth && height / (sampleSize * 2) >= limitHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Scales the bitmap down, keeping its proportions, to fit the bounds; a smaller one is kept.
     */
    static Bitmap scaleToFit(Bitmap bitmap, int limitWidth, int limitHeight) {
        float scale = Math.min((float) limitWidth / bitmap.getWidth(), (float) limitHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the image to the size of the view it will be shown in.
     */
    public static Bitmap getScaledBitmapToFitImageView(ImageView imageView, String path) {
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getLayoutParams() != null
                ? imageView.getLayoutParams().width : 0;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getLayoutParams() != null
                ? imageView.getLayoutParams().height : 0;
        // A view not laid out yet gives no size; the screen width then bounds the image.
        int fallback = imageView.getResources().getDisplayMetrics().widthPixels;
        return getScaledBitmapToFitBounds(width > 0 ? width : fallback, height > 0 ? height : fallback, path);
    }

    /**
     * Writes the bitmap as PNG into the app's cache folder and returns the file's path, or null when
     * it cannot be written.
     */
    public static String cacheToFile(Context context, Bitmap bitmap, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logging.e(LOG_TAG, e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }
}
