package com.talrolio.moboplayer.android.nil.view;

public interface OnScrollChangedListener {
	/**
	 * Called when the view is scrolling
	 * 
	 * @param l
	 *            Current horizontal scroll origin.
	 * @param t
	 *            Current vertical scroll origin.
	 */
	void onScrollChanged(int l, int t);
}
