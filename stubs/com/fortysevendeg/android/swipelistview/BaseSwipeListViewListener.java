/*
 * Stand-in for the swipe list library's
 * com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener: the listener of a
 * SwipeListView, with empty callbacks to override.
 */
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener {

	/** A row was swiped open, to the right or to the left. */
	public void onOpened(int position, boolean toRight) {
	}

	/** An open row was closed again. */
	public void onClosed(int position, boolean fromRight) {
	}
}
