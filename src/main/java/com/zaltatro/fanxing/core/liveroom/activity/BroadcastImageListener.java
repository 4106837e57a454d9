/*
 * Image callback for the broadcast banner's background picture. A loaded bitmap is shown, and a
 * null bitmap or a load error hides backImage. Every path then calls playAnimation, so the banner
 * animates whether or not the image arrived.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class BroadcastImageListener implements ImageLoader.ImageListener {
	private LiveRoomPlayBroadcastFragment fragment;

	BroadcastImageListener(LiveRoomPlayBroadcastFragment fragment) {
		this.fragment = fragment;
	}

	public final void onErrorResponse(VolleyError error) {
		this.fragment.backImage.setVisibility(View.GONE);
		this.fragment.playAnimation();
	}

	/**
	 * isImmediate is not checked, so each call sets the image state and starts playAnimation,
	 * including one made at once with no cached bitmap.
	 */
	public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		Bitmap bitmap = container.getBitmap();
		if (bitmap != null) {
			this.fragment.backImage.setImageBitmap(bitmap);
			this.fragment.backImage.setVisibility(View.VISIBLE);
		} else {
			this.fragment.backImage.setVisibility(View.GONE);
		}
		this.fragment.playAnimation();
	}
}
