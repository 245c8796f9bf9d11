/*
 * Caches decoded bitmaps in memory, keyed by URL, for Volley's image loader; LruCache drops the
 * least recently used entries once their total size passes the limit.
 */
package com.paypal.here.services.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, bounded by the bytes its bitmaps take.
 */
public class BitmapLRUCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLRUCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Each entry is sized by its pixel bytes, so the limit is in bytes, not entries; a 100x100
        // ARGB_8888 bitmap counts as 40000.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
