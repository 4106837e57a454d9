/*
 * Animation listener for the broadcast banner. When an animation ends, it hides the banner only if
 * both the speaker queue and the gift queue are empty. It then wakes the queue thread that waits
 * on displayLock.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class BroadcastAnimationListener implements Animation.AnimationListener {
	private LiveRoomPlayBroadcastFragment fragment;

	BroadcastAnimationListener(LiveRoomPlayBroadcastFragment fragment) {
		this.fragment = fragment;
	}

	public final void onAnimationEnd(Animation animation) {
		// Checking both queues keeps the banner visible when another message is already waiting,
		// so back-to-back messages do not flicker.
		if ((this.fragment.speakerQueue.size() == 0) && (this.fragment.giftQueue.size() == 0))
			this.fragment.broadcastLayout.setVisibility(View.GONE);
		CommonUtils.clearViewAnimation(this.fragment.broadcastAnimLayout);
		synchronized (this.fragment.displayLock) {
			// Releases BroadcastQueueThread from its timed wait so it can poll the next message
			// right away.
			this.fragment.displayLock.notifyAll();
			return;
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
