/*
 * Volley image listener for one gallery page. It hides the fragment's progress view on an error,
 * or on a response that carries a bitmap.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Hides the page's progress once the full image has come, or has failed.
 */
final class PhotoLoadCallback implements ImageLoader.ImageListener {
    private PhotoDetailFragment fragment;

    PhotoLoadCallback(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
        // Volley can answer at once with a container that has no bitmap yet. In that case the
        // progress view stays until the real image arrives.
        if (container.getBitmap() != null) {
            fragment.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.progressView.setVisibility(View.GONE);
    }
}
