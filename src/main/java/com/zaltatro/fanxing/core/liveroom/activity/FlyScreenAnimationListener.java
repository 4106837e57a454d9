/*
 * Animation listener for the fly-screen banner. At the end of each animation, it always hides the
 * root layout, empties the text and clears the view's animation. It then notifies displayLock so
 * FlyScreenQueueThread can show the next message.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class FlyScreenAnimationListener implements Animation.AnimationListener {
	private LiveRoomPlayFlyScreenFragment fragment;

	FlyScreenAnimationListener(LiveRoomPlayFlyScreenFragment fragment) {
		this.fragment = fragment;
	}

	public final void onAnimationEnd(Animation animation) {
		this.fragment.rootLayout.setVisibility(View.GONE);
		this.fragment.textView.setText("");
		CommonUtils.clearViewAnimation(this.fragment.flyScreenLayout);
		synchronized (this.fragment.displayLock) {
			this.fragment.displayLock.notifyAll();
			return;
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
