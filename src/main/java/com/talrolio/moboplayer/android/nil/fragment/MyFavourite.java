/*
 * Shows the user's favourite videos in a swipeable list and lets the user open, delete or clear
 * them through the favourite server calls. onCreateView builds the SwipeListView and wires row
 * clicks to push a VideoDetailFragment carrying the video id. It then starts initList, whose
 * success callback stores the server list in itemList and only then attaches the adapter. Deletes
 * and clears share the isOnOperate flag, which is set before each request and cleared in its
 * success callback. After a successful delete or clear, itemList is edited in place and
 * notifyDataSetChanged redraws the rows from that same list.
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
import com.talrolio.moboplayer.android.nil.data.favourite.ClearHistoryResult;
import com.talrolio.moboplayer.android.nil.data.favourite.DeleteFavouriteResult;
import com.talrolio.moboplayer.android.nil.data.favourite.GetFavouriteResult;
import com.talrolio.moboplayer.android.nil.data.favourite.MyFavouriteItem;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.FavouriteInterfaces;
import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyFavourite extends BaseFragment {

	/**
	 * Null until the first favourites response succeeds, so the adapter and the click handler
	 * check for null before reading it.
	 */
	ArrayList<MyFavouriteItem> itemList;// 收藏列表
	SwipeListView listView;// 收藏listview
	/**
	 * Created with the fragment but attached to listView only once data has arrived.
	 */
	MyFavouriteListViewAdapter adapter = new MyFavouriteListViewAdapter();// 收藏列表adapter
	/**
	 * While true, the row delete buttons and onClearFavourite ignore taps, so only one delete or
	 * clear request runs at a time.
	 */
	boolean isOnOperate = false;// 是否正在进行删除等操作

	public MyFavourite(int screenWidth, MainInterface mi) {
		super(screenWidth, mi);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.my_favourite_fragment, container, false);

		LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.my_favourite_contentlayout);

		// Built in code and added to contentLayout; the two ids pick the back (delete) layer and
		// the front layer inside each swipe row.
		listView = new SwipeListView(mi, R.id.my_favourite_listview_back, R.id.my_favourite_listview_front);

		contentLayout.addView(listView);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener());

		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		listView.setDivider(getResources().getDrawable(R.drawable.divider1));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks before the list has loaded or past its end, e.g. position 5 when
				// there are 5 items.
				if (itemList != null && position < itemList.size()) {
					String videoId = itemList.get(position).id;
					Bundle bd = new Bundle();
					bd.putString("videoId", videoId);
					// thisFragmentInfo holds the title and menu style saved in onResume.
					Fragment fragment = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
					fragment.setArguments(bd);
					mi.push(fragment);
				}
			}
		});

		// The request is asynchronous, so the list stays empty until its callback attaches the
		// adapter.
		initList();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(), "我的收藏");
		// Style 5 matches the number stored in thisFragmentInfo below.
		mi.changeMenuStyle(5);
		// 保存当前fragment的信息
		thisFragmentInfo = new FragmentInfo("我的收藏", 5);
	}

	/** 初始化listview */
	private void initList() {
		OnJsonSuccessReturnListener getFavouriteListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				GetFavouriteResult result = (GetFavouriteResult) objDeserialized;
				if (result.result_code == 0) {// 成功
					// Replaces the whole list with the server's; attaching the adapter afterwards
					// makes getCount read the new list.
					itemList = result.result;
					listView.setAdapter(adapter);
				} else {
					showToast("收藏内容获取失败：" + result.error_msg);
				}
			}
		};
		FavouriteInterfaces.getFavouriteList(mi, getFavouriteListener);
	}

	/**
	 * 从收藏夹中删除一项
	 * 
	 * @param videoId
	 *            需要删除的视频的id
	 */
	private void deleteFavourite(final String videoId) {
		// Set before sending, so further delete taps are ignored until this response arrives.
		isOnOperate = true;
		OnJsonSuccessReturnListener deleteFavouriteListener = new OnJsonSuccessReturnListener() {

			@Override
			public void onSuccess(Object objDeserialized) {
				isOnOperate = false;
				DeleteFavouriteResult result = (DeleteFavouriteResult) objDeserialized;
				if (result.result_code == 0) {// 成功
					showToast("收藏项目已删除");
					// Removes only the first entry whose id equals the deleted id; if none
					// matches, the list is left unchanged.
					for (int i = 0; i < itemList.size(); i++) {
						if (itemList.get(i).id.equals(videoId)) {
							itemList.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast("删除失败：" + result.error_msg);
				}
			}
		};
		FavouriteInterfaces.delFavourite(videoId, mi, deleteFavouriteListener);
	}

	@Override
	public void onClearFavourite() {
		// A clear is skipped entirely while a delete or another clear is pending.
		if (!isOnOperate) {
			isOnOperate = true;
			OnJsonSuccessReturnListener clearFavouriteListener = new OnJsonSuccessReturnListener() {

				@Override
				public void onSuccess(Object objDeserialized) {
					isOnOperate = false;
					ClearHistoryResult result = (ClearHistoryResult) objDeserialized;
					if (result.result_code == 0) {// 成功
						// itemList is still null if the list never loaded, so only an existing
						// list is emptied.
						if (itemList != null) {
							itemList.clear();
						}
						adapter.notifyDataSetChanged();
					} else {
						showToast("清空操作失败：" + result.error_msg);
					}

				}
			};
			FavouriteInterfaces.clearFavourite(mi, clearFavouriteListener);
		}
	}

	class MyFavouriteListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reporting zero before data arrives keeps the list empty.
			return itemList == null ? 0 : itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return (itemList == null || position >= itemList.size()) ? null : itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return itemList == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions past the list end get no view.
			if (position < itemList.size()) {

				MyFavouriteItem item = itemList.get(position);

				// Row views are inflated and given listeners only once; recycled views keep their
				// ViewHolder in the tag, and only the per-item tags and texts below are reset.
				if (convertView == null) {

					convertView = mi.getLayoutInflater().inflate(R.layout.my_favourite_swipelistview, null);

					ViewHolder holder = new ViewHolder();

					holder.img = (ImageView) convertView.findViewById(R.id.my_favourite_listview_image);
					// Poster width is 23% of the screen width and its height 1.5 times that;
					// screenWidth 720 gives 165 by 247 in integer math.
					holder.img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 23 / 100, screenWidth * 23 / 100 * 3 / 2));
					holder.img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Recycled rows share this listener, so the video id is read from the
							// tag set below for the item currently shown.
							String videoId = (String) v.getTag();
							Bundle bd = new Bundle();
							bd.putString("videoId", videoId);
							Fragment fragment = new VideoDetailFragment(screenWidth, mi, thisFragmentInfo);
							fragment.setArguments(bd);
							mi.push(fragment);
						}
					});

					holder.nameText = (TextView) convertView.findViewById(R.id.my_favourite_listview_nametext);// 名称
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
					holder.dateText = (TextView) convertView.findViewById(R.id.my_favourite_listview_datetext);// 收藏时间
					holder.titleBack = (TextView) convertView.findViewById(R.id.my_favourite_listview_titleback);// 顶层包含视频标题后标题
					holder.delButton = (Button) convertView.findViewById(R.id.my_favourite_listview_delete);// 删除按钮

					// Height is a seventh of the screen width and the width is that scaled by
					// 100/72; screenWidth 720 gives 102 high and 141 wide.
					holder.delButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7 * 100 / 72, screenWidth / 7));
					holder.delButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tap is ignored while another delete or clear is pending.
							if (!isOnOperate) {
								String videoId = (String) v.getTag();
								deleteFavourite(videoId);
							}
						}
					});

					convertView.setTag(holder);
				}

				try {
					// An OutOfMemoryError from loading the poster is caught and printed, so the
					// row still gets its texts and tags.
					ImageLoader.getInstance().displayImage(item.img, ((ViewHolder) convertView.getTag()).img, options);
				} catch (java.lang.OutOfMemoryError oom) {
					oom.printStackTrace();
				}

				((ViewHolder) convertView.getTag()).nameText.setTag(item.id);
				((ViewHolder) convertView.getTag()).nameText.setText(item.name);
				((ViewHolder) convertView.getTag()).dateText.setText(item.add_time);
				((ViewHolder) convertView.getTag()).titleBack.setText(item.name);

				((ViewHolder) convertView.getTag()).img.setTag(item.id);
				((ViewHolder) convertView.getTag()).delButton.setTag(item.id);

			} else {
				convertView = null;
			}

			return convertView;
		}

		/**
		 * Caches each row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView img;// 图片
			TextView nameText;// 名称
			TextView dateText;// 收藏时间
			TextView titleBack;// 顶层包含视频标题后标题
			Button delButton;// 删除按钮
		}
	}

}
