package com.zaltatro.fanxing.core.liveroom.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The gift's image has loaded (or not): the notice plays with it, or without it.
 */
final class GiftInfoLogoCallback implements ImageLoader.ImageListener {
    private LiveRoomPlayGiftInfoFragment fragment;

    GiftInfoLogoCallback(LiveRoomPlayGiftInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.giftImage.setVisibility(View.GONE);
        fragment.playAnimation();
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
        Bitmap bitmap = container.getBitmap();
        if (immediate && bitmap == null) {
            // Not cached: the loaded image comes in a second call.
            return;
        }
        if (bitmap != null) {
            fragment.giftImage.setImageBitmap(bitmap);
            fragment.giftImage.setVisibility(View.VISIBLE);
        } else {
            fragment.giftImage.setVisibility(View.GONE);
        }
        fragment.playAnimation();
    }
}
