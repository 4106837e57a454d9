/*
 * Text view whose background changes to the pressed colour on touch down.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;

public class HoloTextView extends TextView {

	public HoloTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(mOnTouchListener);
	}
	View.OnTouchListener  mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Every action other than DOWN, including MOVE, resets the background to transparent,
			// so the highlight disappears as soon as the finger moves. Returning false keeps
			// normal touch handling.
			if(action == MotionEvent.ACTION_DOWN){
				HoloTextView.this.setBackgroundColor(getResources().getColor(R.color.button_pressed_color));
			}else{
				HoloTextView.this.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			return false;
		}
	};
}
