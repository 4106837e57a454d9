package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * AdapterView base of VerticalGallery: item clicks go to its own OnItemClickListener, which is
 * given the gallery as parent.
 */
public abstract class VerticalGalleryAdapterView<T extends Adapter> extends AdapterView<T> {

	public interface OnItemClickListener {
		void onItemClick(VerticalGalleryAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener = null;

	public VerticalGalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener; false when there is none. view may be null.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
