package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager protected against the IllegalArgumentException ("pointerIndex out of range") that
 * ViewPager throws on some multi-touch sequences, as when a pager sits inside another pager: such
 * an event is dropped instead of crashing the screen.
 */
public class ProtectedViewPager extends ViewPager {

	public ProtectedViewPager(Context context) {
		super(context);
	}

	public ProtectedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
