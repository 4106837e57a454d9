/*
 * Forwards each scroll change of the ScrollView to one replaceable listener, passing only the
 * vertical offsets.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each vertical scroll to its listener as (new top, old top).
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollChangedListener mOnScrollChangedListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			// Horizontal offsets are dropped; t - oldt gives the direction, e.g. 120 - 100 = 20
			// means the top offset grew by 20 pixels.
			mOnScrollChangedListener.onScrollChanged(t, oldt);
		}
	}
}
