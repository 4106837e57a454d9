/*
 * Image view that uses the pressed colour as its background while a touch is down, and resets it
 * to transparent on release or cancel.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.R;

public class HoloImageView extends ImageView {

	public HoloImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(mOnTouchListener);
		bgColor = context.getResources().getColor(R.color.button_pressed_color);
	}
	boolean isTouching = false;
	int bitmapWidth, bitmapHeight;
	int bgColor = 0;
	Drawable drawable = null;
	Bitmap bitmap = null;

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isTouching =true;
				HoloImageView.this.setBackgroundColor(bgColor);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTouching =false;
				HoloImageView.this.setBackgroundColor(Color.TRANSPARENT);
				break;
			default:
				break;
			}
			// Returning false lets clicks and other touch handling still run.
			return false;
		}
	};
}
