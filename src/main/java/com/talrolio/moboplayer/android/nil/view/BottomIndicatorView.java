/*
 * An ImageView that holds a list of LocalFolderData with one Global.folderIndicatorWidth slot per
 * entry, plus indicator bitmaps, a selected index, an indicator position and a visibility flag.
 * The setters only store values and do not request a redraw. setData must run before the first
 * draw, because drawBg reads the size of dataList, and it also drives the measured size through
 * onMeasure.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;

public class BottomIndicatorView extends ImageView {
	private final int show_type_none_indicator = 0;
	private final int show_type_left_indicator = 1;
	private final int show_type_right_indicator = 2;
	private final int topPadding = 3;
	private final int bottomPadding = 3;

	private Context mContext = null;
	private ArrayList<LocalFolderData> dataList = null;
	private int selectIndex = 0;
	private Bitmap indicatorBitmap = null;
	private Bitmap selectedIndicatorBitmap = null;
	private int indicatorImageWidth = 0;
	private int indicatorImageHeight = 0;
	/**
	 * Starts at 0, the same value as show_type_none_indicator.
	 */
	private int show_type = 0;
	private int indicatorX;
	private boolean indicatorVisibility = false;
	private Paint mPaint = null;

	private float textSize = 0;

	public BottomIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		textSize = context.getResources().getDimension(R.dimen.text_size_5);
		mPaint.setTextSize(textSize);
	}

	/**
	 * A null list becomes an empty one, which gives a width of 0. The pixel values are passed
	 * straight to measure as specs, and onMeasure reads back their size bits. For example, 4
	 * folders give 4 × folderIndicatorWidth.
	 */
	public void setData(ArrayList<LocalFolderData> list) {
		dataList = list;
		if (dataList == null) {
			dataList = new ArrayList<LocalFolderData>();
		}
		int width = Global.folderIndicatorWidth * dataList.size();
		this.measure(width, Global.folderIndicatorHeight);
	}

	/**
	 * The width and height are updated only when decoding returns a bitmap. Otherwise they keep
	 * their earlier values.
	 */
	public void setIndicatorImageResource(int resId) {
		indicatorBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
		if (indicatorBitmap != null) {
			indicatorImageWidth = indicatorBitmap.getWidth();
			indicatorImageHeight = indicatorBitmap.getHeight();
		}
	}

	public void setSelectedIndicatorImageResource(int resId) {
		selectedIndicatorBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), resId);
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	public void setIndicatorX(int x) {
		indicatorX = x;
	}

	public void locateIndicator(int type) {
		show_type = type;
	}

	public void setIndicatorVisible(boolean visible) {
		indicatorVisibility = visible;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored, and the view takes whatever size each spec carries.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBg(canvas);
	}

	private void drawBg(Canvas c) {
		// Calls drawItem once for each folder, in list order.
		for (int i = 0; i < dataList.size(); i++) {
			drawItem(i);
		}
	}

	private void drawItem(int index) {
		LocalFolderData temp = dataList.get(index);
	}

}
