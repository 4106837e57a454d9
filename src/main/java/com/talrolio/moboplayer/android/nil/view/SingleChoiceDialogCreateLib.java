/*
 * Shows a dropdown PopupWindow that lists strings, one of them marked as checked, and reports taps
 * and scrolling to an OnPopwindowSelectedListener. Both constructors fill arrays, from a
 * string-array resource or by copying a list, and then call init for the divider drawable and a
 * per-character width. showDialog wraps a ListView with a SingleChoiceAdapter in a white
 * LinearLayout, sizes the window from the longest string and the row count, and anchors it below
 * the given view. The popWindow field links showDialog, the item-click callback that hands the
 * window to the listener, and dismiss.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.SingleChoiceAdapter;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;

public class SingleChoiceDialogCreateLib {

	Activity mActivity = null;
	int arrayId = 0;
	Drawable drawable = null;
	String[] arrays = null;
	int textSizeInPx = 0;
	Resources res = null;
	PopupWindow popWindow = null;

	public SingleChoiceDialogCreateLib(Activity act, int arrayId) {
		mActivity = act;
		this.arrayId = arrayId;
		arrays = mActivity.getResources().getStringArray(arrayId);
		init(act);

	}

	public SingleChoiceDialogCreateLib(Activity act, ArrayList<String> dataList) {
		mActivity = act;

		if (dataList.size() > 0) {
			arrays = new String[dataList.size()];
			for (int i = 0; i < dataList.size(); i++) {
				arrays[i] = dataList.get(i);
			}
		} else {
			arrays = new String[0];
		}

		init(act);
	}

	private void init(Activity act) {
		drawable = act.getResources().getDrawable(
				R.drawable.download_sep_h);
		res = act.getResources();
		// The width Global.getStringWidth gives for one wide character at 15 serves as the
		// per-character width when showDialog sizes the window.
		textSizeInPx = Global.getStringWidth(act.getResources(), "人", 15);
	}

	public void showDialog(final View view, int selectPosition, 
			OnPopwindowSelectedListener popListener) {
		final View relatedView = view;
		// When the activity is finishing or there is no anchor, nothing is built and popWindow
		// keeps whatever it held before.
		if (!mActivity.isFinishing() && view != null) {
			LinearLayout layout = new LinearLayout(mActivity);
			layout.setBackgroundColor(mActivity.getResources().getColor(
					R.color.white));
			final ListView listView = new ListView(mActivity);
			listView.setCacheColorHint(0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setPadding(3, 5, 3, 5);

			layout.addView(listView, params);

			SingleChoiceAdapter adapter = new SingleChoiceAdapter(arrays,
					mActivity);
			listView.setAdapter(adapter);
			// The checked row is marked on the adapter now, so the first draw of the list already
			// shows it.
			adapter.setChecked(selectPosition);

			listView.setDivider(drawable);
			final OnPopwindowSelectedListener popListener2 = popListener;

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// popWindow is read when the tap happens, so the listener gets the window
					// created further down together with the anchor view, and can dismiss it
					// itself.
					popListener2.selectItem(position, popWindow, relatedView);

				}

			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Both scroll callbacks report only the anchor view to the listener, with no
					// scroll state or position.
					popListener2.onScrolling(relatedView);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					popListener2.onScrolling(relatedView);
				}

			});

			int width = 0;
			int height = 0;

			// An empty array skips sizing, so the window is created with zero width and height.
			if (arrays.length > 0) {
				int countSize = 0;
				for (int i = 0; i < arrays.length; i++) {
					if (arrays[i].length() > countSize) {
						countSize = arrays[i].length();
					}
				}

				// Width in pixels is the longest string length times the per-character width plus
				// 56; with 4 characters at 40 px that is 160 + 56 = 216.
				width = countSize * textSizeInPx + 50 + 12 - 6;
				// Height counts 50 dp per row plus 10 and has a floor of 200 dp: 3 rows give 160,
				// which is raised to 200, and 5 rows give 260.
				height = arrays.length * 50 + 10;
				if (height < 200) {
					height = 200;
				}
			}

			// Each call creates a new window and replaces the reference, so dismiss reaches only
			// the most recent one.
			popWindow = new PopupWindow(mActivity);

			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			popWindow.setWidth(width);
			// Only the height goes through dip2px; the width computed above is already in pixels.
			popWindow.setHeight(Global.dip2px(res, height));
			popWindow.setContentView(layout);
			popWindow.showAsDropDown(view, 0, 0);
		}
	}

	/**
	 * This can be called before any showDialog or after the window has closed, because both cases
	 * are checked.
	 */
	public void dismiss() {
		if (popWindow != null) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
		}
	}

	/**
	 * selectItem receives the tapped position, the open window and the anchor view; onScrolling
	 * receives the anchor view.
	 */
	public interface OnPopwindowSelectedListener {
		void selectItem(int position, PopupWindow pop, View view);

		void onScrolling(View view);
	}

}
