/*
 * Fixed-size thumbnail cell that draws everything itself in onDraw. It draws the video thumbnail
 * centred in the cell, or a fallback bitmap when no thumbnail is set. It then adds optional
 * overlays: an edit-mode checkbox at top-left, an HD flag at bottom-left and a new flag at
 * top-right. setEdited and setShowNewAndHDTag load the overlay bitmaps lazily and compute the flag
 * positions, so they must run before the matching overlay is drawn. Only setImageBitmap
 * invalidates.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class LocalThumbImageView extends ImageView {

	public LocalThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The size comes from the Global thumbnail dimensions, never from layout specs. The
		// new-flag offset starts at the full width, which places the flag past the right edge
		// until setShowNewAndHDTag(true) computes it.
		viewWidth = newFlagPaddingLeft = Global.thumbnailWidth;
		viewHeight = Global.thumbnailHeight;
	}

	Context mContext = null;
	private Bitmap thumbnailBitmap;
	private int thumbnailBitmapLeftPadding, thumbnailBitmapTopPadding;

	private Bitmap checkBoxBitmap;

	private Bitmap checkBoxCheckedBitmap;

	/**
	 * Extra pixel offset added to both centred positions.
	 */
	public final int padding = 2;

	/**
	 * Both tags are enabled by default, but their bitmaps and positions exist only after
	 * setShowNewAndHDTag(true).
	 */
	private boolean showNewTag = true, showHDTag = true;
	private boolean isEditing = false, isChecked = false;
	private boolean isNew = false, isHD = false;
	private Bitmap HDFlagBitmap;
	private Bitmap newFlagBitmap;
	private Bitmap failedBitmap;
	private int failedBitmapLeftPadding, failedBitmapTopPadding;

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setIsHD(boolean isHD) {
		this.isHD = isHD;
	}

	public void setShowNewAndHDTag(boolean show) {
		this.showNewTag = show;
		this.showHDTag = show;
		if (show) {
			if (newFlagBitmap == null) {
				newFlagBitmap = Global.getBitmapByResource(mContext,
						R.drawable.local_list_new);
			}
			if (HDFlagBitmap == null) {
				HDFlagBitmap = Global.getBitmapByResource(mContext,
						R.drawable.local_list_hd);
			}
			// Right-aligns the new flag and bottom-aligns the HD flag within the cell.
			newFlagPaddingLeft = viewWidth - newFlagBitmap.getWidth();
			hdFlagPaddingTop = viewHeight - HDFlagBitmap.getHeight();
		}
	}

	/**
	 * Checkbox bitmaps are loaded only when entering edit mode, and they are kept afterwards.
	 */
	public void setEdited(boolean isEdit, boolean isChecked) {
		this.isChecked = isChecked;
		isEditing = isEdit;
		if (isEditing) {
			if (checkBoxBitmap == null) {
				checkBoxBitmap = Global.getBitmapByResource(mContext,
						R.drawable.setting_radio_unclick);
			}
			if (checkBoxCheckedBitmap == null) {
				checkBoxCheckedBitmap = Global.getBitmapByResource(mContext,
						R.drawable.setting_radio_clicked);
			}
		}
	}

	private int thumbnailBitmapWidth = 0, thumbnailBitmapHeight = 0,
			failedBitmapWidth, failedBitmapHeight;

	public void setBitmapOnFailed(Bitmap bitmap) {
		failedBitmap = bitmap;
		if (bitmap != null) {
			failedBitmapWidth = bitmap.getWidth();
			failedBitmapHeight = bitmap.getHeight();
			if (failedBitmapWidth > 0 && failedBitmapHeight > 0) {
				// Centres the bitmap and adds the padding: a 100 px cell and an 80 px bitmap give
				// 10 + 2 = 12. A bitmap larger than the cell gets a negative offset and is cut off
				// at the edges.
				failedBitmapLeftPadding = (Global.thumbnailWidth - failedBitmapWidth)
						/ 2 + padding;
				failedBitmapTopPadding = (Global.thumbnailHeight - failedBitmapHeight)
						/ 2 + padding;
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Overrides ImageView without calling super, so the image appears only through onDraw.
		// Passing null makes onDraw fall back to the failed bitmap.
		thumbnailBitmap = bm;
		if (bm != null) {
			thumbnailBitmapWidth = bm.getWidth();
			thumbnailBitmapHeight = bm.getHeight();
			if (thumbnailBitmapWidth > 0 && thumbnailBitmapHeight > 0) {
				thumbnailBitmapLeftPadding = (Global.thumbnailWidth - thumbnailBitmapWidth)
						/ 2 + padding;
				thumbnailBitmapTopPadding = (Global.thumbnailHeight - thumbnailBitmapHeight)
						/ 2 + padding;
			}
		}
		invalidate();
	}

	private int newFlagPaddingLeft = 0, hdFlagPaddingTop = 0, viewWidth,
			viewHeight;

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// Ignores the measure specs and always reports the thumbnail size.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// super.onDraw is not called. The real thumbnail takes priority over the fallback.
		if (thumbnailBitmap != null) {
			canvas.drawBitmap(thumbnailBitmap, thumbnailBitmapLeftPadding,
					thumbnailBitmapTopPadding, null);
		} else if (failedBitmap != null) {
			canvas.drawBitmap(failedBitmap, failedBitmapLeftPadding,
					failedBitmapTopPadding, null);
		}
		if (isEditing) {// draw checkbox
			if (isChecked) {
				canvas.drawBitmap(checkBoxCheckedBitmap, 0, 0, null);
			} else {
				canvas.drawBitmap(checkBoxBitmap, 0, 0, null);
			}
		}
		// The HD flag is skipped while its offset is still 0, that is, before
		// setShowNewAndHDTag(true) has run.
		if (showHDTag && isHD && hdFlagPaddingTop > 0) {
			canvas.drawBitmap(HDFlagBitmap, 0, hdFlagPaddingTop, null);
		}
		if (showNewTag && isNew && newFlagBitmap != null && newFlagPaddingLeft > 0) {
			canvas.drawBitmap(newFlagBitmap, newFlagPaddingLeft, 0, null);
		}
	}

}
