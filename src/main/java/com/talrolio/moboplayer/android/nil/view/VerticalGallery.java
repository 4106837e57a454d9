package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Vertical strip of the player's playlist. The rows scroll in a list inside it; a tap on a row, or
 * performItemClick, reaches the gallery's OnItemClickListener. The selected row is marked (its
 * activated state) and kept in view. The arrow and enter keys are left to the activity, which moves
 * the selection itself with setSelection and clicks with performItemClick.
 */
public class VerticalGallery extends VerticalGalleryAdapterView<ListAdapter> {

	public interface OnScrollListener {
		/** called while the user scrolls or flings the strip */
		void onScroll();
	}

	private ListView mListView;
	private ListAdapter mAdapter = null;
	private int mSelectedPosition = INVALID_POSITION;
	private OnScrollListener mOnScrollListener = null;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public VerticalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return isActivityKey(keyCode) ? false : super.onKeyDown(keyCode, event);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return isActivityKey(keyCode) ? false : super.onKeyUp(keyCode, event);
			}
		};
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedPosition = position;
				performItemClick(view, position, id);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				notifyScroll();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				notifyScroll();
			}
		});
		addViewInLayout(mListView, -1, generateDefaultLayoutParams());
	}

	private static boolean isActivityKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
	}

	private void notifyScroll() {
		if (mOnScrollListener != null && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mOnScrollListener.onScroll();
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mSelectedPosition = INVALID_POSITION;
		mListView.setAdapter(adapter);
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public View getSelectedView() {
		if (mSelectedPosition == INVALID_POSITION) {
			return null;
		}
		return mListView.getChildAt(mSelectedPosition - mListView.getFirstVisiblePosition());
	}

	/**
	 * Selects the row at position, marks it and scrolls it into view; ignored outside the list.
	 */
	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		mSelectedPosition = position;
		mListView.setItemChecked(position, true);
		mListView.setSelection(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mListView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mListView.layout(0, 0, right - left, bottom - top);
	}
}
