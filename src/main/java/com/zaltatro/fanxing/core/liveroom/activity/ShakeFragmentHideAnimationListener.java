/*
 * Listener for the shake view's hide animation. The view is set GONE only when the animation ends,
 * so it stays visible while animating out.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShakeFragmentHideAnimationListener implements Animation.AnimationListener {
	private LiveRoomShakeFragment fragment;

	ShakeFragmentHideAnimationListener(LiveRoomShakeFragment fragment) {
		this.fragment = fragment;
	}

	public final void onAnimationEnd(Animation animation) {
		this.fragment.shakeView.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
