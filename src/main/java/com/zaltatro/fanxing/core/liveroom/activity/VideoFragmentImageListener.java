package com.zaltatro.fanxing.core.liveroom.activity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class VideoFragmentImageListener implements ImageLoader.ImageListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentImageListener(LiveRoomVideoFragment paramLiveRoomVideoFragment) {
		this.fragment = paramLiveRoomVideoFragment;
	}

	/**
	 * Image load errors are ignored.
	 */
	public final void onErrorResponse(VolleyError paramVolleyError) {
	}

	public final void onResponse(ImageLoader.ImageContainer paramImageContainer, boolean paramBoolean) {
		// A null container is skipped. Its bitmap, which may be null, is handed to the fragment.
		if (paramImageContainer != null)
			this.fragment.showCover(paramImageContainer.getBitmap());
	}
}
