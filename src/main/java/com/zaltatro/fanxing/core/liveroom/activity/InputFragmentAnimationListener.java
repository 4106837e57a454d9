/*
 * Listener for the input fragment's animation: when it ends, CommonUtils clears the animation from
 * animView. Start and repeat events are ignored.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.animation.Animation;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class InputFragmentAnimationListener implements Animation.AnimationListener {
	private LiveRoomInputFragment fragment;

	InputFragmentAnimationListener(LiveRoomInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onAnimationEnd(Animation animation) {
		CommonUtils.clearViewAnimation(this.fragment.animView);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
