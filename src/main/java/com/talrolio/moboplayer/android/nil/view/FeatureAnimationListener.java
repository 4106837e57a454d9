package com.talrolio.moboplayer.android.nil.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows an item of the feature tour when its show animation starts and hides it when its hide
 * animation ends, so that it stays in the state the animation left it in.
 */
public class FeatureAnimationListener implements Animation.AnimationListener {
	private View mView;
	private boolean isShow;

	public FeatureAnimationListener(View view, boolean isShow) {
		mView = view;
		this.isShow = isShow;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (isShow) {
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!isShow) {
			mView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
