/*
 * Completion handler for the video player. While retryCount is 2 or less, it switches to
 * decodeModes[retryCount], increments the count and replays currentUrl, so indices 0, 1 and 2 are
 * tried in turn. After that it calls onPlayFailed.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.common.player.liveplayer.PlayController;

final class VideoFragmentCompletionListener implements PlayController.OnCompletionListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentCompletionListener(LiveRoomVideoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCompletion(PlayController controller) {
		// retryCount is not reset here; VideoFragmentPreparedListener resets it once a stream
		// prepares.
		if (this.fragment.retryCount <= 2) {
			this.fragment.player.setDecodeMode(this.fragment.decodeModes[this.fragment.retryCount]);
			this.fragment.retryCount += 1;
			this.fragment.play(this.fragment.currentUrl);
		} else {
			this.fragment.onPlayFailed();
		}
	}
}
