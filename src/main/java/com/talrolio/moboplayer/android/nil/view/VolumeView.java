/*
 * Declares an empty View subclass that has only the two-argument constructor layout inflation
 * uses.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VolumeView extends View {

	/**
	 * 如果要在布局中使用到这个自定义view的时候，必须添加此构造
	 * @param context
	 * @param attrs
	 */
	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
}
