/*
 * Click listener for the title bar's right button, text and image; it calls onRightClick only
 * while the fragment's cropHost2 is null.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

final class RightClickListener implements View.OnClickListener {

	private BaseTitleFragment fragment = null;
	
	RightClickListener(final BaseTitleFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		if(fragment.cropHost2 == null){
			fragment.onRightClick();
		}
	}

}
