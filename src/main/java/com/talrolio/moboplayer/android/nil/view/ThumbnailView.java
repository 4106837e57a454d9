/*
 * ImageView that draws its own content: a green fill when selected or black otherwise, the bitmap
 * at (2, 2), and the title one character at a time along the bottom. setContent must run before
 * the first draw, because onDraw uses the bitmap and the paint it creates.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {
	
	Context mContext = null;
	int width;
	int height;
	float textSize = 12;
	boolean isSelected = false;
	int lines = 0;
	Bitmap bitmap = null;
	Paint mPaint = null;
	String title = null;
	char[] titleArray = null;
	float scaledDensity = 0;
	
	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// 12 sp converted to pixels: a scaledDensity of 3.0 gives 36.
		textSize = textSize*scaledDensity;
		
	}
	
	public void setIsSelected(boolean isSelected){
		// Only a stored flag; the new colour shows at the next redraw.
		this.isSelected = isSelected;
	}
	
	public void setContent(Bitmap bitmap, String text){
		mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.WHITE);
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		title = text;
		titleArray = title.toCharArray();
		invalidate();
	}
	
	
	public int getStringWidth(String text){
		
		// Measured width plus a 10 px margin; the paint exists only after setContent.
		return (int)mPaint.measureText(text)+10;
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		
		if(isSelected){
			canvas.drawColor(Color.GREEN);
		}else{
			canvas.drawColor(Color.BLACK);
		}
		
		canvas.drawBitmap(bitmap, 2, 2, mPaint);
		
		
		if(titleArray != null){
			
			
			// Each character advances by a fixed textSize instead of its measured width. Once no
			// more than three text sizes remain before the bitmap width, a dot is drawn instead.
			// With a width of 200 and a size of 36, characters go at 2, 38 and 74, and dots from
			// 110 on.
			float textWidth = 2;
			for (int i = 0; i < titleArray.length; i++) {
				
				if(width-textWidth > textSize*3){
					// The baseline sits textSize + 2 px above the bottom of the bitmap.
					canvas.drawText(titleArray, i, 1, textWidth, height-textSize-2, mPaint);
				}else{
					canvas.drawText(".", textWidth, height-textSize-2, mPaint);
				}
				
				
				textWidth += textSize;
			}
			
		}
	}
}
