/*
 * A plain View with only the layout-inflation constructor and no drawing or state of its own.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BrightnessView extends View {

	public BrightnessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
