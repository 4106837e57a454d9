/*
 * Builds a radio-button list from two parallel string-array resources. Titles are displayed, and
 * the value at the same index is attached to each row as its tag. setSelected moves the single
 * checked button and redraws.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;

public class SpinnerSingleChoiceAdapter extends BaseAdapter {
	String[] datas = null;
	String[] titles = null;
	LayoutInflater inflater = null;
	/**
	 * Preset from the constructor; only the row with this index is checked.
	 */
	int selectedIndex = 0;
	Context context;

	public SpinnerSingleChoiceAdapter(Context con, int valuesId, int namesId,
			int selectedIndex) {
		this.selectedIndex = selectedIndex;
		inflater = LayoutInflater.from(con);
		context = con;
		datas = context.getResources().getStringArray(valuesId);
		titles = context.getResources().getStringArray(namesId);
	}

	public void setSelected(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count follows titles, so datas must be at least as long to supply each row's
		// tag.
		return (titles == null) ? 0 : titles.length;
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
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		LinearLayout layout = null;
		layout = (LinearLayout) inflater.inflate(
				R.layout.adapter_spinner_single_choice, null);
		TextView tv = (TextView) layout.findViewById(R.id.sp_title);
		RadioButton checked = (RadioButton) layout
				.findViewById(R.id.sp_selected);
		tv.setText(titles[arg0]);
		if (arg0 == selectedIndex) {
			checked.setChecked(true);
		} else {
			checked.setChecked(false);
		}
		// The row's tag is the value string, not the title, for callers to read on click.
		layout.setTag(datas[arg0]);
		return layout;
	}

}
