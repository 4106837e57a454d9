/*
 * Cover-image callback for the video fragment. A non-null container's bitmap goes to showCover,
 * and that bitmap may itself be null. This listener takes no action on load errors.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class VideoFragmentImageListener implements ImageLoader.ImageListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentImageListener(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onErrorResponse(VolleyError error) {
	}

	public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		if (container != null)
			this.fragment.showCover(container.getBitmap());
	}
}
