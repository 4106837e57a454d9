/*
 * Prepared handler for the video player. It resets retryCount so a later failure gets its full set
 * of decode-mode retries, notifies the fragment, then starts playback.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.common.player.liveplayer.PlayController;

final class VideoFragmentPreparedListener implements PlayController.OnPreparedListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentPreparedListener(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onPrepared(PlayController controller) {
		this.fragment.retryCount = 0;
		this.fragment.onVideoPrepared();
		this.fragment.player.start();
	}
}
