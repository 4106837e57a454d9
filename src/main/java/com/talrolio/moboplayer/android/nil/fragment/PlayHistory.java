/*
 * Lists the locally stored play history in a swipe list and lets the user open, delete or clear
 * entries. itemList is loaded from PlayHistoryUtil before the view is built and is read again
 * after each delete or clear. The adapter reads the itemList field on every call, so reloading it
 * and then notifying the adapter redraws the rows. Tapping a row, its picture or its name opens
 * the video detail page for that entry's videoId.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.user.PlayHistoryItem;
import com.talrolio.moboplayer.android.nil.utils.PlayHistoryUtil;
import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class PlayHistory extends BaseFragment {
	SwipeListView listView;
	/**
	 * Snapshot of the history as returned by PlayHistoryUtil; it is replaced, not edited, after
	 * each change.
	 */
	LinkedList<PlayHistoryItem> itemList;
	public PlayHistory(int screenWidth, MainInterface mi) {
		super(screenWidth, mi);
	}
	
	public PlayHistory(int screenWidth, MainInterface mi,
			FragmentInfo thisFragmentInfo) {
		super(screenWidth, mi, thisFragmentInfo);
	}

	/**
	 * Created with the fragment, before itemList exists; the adapter's null checks cover that gap.
	 */
	HistoryListViewAdapter adapter = new HistoryListViewAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loads the history before inflating, so the adapter already has rows when it is set.
		initData();
		View layout = inflater.inflate(R.layout.play_history_fragment, container,
				false);
		LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.play_history_contentlayout);
		// The list is built in code with the ids of the back and front views of each row, then
		// added to the content layout.
		listView = new SwipeListView(mi,
				R.id.play_history_listview_back, R.id.play_history_listview_front);
		contentLayout.addView(listView);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener());
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(getResources().getDrawable(R.drawable.divider1));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check keeps a click on a row past the end of the list from reaching
				// the list.
				if(itemList != null && position < itemList.size()) {
					String videoId = itemList.get(position).videoId;
					Bundle bd = new Bundle();
					bd.putString("videoId", videoId);
					Fragment fragment = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
					fragment.setArguments(bd);
					mi.push(fragment);
				}
			}
		});
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(), "播放历史");
		mi.changeMenuStyle(5);
		// Registers this page as "播放历史" with number 5 each time it comes back to the foreground.
		thisFragmentInfo = new FragmentInfo("播放历史", 5);
	}

	private void initData() {
		itemList = PlayHistoryUtil.getInstance(mi).getPlayHistoryItems();
		// An empty history only shows a toast; the page still opens with an empty list.
		if(itemList.size() == 0) 
			showToast("无播放记录");
	}

	/**
	 * Deletes by video id, then reads the whole list again rather than removing the row from
	 * itemList.
	 */
	private void deleteHistory(String id) {
		PlayHistoryUtil.getInstance(mi).deleteHistory(id);
		itemList = PlayHistoryUtil.getInstance(mi).getPlayHistoryItems();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears all stored history, then reloads the list the same way as a single delete.
	 */
	@Override
	public void onClearFavourite() {
		PlayHistoryUtil.getInstance(mi).clearHistory();
		itemList = PlayHistoryUtil.getInstance(mi).getPlayHistoryItems();
		adapter.notifyDataSetChanged();
	}

	class HistoryListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList == null ? 0 : itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList == null ? null : itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return itemList == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// When position is past the end of itemList, no row is built and null is returned.
			if (position < itemList.size()) {
				final PlayHistoryItem item = itemList.get(position);
				// Listeners and sizes are set only when a row is first inflated; recycled rows
				// keep them.
				if (convertView == null) {
					convertView = mi.getLayoutInflater().inflate(
							R.layout.play_history_listview, null);
					ViewHolder holder = new ViewHolder();
					holder.img = (ImageView) convertView
							.findViewById(R.id.play_history_listview_image);
					// Picture 23% of the width in a 2:3 shape. Example: width 720 gives 165 wide
					// and 165 * 3 / 2 = 247 high.
					holder.img
							.setLayoutParams(new LinearLayout.LayoutParams(
									screenWidth * 23 / 100,
									screenWidth * 23 / 100 * 3 / 2));
					// The listener reads the video id from the view's tag, which is set again on
					// every bind, so a recycled row opens its current entry.
					holder.img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String videoId = (String) v.getTag();
							Bundle bd = new Bundle();
							bd.putString("videoId", videoId);
							Fragment fragment = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
							fragment.setArguments(bd);
							mi.push(fragment);
						}
					});
					holder.nameText = (TextView) convertView
							.findViewById(R.id.play_history_listview_nametext);
					holder.nameText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String videoId = (String) v.getTag();
							Bundle bd = new Bundle();
							bd.putString("videoId", videoId);
							Fragment fragment = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
							fragment.setArguments(bd);
							mi.push(fragment);
						}
					});
					holder.dateText = (TextView) convertView
							.findViewById(R.id.play_history_listview_datetext);
					holder.titleBack = (TextView) convertView
							.findViewById(R.id.play_history_listview_titleback);
					holder.delButton = (Button) convertView
							.findViewById(R.id.play_history_listview_delete);
					// Example: width 720 gives 720 / 7 = 102 high and 102 * 100 / 72 = 141 wide.
					holder.delButton
							.setLayoutParams(new LinearLayout.LayoutParams(
									screenWidth / 7 * 100 / 72,
									screenWidth / 7));
					holder.delButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteHistory((String) v.getTag());
						}
					});
					convertView.setTag(holder);
				}

				// An OutOfMemoryError while loading the picture is only printed, and the row's
				// text is still bound.
				try {
					ImageLoader.getInstance().displayImage(
							item.videoImg,
							((ViewHolder) convertView.getTag()).img,
							options);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				((ViewHolder) convertView.getTag()).nameText
						.setTag(item.videoId);
				((ViewHolder) convertView.getTag()).nameText.setText(item.videoName);
				((ViewHolder) convertView.getTag()).dateText.setText(item.date
						.toLocaleString());
				((ViewHolder) convertView.getTag()).titleBack.setText(item.videoName);
				((ViewHolder) convertView.getTag()).img.setTag(item.videoId);
				((ViewHolder) convertView.getTag()).delButton.setTag(item.videoId);
				view = convertView;
			}
			return view;
		}

		class ViewHolder {
			ImageView img;
			TextView nameText;
			TextView dateText;
			TextView titleBack;
			Button delButton;
		}
	}

}
