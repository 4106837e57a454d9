/*
 * Image callback for the fly-screen logo. A non-null bitmap is set and shown, while a null bitmap
 * or a Volley error hides flyScreenLogo. playAnimation follows on every path, so a missing logo
 * does not hold back the message.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class FlyScreenImageListener implements ImageLoader.ImageListener {
	private LiveRoomPlayFlyScreenFragment fragment;

	FlyScreenImageListener(LiveRoomPlayFlyScreenFragment fragment) {
		this.fragment = fragment;
	}

	public final void onErrorResponse(VolleyError error) {
		this.fragment.flyScreenLogo.setVisibility(View.GONE);
		this.fragment.playAnimation();
	}

	/**
	 * isImmediate is ignored, so an immediate call without a cached bitmap also hides the logo and
	 * starts the animation.
	 */
	public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		Bitmap bitmap = container.getBitmap();
		if (bitmap != null) {
			this.fragment.flyScreenLogo.setImageBitmap(bitmap);
			this.fragment.flyScreenLogo.setVisibility(View.VISIBLE);
		} else {
			this.fragment.flyScreenLogo.setVisibility(View.GONE);
		}
		this.fragment.playAnimation();
	}
}
