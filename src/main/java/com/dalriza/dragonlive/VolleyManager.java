/*
 * Lazily builds one Volley request queue and an ImageLoader whose cache is an in-memory LRU map of
 * bitmaps, and hands the same instance to every caller of getInstance. The queue uses
 * DragonLiveApp.getAppContext, so the first getInstance call needs the application's onCreate to
 * have run.
 */
package com.dalriza.dragonlive;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static VolleyManager instance;
    private VolleyManager() {
        requestQueue = Volley.newRequestQueue(DragonLiveApp.getAppContext());
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // Sized in kilobytes, as the limit is: an eighth of the heap. Example: a 256 MB
                    // heap holds 32 MB of bitmaps.
                    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                            // Counts in kilobytes to match the limit: a 1000x1000 ARGB_8888 bitmap
                            // is 4,000,000 bytes, counted as 3906.
                            return bitmap.getByteCount() / 1024;
                        }
                    };

                    @Override
                    public Bitmap getBitmap(String key) {
                        // ImageLoader builds the keys from the URL and the requested size; a miss
                        // returns null and makes Volley download the image.
                        return cache.get(key);
                    }

                    @Override
                    public void putBitmap(String key, Bitmap bitmap) {
                        cache.put(key, bitmap);
                    }
                });
    }

    public static VolleyManager getInstance(){
        // Created on the first call and reused afterwards.
        if(instance == null)
            instance = new VolleyManager();
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
