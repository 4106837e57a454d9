/*
 * Shows one GridView page per local video folder inside a ViewPager and keeps each page's grid
 * cached in a map keyed by folder name. instantiateItem and the public accessors all go through
 * getViewOf, which reuses a cached grid or builds a new one with its own LocalVideoAdapter, the
 * shared click listeners and the current column layout. selectedIndex, set from outside, picks the
 * page that refresh, password and accessor calls act on. destroyItem removes a page's map entry
 * and releases its adapter. delayRefresh uses a one-shot Timer and a Handler to redraw the
 * selected page later on the Handler's thread.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.GridParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LocalVideoPagerAdapter extends PagerAdapter {

	/**
	 * Holds a copy of the list passed in, so later changes to the caller's list do not reach the
	 * pager until setData is called again.
	 */
	ArrayList<LocalFolderData> dataList = null;
	Context mContext = null;
	/**
	 * Stored for grids created later. createView hands it to each new LocalVideoAdapter.
	 */
	private boolean isPasswordRight = false;
	AdapterView.OnItemClickListener mOnItemClickListener = null;
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = null;
	int selectedIndex = 0;
	/**
	 * Keyed by folder name, so folders with the same name share one grid. Weak references let an
	 * unused grid be collected, and getExistedView then returns null, which makes getViewOf build
	 * a new grid.
	 */
	HashMap<String, WeakReference<GridView>> viewMap = new HashMap<String, WeakReference<GridView>>();
	GridView encryptGridView = null;

	final public static int msg_what_refresh_current_list = 111;

	public LocalVideoPagerAdapter(Context con, ArrayList<LocalFolderData> list) {
		mContext = con;
		if (this.dataList == null) {
			this.dataList = new ArrayList<LocalFolderData>();
		}
		if (list != null) {
			this.dataList.clear();
			this.dataList.addAll(list);
		}
	}

	public void setData(ArrayList<LocalFolderData> list) {
		if (list != null) {
			this.dataList.clear();
			this.dataList.addAll(list);
		}
		if (this.dataList == null) {
			this.dataList = new ArrayList<LocalFolderData>();
		}
		notifyDataSetChanged();
	}

	private void initViews() {
		for (int i = 0; i < dataList.size(); i++) {
			getViewOf(dataList.get(i));
		}
	}

	/**
	 * 设置item单击事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 设置长按事件
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/**
	 * 设置当前选中项
	 */
	public void setSelectedIndex(int index) {
		// Out-of-range indexes are ignored, so the previous selection stays in effect.
		if (index < 0 || index >= dataList.size()) {
			return;
		}
		selectedIndex = index;
	}

	/**
	 * 返回当前显示的view
	 */
	public GridView getCurrentView() {
		return selectedIndex < dataList.size() ? getViewOf(dataList.get(selectedIndex)) : null;
	}

	/**
	 * 返回当前显示的view的adapter
	 */
	public LocalVideoAdapter getLocalVideoAdapter() {
		// When the index is out of range this returns a new adapter over empty folder data instead
		// of null, so callers can call it without a null check.
		return selectedIndex < dataList.size() ? (LocalVideoAdapter) getViewOf(dataList.get(selectedIndex)).getAdapter() : new LocalVideoAdapter(mContext, new LocalFolderData(), 0, true);
	}

	/**
	 * 刷新全部的list
	 */
	public void refrushAllList() {
		GridView tempView = null;
		ListAdapter adapter = null;
		// Only grids that still exist are touched. Pages that were collected or never built get
		// fresh data when createView runs again.
		for (int i = 0; i < dataList.size(); i++) {
			tempView = getExistedView(dataList.get(i));
			if (tempView != null) {
				adapter = tempView.getAdapter();
				if (adapter != null && adapter instanceof LocalVideoAdapter) {
					((LocalVideoAdapter) adapter).reinitData();
					((LocalVideoAdapter) adapter).notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 仅仅刷新当前list,且仅刷新当前屏幕能够看见的list
	 */
	public void refrushCurrentList() {
		if (selectedIndex < dataList.size()) {
			getViewOf(dataList.get(selectedIndex)).invalidateViews();// 只刷新当前屏幕
		}
	}

	public void setPasswordState(boolean rightOrWrong) {
		// A false value is stored only for adapters created later. A true value also pushes the
		// flag and the selected folder's encrypted list into the current page's adapter.
		if (selectedIndex < dataList.size()) {
			isPasswordRight = rightOrWrong;
			if (isPasswordRight) {
				getLocalVideoAdapter().setIsPasswordRight(isPasswordRight);
				getLocalVideoAdapter().setData(dataList.get(selectedIndex).getEncryptList());
			}
		}
	}

	public void onConfigurationChanged() {
		// Re-applies the column count and spacing to every live grid, because
		// Global.getColumnsPerLine computes them from the current context.
		if (viewMap != null) {
			Iterator<String> iterator = viewMap.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				if (viewMap.get(key).get() != null) {
					setGridViewColumns(viewMap.get(key).get());
				}
			}
		}
	}

	public void stopPreview() {

	}

	public void delayRefresh(long delayTime) {
		// The timer runs its task on its own background thread. Posting to mHandler moves the
		// refresh onto the thread the Handler was created on. Cancelling the timer after the
		// single run ends that thread.
		final Timer timer = new Timer();
		final Message msg = new Message();
		msg.what = msg_what_refresh_current_list;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				msg.what = msg_what_refresh_current_list;
				mHandler.sendEmptyMessage(msg_what_refresh_current_list);
				timer.cancel();
			}
		}, delayTime);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_what_refresh_current_list: {
				Log.e("delayRefresh", selectedIndex + "");
				// Marks the adapter visible before notifying it, so the selected page redraws its
				// items after the delay.
				LocalVideoAdapter currentAdapter = getLocalVideoAdapter();
				if (currentAdapter != null) {
					currentAdapter.setIsVisible(true);
					currentAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		};
	};

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager destroy and re-instantiate every page on
		// notifyDataSetChanged, so each folder's grid is rebuilt or re-fetched from viewMap.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof GridView) {
			// Removing through the iterator drops every entry whose grid is this page without a
			// ConcurrentModificationException.
			Iterator<WeakReference<GridView>> iterator = viewMap.values().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().get() == object) {
					iterator.remove();
				}
			}
			releaseGridView((GridView) object);
		}
		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("instantiateItem", position + "");
		LocalFolderData tempData = dataList.get(position);
		GridView view = getViewOf(tempData);
		// A grid that is still a child of the container is not added again. New pages are inserted
		// at child index 0.
		if (!hasContained(view, container)) {
			container.addView(view, 0);
		}
		return view;
	}

	boolean hasContained(View view, ViewGroup viewGroup) {
		if (view == null || viewGroup == null) {
			// Reporting true for null arguments means instantiateItem does not try to add anything
			// in that case.
			return true;
		}
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View tempView = viewGroup.getChildAt(i);
			if (tempView == view) {
				return true;
			}
		}
		return false;
	}

	private GridView getViewOf(LocalFolderData data) {
		GridView temp = getExistedView(data);
		if (temp == null) {
			int flag = 0;
			// Encrypted folders are built with flag 2 and all others with flag 0. The flag goes
			// unchanged into LocalVideoAdapter.
			if (data.isEncryptFolder) {
				flag = 2;// 隐藏文件夹
			}
			temp = createView(data, flag);
		}
		return temp;
	}

	GridView getExistedView(LocalFolderData data) {
		GridView view = null;
		WeakReference<GridView> tempWR = null;
		if (viewMap.containsKey(data.name)) {
			tempWR = viewMap.get(data.name);
		}

		if (tempWR != null && tempWR.get() != null) {
			view = tempWR.get();
			// Cached grids of encrypted folders get their columns recomputed on every lookup.
			// Other cached grids keep the layout they already have.
			if (data.isEncryptFolder) {
				setGridViewColumns(view);
			}
		}
		return view;
	}

	private GridView createView(LocalFolderData data, int flag) {
		LocalFolderData currentData = null;
		if (selectedIndex < dataList.size()) {
			currentData = dataList.get(selectedIndex);
		}
		GridView gridView = new GridView(mContext);
		WeakReference<GridView> weakReference = new WeakReference<GridView>(gridView);
		LocalVideoAdapter adapter = new LocalVideoAdapter(mContext, data, flag, isPasswordRight);
		gridView.setAdapter(adapter);
		// Only the grid for the currently selected folder starts with its adapter visible. Other
		// pages become visible through the delayed refresh.
		if (currentData != null && currentData.equals(data)) {
			adapter.setIsVisible(true);
		}
		if (mOnItemClickListener != null) {
			gridView.setOnItemClickListener(mOnItemClickListener);
		}
		if (mOnItemLongClickListener != null) {
			gridView.setOnItemLongClickListener(mOnItemLongClickListener);
		}
		viewMap.put(data.name, weakReference);
		setGridViewColumns(gridView);
		return gridView;
	}

	public void setGridViewColumns(GridView gridView) {
		GridParams params = new GridParams();
		Global.getColumnsPerLine(mContext, params,false);
		gridView.setNumColumns(params.columns);
		gridView.setHorizontalSpacing(params.horizontalSpacing);
		// Vertical spacing reuses the horizontal spacing value, and the top and bottom padding are
		// fixed at 5 pixels.
		gridView.setVerticalSpacing(params.horizontalSpacing);
		gridView.setPadding(params.horizontalSpacing, 5, params.horizontalSpacing, 5);
	}

	public void releaseGridView(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		// Hides the adapter, calls its release and swaps in empty folder data before the grid is
		// dropped.
		if (adapter != null && adapter instanceof LocalVideoAdapter) {
			((LocalVideoAdapter) adapter).setIsVisible(false);
			((LocalVideoAdapter) adapter).release(0);
			((LocalVideoAdapter) adapter).setData(new LocalFolderData());
		}
		unbindDrawables(gridView);
	}

	public void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView subclasses, including the grids themselves, are not walked or emptied
			// because AdapterView does not support removeAllViews. For them only the background
			// callback is cleared.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				if (((ViewGroup) view).getChildCount() > 0) {

					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						View childView = ((ViewGroup) view).getChildAt(i);
						if (childView instanceof ViewGroup) {
							unbindDrawables(childView);
						}
					}
					try {
						((ViewGroup) view).removeAllViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
