package com.zaltatro.fanxing.core.liveroom.activity;

/**
 * Binds one message to displayMessage so it can run later on whichever thread it is posted to.
 */
final class FlyScreenMessageRunnable implements Runnable {
	private LiveRoomPlayFlyScreenFragment fragment;
	private FlyScreenMessage message;

	FlyScreenMessageRunnable(LiveRoomPlayFlyScreenFragment paramLiveRoomPlayFlyScreenFragment,
			FlyScreenMessage paramFlyScreenMessage) {
		this.fragment = paramLiveRoomPlayFlyScreenFragment;
		this.message = paramFlyScreenMessage;
	}

	public final void run() {
		this.fragment.showMessage(this.message);
	}
}
