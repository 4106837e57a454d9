/*
 * Runnable that passes its one captured BroadcastMessage to the fragment's showMessage, so the
 * display step can be scheduled as a task.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

final class BroadcastMessageRunnable implements Runnable {
	private LiveRoomPlayBroadcastFragment fragment;
	private BroadcastMessage message;

	BroadcastMessageRunnable(LiveRoomPlayBroadcastFragment fragment,
			BroadcastMessage message) {
		this.fragment = fragment;
		this.message = message;
	}

	public final void run() {
		this.fragment.showMessage(this.message);
	}
}
