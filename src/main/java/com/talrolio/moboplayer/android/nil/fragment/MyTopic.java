/*
 * Shows the user's topics in a pull-to-refresh list, loaded in pages of amountPerPage items.
 * initMyList fetches page 1 and attaches the adapter once it arrives. Pulling down calls
 * refreshTopics, which fetches page 1 again, replaces dataList and resets both paging flags.
 * Reaching the last row calls getMoreTopics, which appends the next page. isLoadingMoreTopics
 * keeps page requests from overlapping, and isThereMoreTopics stops paging after a failed page
 * until a refresh succeeds. Tapping a row pushes a TopicList fragment carrying the chosen Topic.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.topic.GetMyTopicListResult;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.TopicInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyTopic extends BaseFragment {

	/**
	 * Set to 9 in onCreate before any poster size is computed.
	 */
	private int listPosterPadding = 6;// 列表图片距离边框的距离
	PullToRefreshListView listView;
	private int listPosterHeight;// 标签列表图片高度
	private int listPosterWidth;// 标签列表图片宽度
	MyTopicAdapter adapter;
	ArrayList<Topic> dataList;// 数据列表
	int amountPerPage = 20;// 每次请求的项目数量
	boolean isThereMoreTopics = true;// 服务器是否还有更多专辑标签
	boolean isLoadingMoreTopics = false;// 是否正在加载下一页

	public MyTopic(int screenWidth, MainInterface mi) {
		super(screenWidth, mi);
	}

	public MyTopic(int screenWidth, MainInterface mi, FragmentInfo lastFragmentInfo) {
		super(screenWidth, mi, lastFragmentInfo);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listPosterPadding = 9;
		// For screenWidth 720: 720*17/100 is 122, so the height is 122*3/2+18 = 201 and the width
		// is 122+18 = 140.
		listPosterHeight = screenWidth * 17 / 100 * 3 / 2 + listPosterPadding * 2;
		listPosterWidth = screenWidth * 17 / 100 + listPosterPadding * 2;

		adapter = new MyTopicAdapter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.my_topic_fragment, container, false);

		listView = (PullToRefreshListView) layout.findViewById(R.id.mytopic_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position counts its header views, so they are subtracted; with one
				// header, position 3 maps to dataList index 2.
				int offset = listView.getRefreshableView().getHeaderViewsCount();
				int index = position - offset;
				// Positions beyond the data, such as footer rows, are ignored.
				if (index < dataList.size()) {
					Topic targetTopic = dataList.get(index);
					startTopicVideosFragment(targetTopic);
				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A size that is not a multiple of the page size, e.g. 35 with 20 per page, means
				// the last page came back short, so no further page is requested.
				if (isThereMoreTopics && !isLoadingMoreTopics && dataList.size() % amountPerPage == 0) {// 每次加载项目的挡板
					getMoreTopics();
				}
			}
		});
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshTopics();
			}
		});
		initMyList();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(), "我的标签");
		mi.changeMenuStyle(7);
		// 保存当前fragment的信息
		thisFragmentInfo = new FragmentInfo("我的标签", 0);
	}

	/**
	 * 启动专辑标签里的视频列表页面
	 * 
	 * @param item
	 *            选中的专辑标签项目
	 */
	private void startTopicVideosFragment(Topic item) {
		Bundle bd = new Bundle();
		bd.putSerializable("item", item);
		Fragment fragment = new TopicList(screenWidth, mi, thisFragmentInfo);
		fragment.setArguments(bd);
		mi.push(fragment);
	}

	/** 再加载20个 */
	private void getMoreTopics() {
		OnJsonSuccessReturnListener getMoreTopicsListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				GetMyTopicListResult result = (GetMyTopicListResult) objDeserialized;
				// Cleared before the result is checked, so a later page can be requested whatever
				// the outcome.
				isLoadingMoreTopics = false;
				if (result != null && result.result_code == 0) {// 获取成功
					dataList.addAll(result.result);
					adapter.notifyDataSetChanged();
				} else {// 后面数据获取失败
					showToast("获取数据失败");
					// Any failed page load stops later page loads until a refresh succeeds.
					isThereMoreTopics = false;
				}
			}

			@Override
			public void onNetworkFail(Throwable error, String content) {
				isLoadingMoreTopics = false;
			}
		};

		// Set before sending, so repeated last-item events are ignored until the reply arrives.
		isLoadingMoreTopics = true;
		// The page number follows from the loaded count: 40 items at 20 per page requests page 3.
		TopicInterface.getMyTopicsTotal(getMoreTopicsListener, mi, dataList.size() / amountPerPage + 1, amountPerPage);
	}

	/** 重新加载我的标签列表 */
	private void refreshTopics() {
		OnJsonSuccessReturnListener initMyListListener = new OnJsonSuccessReturnListener() {

			@Override
			public void onSuccess(Object objDeserialized) {
				GetMyTopicListResult result = (GetMyTopicListResult) objDeserialized;
				if (result != null && result.result_code == 0) {// 获取成功
					// Replaces the whole list, dropping pages appended earlier, and resets the
					// flags so paging restarts from page 2.
					dataList = result.result;
					isThereMoreTopics = true;
					isLoadingMoreTopics = false;
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {// 加载失败
					showToast("获取数据失败");
				}
				// Closes the pull indicator whether the result code signals success or failure.
				listView.onRefreshComplete();
			}
		};
		TopicInterface.getMyTopicsTotal(initMyListListener, mi, 1, amountPerPage);
	}

	/** 加载我的标签列表 */
	private void initMyList() {
		OnJsonSuccessReturnListener initMyListListener = new OnJsonSuccessReturnListener() {

			@Override
			public void onSuccess(Object objDeserialized) {
				GetMyTopicListResult result = (GetMyTopicListResult) objDeserialized;
				if (result != null && result.result_code == 0) {// 获取成功
					dataList = result.result;
					// Until this first success, no adapter is set and the list shows nothing.
					listView.setAdapter(adapter);
				} else {// 加载失败
					showToast("获取数据失败");
				}
			}
		};
		TopicInterface.getMyTopicsTotal(initMyListListener, mi, 1, amountPerPage);
	}

	private class MyTopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return (dataList == null || position >= dataList.size()) ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Topic topic = dataList.get(position);
			// Views are inflated and sized only when none is recycled; recycled views keep their
			// TopicTag, and only the contents below are reset.
			if (convertView == null) {
				convertView = mi.getLayoutInflater().inflate(R.layout.rank_listview_layout, null);
				TopicTag tag = new TopicTag();
				tag.imageView = (ImageView) convertView.findViewById(R.id.rank_listview_image);
				tag.imageView.setLayoutParams(new LinearLayout.LayoutParams(listPosterWidth, listPosterHeight));
				tag.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				tag.imageView.setBackgroundResource(R.drawable.img_back_9);
				tag.imageView.setPadding(listPosterPadding, listPosterPadding, listPosterPadding, listPosterPadding);

				tag.title = (TextView) convertView.findViewById(R.id.rank_listview_title);
				tag.tags = (TextView) convertView.findViewById(R.id.rank_listview_tags);
				tag.ups = (TextView) convertView.findViewById(R.id.rank_listview_ups);
				convertView.setTag(tag);
			}

			try {
				ImageLoader.getInstance().displayImage(topic.img, ((TopicTag) convertView.getTag()).imageView, options);
			} catch (java.lang.OutOfMemoryError oom) {
				oom.printStackTrace();
			}
			((TopicTag) convertView.getTag()).title.setText(topic.name);
			((TopicTag) convertView.getTag()).tags.setText(topic.info);
			((TopicTag) convertView.getTag()).ups.setText(Html.fromHtml("<font color='red'>" + topic.total + "</font><font color='gray'> 人顶</font>"));
			return convertView;
		}

		private class TopicTag {
			ImageView imageView;// 图片
			TextView title;// 标题
			TextView tags;// 标签
			TextView ups;// 顶的人数
		}
	}
}
