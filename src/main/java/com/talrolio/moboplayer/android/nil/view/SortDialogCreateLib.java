/*
 * Shows a Dialog listing strings, with a checked or unchecked image marking one index, and reports
 * the chosen index to an OnSortItemChangedListener. showDialog stores the index and the listener,
 * inflates the layout, fills the list through the inner SortAdapter, sets the dialog width from
 * Global.dialogWidth and shows it. A tap on a row reports that position and dismisses the dialog.
 * Cancelling by back or by a touch outside reports the index given to showDialog, so the caller
 * hears back however the dialog closes. dismissDialog needs showDialog to have run first, because
 * dialog starts as null.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class SortDialogCreateLib {

	Context mContext = null;
	String[] dataArray = null;
	/**
	 * Stored only for the caller through setTag and getTag; nothing else here reads it.
	 */
	String tag = "";
	String title = null;
	ListView listView = null;
	SortAdapter mSortAdapter = null;
	Dialog dialog = null;
	OnSortItemChangedListener mOnSortItemChangedListener = null;
	boolean hasCheckBoxInited = false;
	/**
	 * The index passed to the latest showDialog; the cancel listener reports it back unchanged.
	 */
	int selectIndex = 0;

	public SortDialogCreateLib(Activity act, String[] arrays) {
		mContext = act;
		dataArray = arrays;
	}

	public SortDialogCreateLib(Context con, int arrayId) {
		mContext = con;
		dataArray = con.getResources().getStringArray(arrayId);
		if (dataArray == null) {
			dataArray = new String[0];
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void showDialog(OnSortItemChangedListener listener, int index) {
		selectIndex = index;
		mOnSortItemChangedListener = listener;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_sort, null);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		// Without setTitle, the title text defined in the layout is kept.
		if (title != null) {
			dialog_title.setText(title);
		}
		listView = (ListView) layout.findViewById(R.id.sort_item_list);
		mSortAdapter = new SortAdapter();
		mSortAdapter.setSelected(index);
		listView.setAdapter(mSortAdapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		dialog = new Dialog(mContext,R.style.NoShadowDialogTheme);
		// A touch outside cancels the dialog, which runs mOnCancelListener rather than the
		// item-click path.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(mOnCancelListener);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// WindowManager.LayoutParams.width is in pixels, so Global.dialogWidth is applied as a
		// pixel width.
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		dialog.show();
	}
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Only cancel() reaches this listener; the dismiss() in dismissDialog does not, so a
			// row tap is reported once.
			mOnSortItemChangedListener.onChanged(selectIndex);
		}
	};
	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	class SortAdapter extends BaseAdapter {

		int index = 0;
		float textsize;
		int leftP,topP;
		public SortAdapter() {
			// Text size in sp goes by screen width: below 720 gives 17, 720 to 1080 gives 21 and
			// above 1080 gives 25, so a 1080-wide screen uses 21.
			if (Global.screenWidth < 720) {
				textsize = 17;
			} else if (Global.screenWidth <= 1080) {
				textsize = 21;
			} else if (Global.screenWidth > 1080){
				textsize = 25;
			}
			// The padding dimensions are resolved to pixels and truncated to int, then applied to
			// every row.
			leftP = (int)mContext.getResources().getDimension(R.dimen.soft_list_padding_left);
			topP = (int)mContext.getResources().getDimension(R.dimen.soft_list_padding_top);
			
		}

		public void setSelected(int index) {
			this.index = index;
		}

		@Override
		public int getCount() {
			return dataArray.length;
		}

		/**
		 * Items have no object or id; the click listener works from the position alone.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a fresh row and ignores convertView, so no row views are reused.
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(leftP, topP, leftP, topP);

			ImageView cb = new ImageView(mContext);

			TextView tv = new TextView(mContext);
			tv.setText(dataArray[position]);
			tv.setTextSize(textsize);
			cb.setTag(position);
			cb.setFocusable(false);

			// Only the row equal to the index given to setSelected shows the checked image.
			if (position == index) {
				cb.setBackgroundResource(R.drawable.player_setting_checked);
			} else {
				cb.setBackgroundResource(R.drawable.player_setting_unchecked);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			layout.addView(tv, params);
			layout.addView(cb);
			return layout;
		}

	}

	public interface OnSortItemChangedListener {
		void onChanged(int position);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (mOnSortItemChangedListener != null) {
				mOnSortItemChangedListener.onChanged(position);
			}

			dismissDialog();

		}
	};

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// the first callback only comes from initialising the box
			if (!hasCheckBoxInited) {
				// The flag is never reset, so only the first callback in the life of this object
				// is skipped, not the first one per dialog.
				hasCheckBoxInited = true;
				return;
			}

			if (isChecked) {
				Object obj = buttonView.getTag();
				if (obj != null) {

					if (mOnSortItemChangedListener != null) {
						// The button's tag is expected to hold a row position; it is turned back
						// into an int through Global.parseInt.
						mOnSortItemChangedListener.onChanged(Global
								.parseInt(obj.toString()));
					}

					dismissDialog();

				}

			}
		}

	};

}
