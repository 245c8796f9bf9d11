package com.paypal.here.services.volley;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache kept in memory, sized in bytes: the least recently used bitmaps are dropped
 * once the total passes the maximum.
 */
public class BitmapLRUCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLRUCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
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
