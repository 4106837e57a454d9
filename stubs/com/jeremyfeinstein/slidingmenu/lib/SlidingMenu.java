/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a menu
 * view behind the content view; the content slides right to show the menu, by a drag that starts
 * at the left edge (or anywhere while the menu shows) or by showMenu/showContent/toggle.
 * Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A drag opens the menu only when it starts within a margin of the left edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind, above;
	private final GradientDrawable shadow = new GradientDrawable(
			GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x66000000, 0 });
	private final int touchSlop, margin;
	private int shadowWidth, behindOffset, touchModeAbove = TOUCHMODE_MARGIN;
	private float fadeDegree, open, startOpen, downX, downY;
	private boolean showing, tracking, dragging;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		apply();
	}

	public void setContent(int layoutResId) {
		above.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, above);
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind);
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/** The part of the content that stays in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		apply();
	}

	/** How far the menu is faded while it is closed (0 none, 1 fully). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		apply();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		slideTo(1);
	}

	public void showContent() {
		slideTo(0);
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slideTo(float target) {
		showing = target == 1;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(open, target).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOpen((Float) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	private int range() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setOpen(float fraction) {
		open = Math.max(0, Math.min(1, fraction));
		apply();
	}

	private void apply() {
		above.setTranslationX(open * range());
		behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
		behind.setAlpha(1 - fadeDegree * (1 - open));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open > 0 && shadowWidth > 0) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || tracking;
	}

	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Any mode other than TOUCHMODE_MARGIN lets a drag start anywhere. So the library's
			// TOUCHMODE_NONE acts like fullscreen in this stub, whereas in the library it turns
			// dragging off.
			tracking = showing || touchModeAbove != TOUCHMODE_MARGIN || downX < margin;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && tracking && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				if (animator != null) {
					animator.cancel();
				}
				startOpen = open;
				downX = ev.getX();
				dx = 0;
			}
			if (dragging && range() > 0) {
				setOpen(startOpen + dx / range());
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (dragging) {
				dragging = false;
				slideTo(open > 0.5f ? 1 : 0);
				return true;
			}
		}
		return false;
	}
}
