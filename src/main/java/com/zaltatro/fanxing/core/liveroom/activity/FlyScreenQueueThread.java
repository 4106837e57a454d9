/*
 * Background consumer for fly-screen messages while fragment.running is true. It waits on
 * queueLock until messageQueue has an entry, polls one message and hands it to postMessage. It
 * then waits on displayLock, up to 60000 ms, for FlyScreenAnimationListener to report the
 * animation's end, so messages are shown one after another. On exit it clears
 * fragment.queueThread.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.log.AppLogger;

final class FlyScreenQueueThread extends Thread {
	private LiveRoomPlayFlyScreenFragment fragment;

	FlyScreenQueueThread(LiveRoomPlayFlyScreenFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		AppLogger.log("flyscreen thread start running...");
		while (this.fragment.running) {
			// wait until a message is queued
			if (this.fragment.messageQueue.size() <= 0) {
				try {
					synchronized (this.fragment.queueLock) {
						if (this.fragment.messageQueue.size() <= 0)
							this.fragment.queueLock.wait();
					}
				} catch (Exception e) {
				}
			}
			// poll can return null after a wake that brought no message; the loop then skips
			// posting and waiting and checks again.
			FlyScreenMessage message = this.fragment.messageQueue.poll();
			if (message != null)
				this.fragment.postMessage(message);
			// wait for the current animation to finish
			if (message != null)
			try {
				synchronized (this.fragment.displayLock) {
					this.fragment.displayLock.wait(60000L);
				}
			} catch (Exception e) {
			}
		}
		this.fragment.queueThread = null;
		AppLogger.log("flyscreen thread stop running");
	}
}
