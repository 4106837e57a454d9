/*
 * Click listener for the title bar's left image and back button; it calls onBackClick only while
 * the fragment's cropHost2 is null.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

final class LeftClickListener implements View.OnClickListener {
	
	private BaseTitleFragment fragment = null;
	
	LeftClickListener(final BaseTitleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if(fragment.cropHost2 == null){
			fragment.onBackClick();
		}
	}

}
