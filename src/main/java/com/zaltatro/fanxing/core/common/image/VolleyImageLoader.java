package com.zaltatro.fanxing.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaltatro.fanxing.core.R;

/**
 * The module's image loader: one Volley queue and a memory cache for the process. Requests start
 * and answer on the main thread.
 */
public final class VolleyImageLoader {

    private static VolleyImageLoader instance;

    private final ImageLoader loader;

    private VolleyImageLoader(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the image at url in the view, scaled down to maxWidth x maxHeight (0 = as it is). The
     * default image shows while it loads, the error image if it fails (0 = none). A later request
     * for the same view replaces an earlier one still loading.
     */
    public void displayImage(ImageView view, String url, int defaultRes, int errorRes, int maxWidth, int maxHeight) {
        display(view, url, ImageLoader.getImageListener(view, defaultRes, errorRes), maxWidth, maxHeight);
    }

    /** Loads the bitmap at url for the listener. */
    public void loadImage(String url, ImageLoader.ImageListener listener) {
        loader.get(url, listener);
    }

    void display(ImageView view, String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        Object previous = view.getTag(R.id.fanxing_image_request);
        if (previous instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) previous).cancelRequest();
        }
        if (TextUtils.isEmpty(url)) {
            listener.onErrorResponse(null);
            return;
        }
        view.setTag(R.id.fanxing_image_request, loader.get(url, listener, maxWidth, maxHeight));
    }
}
