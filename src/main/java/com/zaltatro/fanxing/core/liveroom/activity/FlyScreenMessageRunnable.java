/*
 * Runnable wrapper that calls the fragment's showMessage with the one FlyScreenMessage captured at
 * construction, so the display step can be queued as a task.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

final class FlyScreenMessageRunnable implements Runnable {
	private LiveRoomPlayFlyScreenFragment fragment;
	private FlyScreenMessage message;

	FlyScreenMessageRunnable(LiveRoomPlayFlyScreenFragment fragment,
			FlyScreenMessage message) {
		this.fragment = fragment;
		this.message = message;
	}

	public final void run() {
		this.fragment.showMessage(this.message);
	}
}
