/*
 * Renders a list of text rows where each row shows either a check box mirroring a per-row boolean
 * or an image from a parallel resource array, chosen by style. Callers set the flags with
 * setCheckedState and flip one with exchangeStateOf, which redraws the rows. The check box takes
 * no clicks or focus, so all toggling goes through the adapter.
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

import java.util.ArrayList;

public class MultipleChoiceAdapter extends BaseAdapter {
	/**
	 * Row labels; their length sets the row count and the size stateList must have.
	 */
	String[] data = null;
	LayoutInflater inflater = null;
	ArrayList<Boolean> stateList = null;
	int style = 3;// 多选项
	int[] imageArray = null;
	View.OnKeyListener mOnKeyListener = null;

	public MultipleChoiceAdapter(String[] data, Activity mActivity) {
		super();
		this.data = data;
		inflater = LayoutInflater.from(mActivity);
	}

	/**
	 * Keeps the caller's list by reference, so later toggles write into it. A null list, or one
	 * whose size differs from data, is reset to all false: 5 labels with a 3-entry list gives five
	 * false entries. Must run before rows render in style 3, because getView reads stateList.
	 */
	public void setCheckedState(ArrayList<Boolean> stateList) {
		this.stateList = stateList;
		if (this.stateList == null) {
			this.stateList = new ArrayList<Boolean>();
		}
		if (this.stateList.size() != this.data.length) {
			this.stateList.clear();
			for (int i = 0; i < this.data.length; i++) {
				this.stateList.add(false);
			}
		}
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setImageArray(int[] images) {
		this.imageArray = images;
	}

	/**
	 * A position past the end of stateList is ignored; otherwise the flag flips and the rows
	 * redraw.
	 */
	public void exchangeStateOf(int position) {
		if (position < this.stateList.size()) {
			this.stateList.set(position, !(this.stateList.get(position)));
			notifyDataSetChanged();
		}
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
		// On TV, key events on a row go to the caller's listener.
		if (Global.isTv && mOnKeyListener != null) {
			layout.setOnKeyListener(mOnKeyListener);
		}
		TextView tv = (TextView) layout.findViewById(R.id.scale_title);
		CheckBox checkBox = (CheckBox) layout.findViewById(R.id.scale_select);
		ImageView imageView = (ImageView) layout.findViewById(R.id.scale_image);
		tv.setText(data[index]);
		// Style 3 shows the check box; any other value shows the image for this index instead,
		// left empty when imageArray is null or shorter.
		if (style == 3) {
			imageView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
			if (stateList.get(index)) {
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
