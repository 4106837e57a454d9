/*
 * Background consumer that feeds broadcast messages to the fragment one at a time while
 * fragment.running is true. It sleeps on queueLock while both queues are empty. It takes a speaker
 * message first and a gift message only when no speaker message is waiting. After posting, it
 * waits on displayLock for BroadcastAnimationListener to signal the animation's end, and on exit
 * it clears fragment.queueThread.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.log.AppLogger;

final class BroadcastQueueThread extends Thread {
	private LiveRoomPlayBroadcastFragment fragment;

	BroadcastQueueThread(LiveRoomPlayBroadcastFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		AppLogger.log("broadcast thread start running...");
		while (this.fragment.running) {
			// wait until a message is queued
			if ((this.fragment.speakerQueue.size() <= 0) && (this.fragment.giftQueue.size() <= 0)) {
				try {
					synchronized (this.fragment.queueLock) {
						if ((this.fragment.speakerQueue.size() <= 0) && (this.fragment.giftQueue.size() <= 0))
							this.fragment.queueLock.wait();
					}
				} catch (Exception e) {
				}
			}
			BroadcastMessage message;
			if (this.fragment.speakerQueue.size() > 0)
				message = this.fragment.speakerQueue.poll();
			else
				message = null;
			if ((message == null) && (this.fragment.giftQueue.size() > 0))
				message = this.fragment.giftQueue.poll();
			if (message != null)
				this.fragment.postMessage(message);
			// wait for the current animation to finish
			if (message != null)
			try {
				synchronized (this.fragment.displayLock) {
					// With the 60000 ms cap, the thread resumes after one minute if no
					// end-of-animation notification arrives.
					this.fragment.displayLock.wait(60000L);
				}
			} catch (Exception e) {
			}
		}
		this.fragment.queueThread = null;
		AppLogger.log("broadcast thread stop running...");
	}
}
