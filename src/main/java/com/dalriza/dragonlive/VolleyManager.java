package com.dalriza.dragonlive;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds one request queue and one image loader, created on the first getInstance call.
 */
public class VolleyManager {
    private static RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static VolleyManager instance;
    private VolleyManager() {
        // Needs DragonLiveApp.onCreate to have run, since it reads the application context.
        requestQueue = Volley.newRequestQueue(DragonLiveApp.getAppContext());
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache counts entries here, not bytes, so the limit is maxMemory/8192
                    // bitmaps. Example: a 256 MB heap gives 32768 entries.
                    private LruCache<String, Bitmap> cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);

                    @Override
                    public Bitmap getBitmap(String key) {
                        return cache.get(key);
                    }

                    @Override
                    public void putBitmap(String key, Bitmap bitmap) {
                        cache.put(key, bitmap);
                    }
                });
    }

    /**
     * Later calls return the same instance and so share the same cache.
     */
    public static VolleyManager getInstance(){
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
