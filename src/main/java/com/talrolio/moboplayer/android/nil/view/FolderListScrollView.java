/*
 * Horizontal strip of folder items shown above the browser, one inflated item per LocalFolderData,
 * with the selected one highlighted and two FolderIndicatorViews that appear when the selection is
 * scrolled out of view. setSomeParam must be called before setData, because item styling reads
 * colours through the activity it supplies. Clicks and left/right keys do not move the selection
 * themselves; they report the target index to the OnItemSelectedListener, which is expected to
 * call setSelect. setSelect, setData and scrolling all feed setIndicatorVisible, which compares
 * the selected item's computed left edge with the last accepted scroll offset.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 浏览主界面上方的目录导航条
 */
public class FolderListScrollView extends HorizontalScrollView {
	/**
	 * Activity supplied by setSomeParam; it stays null until then, yet both item styling and the
	 * indicator check dereference it.
	 */
	private Activity mContext;
	/**
	 * Sole child of the scroll view; it holds the item views in data order, so a child's position
	 * equals its data index.
	 */
	LinearLayout childrenLayout = null;

	LayoutInflater inflater = null;
	/**
	 * Private copy of the caller's list, filled by setData; its indexes match the item tags and
	 * view ids.
	 */
	ArrayList<LocalFolderData> dataList = new ArrayList<LocalFolderData>();

	/**
	 * Index of the highlighted item; it starts at 0 and only setSelect changes it.
	 */
	int selectIndex = 0;// 选择项
	LinearLayout.LayoutParams layoutParams = null;
	/**
	 * When true, encrypted folders show the unlocked icon instead of the locked one.
	 */
	boolean isDncrypted = false;// 是否通过加密

	/**
	 * Tracks key-driven focus, not real view focus: any key sets it, DPAD_UP clears it, and
	 * isFocused returns it.
	 */
	boolean isFocused = false;

	private FolderIndicatorView leftView;
	private FolderIndicatorView rightView;

	private final int indicator_visible_left = 1, indicator_visible_right = 2,
			indicator_visible_none = 3;
	/**
	 * Style 3 means neither indicator shows. Because this starts at none, the indicators keep
	 * their layout visibility until a computed style differs.
	 */
	int indicator_visible_style = indicator_visible_none;

	/**
	 * 获取焦点
	 */
	@Override
	public boolean isFocused() {
		return isFocused;
	}

	public FolderListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutParams = new LinearLayout.LayoutParams(
				Global.folderIndicatorWidth, Global.folderIndicatorHeight);
		inflater = LayoutInflater.from(context);
		childrenLayout = new LinearLayout(context);
		addView(childrenLayout);

		setOnKeyListener(mOnKeyListener);
	}

	/**
	 * 按键监听
	 */
	View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		// Left and right keys act by simulating a click on the neighbouring child, so they pass
		// through the same tag check and listener as touch. The selection does not wrap at either
		// end. Returning false still lets the scroll view handle the key.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			isFocused = true;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (selectIndex > 0
						&& selectIndex - 1 < childrenLayout.getChildCount()) {
					mOnClickListener.onClick(childrenLayout
							.getChildAt(selectIndex - 1));
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (selectIndex < childrenLayout.getChildCount() - 1) {
					mOnClickListener.onClick(childrenLayout
							.getChildAt(selectIndex + 1));
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				isFocused = false;
				setFocusable(false);

				setNextFocusUpId(getNextFocusUpId());
			}

			return false;
		}

	};
	/**
	 * 点击响应
	 */

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// Reads the index from the Integer tag set in getView. Reselecting the current item is
		// ignored, and selectIndex is left for the listener's call to setSelect.
		@Override
		public void onClick(View view) {
			Object obj = view.getTag();
			if (obj != null && obj instanceof Integer) {
				int index = Global.parseInt(obj.toString());
				if (index == selectIndex) {
					return;
				}
				if (null != mOnItemSelectedListener) {
					mOnItemSelectedListener.onItemSelect(index);
				}
			}

		}
	};

	/**
	 * 获取子项view
	 * 
	 * @param index
	 * @return
	 */
	public View getView(int index) {
		LocalFolderData data = null;
		data = dataList.get(index);
		// Each item is inflated fresh with no parent. Its tag holds the index so a click can
		// report it, and setData also uses that index as the view id.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.adapter_folder_item, null);
		updateView(layout, index);
		layout.setOnClickListener(mOnClickListener);
		layout.setTag(index);

		return layout;
	}

	/**
	 * 刷新子项
	 */
	public void updateView(LinearLayout linearLayout, int index) {
		// A selected item gets green text, a visible arrow and the highlighted folder icon. For an
		// encrypted folder the icon is then replaced by the locked or unlocked image, so
		// encryption overrides selection for the icon.
		LocalFolderData data = dataList.get(index);
		if (null == data) {
			return;
		}
		ImageView imgView = (ImageView) linearLayout
				.findViewById(R.id.folder_image);
		ImageView arrowIndicator = (ImageView) linearLayout
				.findViewById(R.id.folder_indicator);
		TextView text = (TextView) linearLayout.findViewById(R.id.folder_text);
		text.setTextSize(14);
		// set select state
		if (selectIndex == index) {// 选中
			text.setTextColor(mContext.getResources().getColor(
					R.color.online_title_back_green));
			arrowIndicator.setVisibility(View.VISIBLE);
			imgView.setBackgroundResource(R.drawable.local_folder_2);
		} else {// 未选中
			text.setTextColor(mContext.getResources().getColor(R.color.black));
			arrowIndicator.setVisibility(View.INVISIBLE);
			imgView.setBackgroundResource(R.drawable.local_folder);
		}
		text.setText(data.name);

		// set folder image and encrypt state
		if (data.isEncryptFolder) {
			if (!isDncrypted) {// 未通过验证
				imgView.setBackgroundResource(R.drawable.local_folder_encrypt);
			} else {
				imgView.setBackgroundResource(R.drawable.local_folder_encrypted);
			}
		}

	}

	/**
	 * Set data
	 */
	public void setData(ArrayList<LocalFolderData> dataList) {
		if (null != dataList) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
			// The selected folder goes to the indicators only when the current selectIndex still
			// fits the new list; selectIndex itself is kept, not reset. A null list skips this
			// step, but the items are still rebuilt from the previous data.
			if (dataList.size() > selectIndex) {
				setSelectData(dataList.get(selectIndex));
			}
		}

		childrenLayout.removeAllViews();
		for (int i = 0; i < this.dataList.size(); i++) {
			View itemView = getView(i);
			itemView.setId(i);
			childrenLayout.addView(itemView, layoutParams);
		}
		// Links each item's left and right focus to its neighbours with wrap-around. With 3 items,
		// item 0 moves left to 2 and item 2 moves right to 0; a single item points to itself.
		for (int i = 0; i < childrenLayout.getChildCount(); i++) {
			View view = childrenLayout.getChildAt(i);
			View leftView = null;
			if (i != 0) {
				leftView = childrenLayout.getChildAt(i - 1);
			} else {
				leftView = childrenLayout.getChildAt(childrenLayout
						.getChildCount() - 1);
			}
			View rightView = null;
			if (i != this.dataList.size() - 1) {
				rightView = childrenLayout.getChildAt(i + 1);
			} else {
				rightView = childrenLayout.getChildAt(0);
			}
			view.setNextFocusLeftId(leftView.getId());
			view.setNextFocusRightId(rightView.getId());
		}

	}

	/**
	 * Set the select view
	 * 
	 * @param index
	 */
	public void setSelect(int index) {
		// Indexes at or beyond the list size, and the current index, are ignored. Otherwise the
		// old and new items are restyled and the indicators receive the new folder.
		if (index >= dataList.size()) {
			return;
		}
		int lastIndex = selectIndex;
		if (selectIndex == index) {
			return;
		}
		selectIndex = index;

		if (lastIndex >= 0 && lastIndex < childrenLayout.getChildCount()) {
			updateView((LinearLayout) childrenLayout.getChildAt(lastIndex),
					lastIndex);
		}
		// update view
		updateView((LinearLayout) childrenLayout.getChildAt(selectIndex),
				selectIndex);

		setSelectData(dataList.get(index));
	}

	public void setIsDecrypted(boolean isDecrypted) {
		this.isDncrypted = isDecrypted;
		// Only the last item is restyled after the decryption flag changes.
		updateView(
				(LinearLayout) childrenLayout.getChildAt(dataList.size() - 1),
				dataList.size() - 1);
	}

	/**
	 * Get the select index from 0 to count-1
	 */
	public int getSelectIndex() {
		return selectIndex;
	}

	/**
	 * Get the count of this view's children 获取view的子项个数
	 */
	public int getChildrenCount() {
		// Counts data entries, not child views; the two match after setData.
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * Listener for item selection
	 */
	public interface OnItemSelectedListener {
		/**
		 * item select event
		 * 
		 * @param index
		 */
		public void onItemSelect(int index);
	}

	OnItemSelectedListener mOnItemSelectedListener = null;

	public void setSomeParam(FolderIndicatorView leftView,
			FolderIndicatorView rightView, Activity mContext,
			OnItemSelectedListener listener) {
		this.mContext = mContext;
		this.leftView = leftView;
		this.rightView = rightView;

		// The indicators are display-only. The window width is read once here.
		leftView.setClickable(false);
		rightView.setClickable(false);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWitdh = dm.widthPixels;
		mOnItemSelectedListener = listener;
	}

	private int windowWitdh = 0;

	/**
	 * Pass the selected folder data to the indicators
	 * 
	 * @param tempData
	 */
	public void setSelectData(LocalFolderData tempData) {
		if (leftView != null) {
			leftView.setData(tempData);
		}
		if (rightView != null) {
			rightView.setData(tempData);
		}
		// Visibility uses left, the last scroll offset accepted by onScrollChanged, not the live
		// scroll position.
		setIndicatorVisible(left);
	}

	private void setIndicatorVisible(int x) {

		// Classifies the selected item against the visible range using the display width. Example
		// with a 100 px item width and a 480 px screen: index 6 starts at 600. At scroll 50, 550
		// exceeds 380, so the right indicator shows. At scroll 300 the value 300 is in range, so
		// neither shows. At scroll 700 the value -100 shows the left indicator.
		int screenWdith = mContext.getWindowManager().getDefaultDisplay()
				.getWidth();
		int location = getSelectItemLeft();
		int sub = location - x;
		int result = 0;
		if (sub < 0) {
			result = indicator_visible_left;
		} else if (sub > screenWdith - Global.folderIndicatorWidth) {
			result = indicator_visible_right;
		} else {
			result = indicator_visible_none;
		}
		// Indicator visibility is only touched when the style actually changes.
		if (result != indicator_visible_style) {
			setIndicatorViewVisible(result);
		}

	}

	public void setIndicatorVisible() {
		setIndicatorVisible(left);
	}

	/**
	 * Set visible of the indicator
	 * 
	 * @param style
	 */
	private void setIndicatorViewVisible(int style) {
		indicator_visible_style = style;
		switch (style) {
		case indicator_visible_left:
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.INVISIBLE);
			break;
		case indicator_visible_right:
			leftView.setVisibility(View.INVISIBLE);
			rightView.setVisibility(View.VISIBLE);
			break;
		case indicator_visible_none:
			leftView.setVisibility(View.INVISIBLE);
			rightView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	HashMap<Integer, Integer> leftMap = new HashMap<Integer, Integer>();

	/**
	 * get the LEFT of the selected item 获取选中项的位置
	 * 
	 * @return 位置
	 */
	private int getSelectItemLeft() {
		// The left edge is selectIndex times the fixed item width, cached per index in leftMap; a
		// cached value is not recomputed if that width changes later.
		int result = 0;
		if (leftMap.containsKey(selectIndex)) {
			result = leftMap.get(selectIndex);
		} else {
			result = selectIndex * Global.folderIndicatorWidth;
			leftMap.put(selectIndex, result);
		}
		return result;
	}

	int left = 0;

	/**
	 * Update the indicators while scrolling
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Throttles updates: an offset is taken only while left is still 0 or when the new offset
		// is a multiple of 3. Scrolling to 301 is skipped and 300 is processed, so left can lag
		// the real scroll position.
		if (left == 0 || l % 3 == 0) {
			left = l;

			setIndicatorVisible(l);
		}
	}
}
