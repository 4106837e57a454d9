/*
 * Button that paints its background drawable as a bitmap centred in the view, and fills the whole
 * canvas with the pressed colour while a touch is down. The bitmap is captured once from the
 * background at construction. The touch listener flips a flag and invalidates, so onDraw repaints
 * in the matching state.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talrolio.moboplayer.android.nil.R;

public class HoloButton extends Button {

	public HoloButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(mOnTouchListener);
		bgColor = context.getResources().getColor(R.color.button_pressed_color);
		initBg();
	}
	boolean isTouching = false;
	int bitmapWidth, bitmapHeight;
	int bgColor = 0;
	Drawable drawable = null;
	Bitmap bitmap = null;

	/**
	 * Caches the current background as a bitmap; onDraw uses only this cached copy, so it must be
	 * called again after the background changes.
	 */
	public void initBg() {
		drawable = this.getBackground();
		bitmap = drawable2Bitmap(drawable);
		bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
		bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
	}

	public Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			// The bitmap is sized to the drawable's intrinsic size, and Bitmap.createBitmap throws
			// for a non-positive size. Non-opaque drawables get an ARGB_8888 bitmap with alpha;
			// opaque ones get the smaller RGB_565 format.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTouching = false;

				break;
			default:
				break;
			}
			invalidate();
			// Returning false leaves the event to the button's own click handling.
			return false;
		}
	};

	@Override
	public void onDraw(Canvas canvas) {

		// Centres the bitmap: a 120 px wide view with an 80 px bitmap gives a left offset of 20,
		// and a bitmap wider than the view starts at 0. super.onDraw is not called, so only the
		// fill and the bitmap are painted here.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int paddingLeft = 0, paddingTop = 0;
		if (width > bitmapWidth) {
			paddingLeft = (width - bitmapWidth) / 2;
		}
		if (height > bitmapHeight) {
			paddingTop = (height - bitmapHeight) / 2;
		}

		if (isTouching) {
			canvas.drawColor(bgColor);
		}
		if (null != bitmap) {
			canvas.drawBitmap(bitmap, paddingLeft, paddingTop, null);
		}
	}
}
