/*
 * Stand-in for the swipe list library's com.fortysevendeg.android.swipelistview.SwipeListView: a
 * ListView whose rows swipe open. Each row holds a back view under a front view (the ids given to
 * the constructor); a sideways drag moves the row's front view, and a release past a third of the
 * width slides it out (the row is open and its back view shows), else back. A new touch on
 * another row closes the open one. Taps and item clicks work as in a ListView.
 */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private final int swipeFrontView;
	private final int touchSlop;
	private BaseSwipeListViewListener listener;
	private View front, opened;
	private int position, openedPosition;
	private float downX, downY, startX;
	private boolean swiping;

	/** swipeBackView is the id of the row's lower layer, uncovered when the front moves away. */
	public SwipeListView(Context context, int swipeBackView, int swipeFrontView) {
		super(context);
		this.swipeFrontView = swipeFrontView;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A row that scrolls out is reused for another item: it comes back closed.
		setRecyclerListener(new AbsListView.RecyclerListener() {
			public void onMovedToScrapHeap(View view) {
				View v = view.findViewById(SwipeListView.this.swipeFrontView);
				if (v != null) {
					v.animate().cancel();
					v.setTranslationX(0);
					if (v == opened) {
						opened = null;
					}
				}
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = swiping;
		if (track(ev)) {
			if (!wasSwiping) {
				// The list stops tracking the touch as a tap or scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a touch; true while it is a swipe of a row. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			position = pointToPosition((int) downX, (int) downY);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			front = row == null ? null : row.findViewById(swipeFrontView);
			if (opened != null && opened != front) {
				slide(opened, openedPosition, 0);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && front != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				startX = front.getTranslationX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (swiping) {
				front.setTranslationX(startX + dx);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				float x = front.getTranslationX();
				slide(front, position, Math.abs(x) > getWidth() / 3f ? Math.signum(x) * getWidth() : 0);
				return true;
			}
		}
		return false;
	}

	private void slide(View view, int pos, float target) {
		view.animate().translationX(target).setDuration(200);
		if (target != 0) {
			opened = view;
			openedPosition = pos;
			if (listener != null) {
				listener.onOpened(pos, target > 0);
			}
		} else if (view == opened) {
			opened = null;
			if (listener != null) {
				listener.onClosed(pos, view.getTranslationX() > 0);
			}
		}
	}
}
