package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.animation.Animation;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class InputFragmentAnimationListener implements Animation.AnimationListener {
	private LiveRoomInputFragment fragment;

	InputFragmentAnimationListener(LiveRoomInputFragment paramLiveRoomInputFragment) {
		this.fragment = paramLiveRoomInputFragment;
	}

	/**
	 * Clears the finished animation from animView once it ends.
	 */
	public final void onAnimationEnd(Animation paramAnimation) {
		CommonUtils.clearViewAnimation(this.fragment.animView);
	}

	public final void onAnimationRepeat(Animation paramAnimation) {
	}

	public final void onAnimationStart(Animation paramAnimation) {
	}
}
