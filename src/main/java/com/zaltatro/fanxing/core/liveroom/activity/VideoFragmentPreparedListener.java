package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.common.player.liveplayer.PlayController;

final class VideoFragmentPreparedListener implements PlayController.OnPreparedListener {
	private LiveRoomVideoFragment fragment;

	VideoFragmentPreparedListener(LiveRoomVideoFragment paramLiveRoomVideoFragment) {
		this.fragment = paramLiveRoomVideoFragment;
	}

	public final void onPrepared(PlayController paramPlayController) {
		// The player starts only after the fragment has handled the prepared state.
		this.fragment.retryCount = 0;
		this.fragment.onVideoPrepared();
		this.fragment.player.start();
	}
}
