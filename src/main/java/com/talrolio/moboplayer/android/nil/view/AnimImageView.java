/*
 * An ImageView that plays a show animation once its scroll-adjusted top rises above a threshold,
 * and a hide animation when the top drops back below it. hasAnimateStarting makes each animation
 * play only once per crossing. One of the initStartAnimateHeight overloads must run before the
 * scroll callbacks, because it loads both animations and records the threshold and viewTop.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.R;

public class AnimImageView extends ImageView {
	public int mStartAnimateTop;
	public int viewTop;
	public Animation showAnimation;
	public Animation hideAnimation;
	public boolean hasAnimateStarting;

	public void onScrolldown(int scrollY) {
		// For example, with viewTop 500 and threshold 300, scrollY 250 gives 250, which is below
		// 300, so the show animation plays.
		if (viewTop - scrollY < mStartAnimateTop) {
			if (!hasAnimateStarting) {
				showAnimation.setAnimationListener(new FeatureAnimationListener(
						this, true));
				this.startAnimation(showAnimation);
				hasAnimateStarting = true;
			}
		}
	}

	public void onScrollUp(int scrollY) {
		// With viewTop 500 and threshold 300, scrollY 150 gives 350, which is above 300, so the
		// hide animation plays if the show animation played before. A value exactly at 300
		// triggers neither.
		if (viewTop - scrollY > mStartAnimateTop) {
			if (hasAnimateStarting) {
				hideAnimation
						.setAnimationListener(new FeatureAnimationListener(this,
								false));
				this.startAnimation(hideAnimation);
				hasAnimateStarting = false;
			}
		}
	}

	public void initStartAnimateHeight(int startAnimateTop) {
		mStartAnimateTop = startAnimateTop;
		hideAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.feature_anim2scale_out);
		showAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.feature_anim2scale_in);
		viewTop = this.getTop();
	}

	public void initStartAnimateHeight(int startAnimateTop, int scrollY) {
		mStartAnimateTop = startAnimateTop;
		hideAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.feature_anim2scale_out);
		showAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.feature_anim2scale_in);
		// Adding the current scrollY keeps viewTop in unscrolled content coordinates when this
		// runs while the content is already scrolled.
		viewTop = this.getTop() + scrollY;
	}

	/**
	 * Replaces only the animations, with the first id used to show and the second to hide. The
	 * threshold and viewTop stay as they were.
	 */
	public void setAnimation(int transAnim, int titleAnim) {
		showAnimation = AnimationUtils.loadAnimation(getContext(), transAnim);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), titleAnim);
	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimImageView(Context context) {
		super(context);
	}

}
