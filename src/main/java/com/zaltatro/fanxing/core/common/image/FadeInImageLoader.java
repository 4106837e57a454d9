/*
 * Every displayImage overload ends in the four-argument one, which passes
 * VolleyImageLoader.display a listener wrapping the caller's: it sets the view's drawable first,
 * then forwards the same result. The 0, 0 size asks for no scaling down, and the shared loader
 * keeps one request per view, cancelling an earlier one.
 */
package com.zaltatro.fanxing.core.common.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * A screen's image loader for lists and photos: the placeholder first, then the loaded image
 * fades in (a TransitionDrawable whose layer 1 is the BitmapDrawable).
 */
public class FadeInImageLoader {

    private Context context;

    public FadeInImageLoader(Context context) {
        this.context = context;
    }

    /**
     * defaultRes 0 means no placeholder and nothing set on failure.
     */
    public void displayImage(ImageView view, String url) {
        displayImage(view, url, 0, null);
    }

    public void displayImage(ImageView view, String url, int defaultRes) {
        displayImage(view, url, defaultRes, null);
    }

    /** The listener, if any, hears the result after the view shows it. */
    public void displayImage(final ImageView view, String url, final int defaultRes,
            final ImageLoader.ImageListener listener) {
        // An empty url skips loading: display calls onErrorResponse with a null error.
        VolleyImageLoader.getInstance(context).display(view, url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
                // Volley first answers with a null bitmap when the image is not cached; that call
                // shows the placeholder.
                if (container.getBitmap() != null) {
                    Drawable bitmap = new BitmapDrawable(context.getResources(), container.getBitmap());
                    // immediate is true for a cache hit delivered during the call, so the image
                    // shows at once without fading.
                    if (immediate) {
                        view.setImageDrawable(bitmap);
                    } else {
                        // Layer 0 is transparent, so the bitmap fades in from nothing over 200 ms.
                        TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
                                new ColorDrawable(0), bitmap });
                        view.setImageDrawable(fade);
                        fade.startTransition(200);
                    }
                } else if (defaultRes != 0) {
                    view.setImageResource(defaultRes);
                }
                if (listener != null) {
                    listener.onResponse(container, immediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (defaultRes != 0) {
                    view.setImageResource(defaultRes);
                }
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        }, 0, 0);
    }
}
