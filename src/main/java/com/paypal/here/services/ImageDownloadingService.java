/*
 * Process-wide image loader that pairs one Volley request queue with one bitmap LRU cache, so
 * network loads and direct cache reads and writes share the same store. The single instance comes
 * from getInstance through the nested holder class. The constructor reads MyApp.getContext(), so
 * the application context must be available before the first call. Loads with an empty url never
 * reach the network and report a ParseError to the listener instead.
 */
package com.paypal.here.services;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.services.volley.BitmapLRUCache;

public class ImageDownloadingService {
    private BitmapLRUCache _lruCache;
    private ImageLoader _imageLoader;
    private RequestQueue _requestQueue;

    private ImageDownloadingService() {
        Context context = MyApp.getContext();
        _requestQueue = Volley.newRequestQueue(context);

        final int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        _lruCache = new BitmapLRUCache(cacheSize);
        _imageLoader = new ImageLoader(_requestQueue, _lruCache);
    }

    public static ImageDownloadingService getInstance() {
        return Lazy.INSTANCE;
    }

    public void put(String key, Bitmap value) {
        _lruCache.put(key, value);
    }

    public Bitmap get(final String url) {
        return _lruCache.get(url);
    }

    public void get(final String url, ImageLoader.ImageListener listener) {
        if (StringUtils.isNotEmpty(url)) {
            _imageLoader.get(url, listener);
        } else {
            listener.onErrorResponse(new ParseError());
        }
    }

    public void get(final String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        if (StringUtils.isNotEmpty(url)) {
            // Only this sized variant catches a NullPointerException from ImageLoader.get. It logs
            // the url and turns the exception into the same ParseError callback used for an empty
            // url.
            try {
                _imageLoader.get(url, listener, maxWidth, maxHeight);
            } catch (NullPointerException e) {
                Logging.e(Logging.LOG_PREFIX, "Error Loading Image with URL: " + url);
                listener.onErrorResponse(new ParseError());
            }
        } else {
            listener.onErrorResponse(new ParseError());
        }

    }

    /**
     * Holder idiom: INSTANCE is built when Lazy is first initialized, which getInstance triggers,
     * and JVM class initialization ensures this happens only once.
     */
    static class Lazy {
        public static final ImageDownloadingService INSTANCE = new ImageDownloadingService();

        private Lazy() {
        }
    }
}
