/*
 * Renders a list of text rows, each showing either a check box that is set only on the selected
 * index or an image from a parallel resource array, depending on style. On TV, a caller-supplied
 * key listener is attached to every row.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class SingleChoiceAdapter extends BaseAdapter {
	String[] data = null;
	LayoutInflater inflater = null;
	/**
	 * -1 matches no row, so nothing is checked until setChecked runs.
	 */
	int selectIndex = -1;// 被选者的index
	int style = 1;// 单选
	int[] imageArray = null;
	View.OnKeyListener mOnKeyListener = null;

	public SingleChoiceAdapter(String[] data, Activity mActivity) {
		super();
		this.data = data;
		inflater = LayoutInflater.from(mActivity);
	}

	/**
	 * Does not redraw; the list must be refreshed before the new check shows.
	 */
	public void setChecked(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setImageArray(int[] images) {
		this.imageArray = images;
	}

	public void setOnKeyListener(View.OnKeyListener listener) {
		this.mOnKeyListener = listener;
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int index, View arg1, ViewGroup arg2) {
		LinearLayout layout = null;
		layout = (LinearLayout) inflater.inflate(R.layout.player_scale_adapter,
				null);
		layout.setFocusable(false);
		if (Global.isTv && mOnKeyListener != null) {
			layout.setOnKeyListener(mOnKeyListener);
		}
		TextView tv = (TextView) layout.findViewById(R.id.scale_title);
		CheckBox checkBox = (CheckBox) layout.findViewById(R.id.scale_select);
		ImageView imageView = (ImageView) layout.findViewById(R.id.scale_image);
		tv.setText(data[index]);
		// Style 1 shows the check box; any other value shows the image for this index, left empty
		// when imageArray is null or shorter.
		if (style == 1) {
			imageView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
			if (selectIndex == index) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			imageView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			if (imageArray != null && (index < imageArray.length)) {
				imageView.setImageResource(imageArray[index]);
			}
		}
		return layout;
	}
}
