/*
 * Shows a paged list of videos fetched from a server: the first page loads when the view is
 * created, and each pull-up appends the next page. The server callback in loadData either replaces
 * or extends movieList and marks pageEnd when a page comes back empty. refreshVideosList then
 * attaches or notifies the inner adapter, which reads movieList directly, so the fragment and
 * adapter share that list. Each row's play buttons carry a stream URL in their tag, and a click
 * passes that URL to MainInterface's shared instance to start playback.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.android.nil.net.MoboNetUtil;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.channel.ChannelXingyuefang;
import com.talrolio.moboplayer.android.nil.data.channel.ChannelXingyuefangWraper;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.ChannelXingyuefangInterfaces;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChannelXingyuefangVideos extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Page size sent with every request: ten items per page.
	 */
	public static final int pageCount = 10;
	/**
	 * One-based page to request next. laodMore raises it before an append, and a failed append
	 * lowers it again, so a retry asks for the same page.
	 */
	public int pageNum = 1;
	/**
	 * Set once a page comes back empty; after that laodMore stops advancing pageNum, so later
	 * pull-ups request the same page again.
	 */
	public boolean pageEnd = false;

	/**
	 * Shared with the adapter, which reads this field on every call, so replacing the list in a
	 * load is seen by the adapter without handing it over.
	 */
	private ArrayList<ChannelXingyuefang> movieList;
	private ChannelListViewAdapter listAdapter;

	private LinearLayout.LayoutParams outterParams;
	private LinearLayout.LayoutParams itemLinearParams;
	private LinearLayout.LayoutParams itemTextParams;

	/**
	 * Pixel sizes filled by initFilterPixelSize from dimension resources.
	 */
	private int itemTextPadding;
	private int itemTextMargin;
	private int outerMargin;
	private int filterTextSize;
	private int itemLineMargin;
	
	private View rootView;
	private LinearLayout filterPanel;//过滤栏面板
	private LinearLayout filterOuterLinear;
	private Button sure;
	private Button exit;
	private ListView channelList;
	private PullToRefreshListView channelPTRListView;
	
	/**
	 * The width is stored in the fragment's arguments under the key WIDTH.
	 */
	public static ChannelXingyuefangVideos getInstance(int screenWidth, MainInterface mi) {
		ChannelXingyuefangVideos f = new ChannelXingyuefangVideos();
		Bundle args = new Bundle();
		args.putInt("WIDTH", screenWidth);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the stop action in onDestroy, so the two calls bracket the fragment's
		// lifetime.
		MoboNetUtil.actionStart(getActivity(), "start_xingyuefang");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MoboNetUtil.actionStart(getActivity(), "stop_xingyuefang");
	}
	/**
	 * 初始化一些尺寸变量
	 */
	private void initFilterPixelSize() {
		// Uses getActivity, so it must run while the fragment is attached, as it does from
		// onCreateView.
		itemTextPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_padding);
		itemTextMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_margin);
		outerMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_outer_margin_leftRight);
		filterTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_5);
		itemLineMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemline_margin_updown);
	}

	public void initUI(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching to the container, because onCreateView returns rootView for
		// the framework to add.
		rootView = inflater.inflate(R.layout.channel_xingyuefang_videos_fragment_layout, container, false);

		// 分类选项框
		filterOuterLinear = (LinearLayout) rootView.findViewById(R.id.mobo_channel_videos_selection_linear);
		filterPanel = (LinearLayout) rootView.findViewById(R.id.mobo_channel_videos_selection_panel);
		sure = (Button) rootView.findViewById(R.id.mobo_channel_videos_btn_sure);
		exit = (Button) rootView.findViewById(R.id.mobo_channel_videos_btn_exit);
		sure.setOnClickListener(this);
		exit.setOnClickListener(this);

		channelPTRListView = (PullToRefreshListView) rootView.findViewById(R.id.mobo_channel_videos_list);
		channelPTRListView.setShowIndicator(false);
		// Only pull-up is enabled, which is why the pull-down callback below is empty.
		channelPTRListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		channelList = channelPTRListView.getRefreshableView();
		channelList.setVerticalScrollBarEnabled(true);
		channelPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The footer labels are set again on each pull-up, just before the next page is
				// requested.
				channelPTRListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
				channelPTRListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
				channelPTRListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载...");
				laodMore();
			}
		});
		channelList.setOnItemClickListener(this);

	}

	
	@Override
	public void onResume() {
		super.onResume();

		buildFragmentInfo("星月坊", 7);
		setActionBarStyle();
	}

	/**
	 * Example: with pageNum at 1 and pageEnd false, pageNum becomes 2 and page 2 is appended. Once
	 * pageEnd is true, pageNum stays put and the same page is asked for again.
	 */
	private void laodMore() {
		if (!pageEnd)
			pageNum++;
		loadData(true);
	}

	/**
	 * Appends when addInMovieListEnd is true and replaces the list otherwise. The final argument
	 * to getVideos is true only for replacing loads.
	 */
	private void loadData(final boolean addInMovieListEnd) {
		ChannelXingyuefangInterfaces.getVideos(pageNum, pageCount, new OnJsonSuccessReturnListener() {

			@Override
			public void onSuccess(Object objDeserialized) {
				// Appending keeps earlier pages. Replacing swaps in the server's list object
				// itself.
				if (addInMovieListEnd)
					movieList.addAll(((ChannelXingyuefangWraper) objDeserialized).data);
				else
					movieList = ((ChannelXingyuefangWraper) objDeserialized).data;
				// An empty page both shows a toast and freezes pageNum for later pull-ups.
				if (((ChannelXingyuefangWraper) objDeserialized).data.size() == 0) {
					showToast("已经没有更多了。。。");
					pageEnd = true;
				}
				refreshVideosList();
				// Called on both success and failure so the pull-up indicator always stops.
				channelPTRListView.onRefreshComplete();
			}

			@Override
			public void onNetworkFail(Throwable error, String content) {
				super.onNetworkFail(error, content);
				// Undoes laodMore's increment only when one happened, i.e. an append while pageEnd
				// was false. Example: pageNum 3 fails and goes back to 2, so the next pull-up asks
				// for 3 again.
				if (addInMovieListEnd && !pageEnd)
					pageNum--;
				channelPTRListView.onRefreshComplete();
			}

		}, !addInMovieListEnd);
	}

	/**
	 * Divider with side margins of one thirtieth of the screen width, e.g. 36 px each side at 1080
	 * px.
	 */
	private ImageView makeDivImageView() {
		ImageView div = new ImageView(getActivity());
		div.setBackgroundResource(R.drawable.setting_decode_div);
		LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		divParams.setMargins(screenWidth / 30, 0, screenWidth / 30, 0);
		div.setLayoutParams(divParams);
		return div;
	}

	/**
	 * Horizontal row whose top and bottom padding is itemLineMargin.
	 */
	private LinearLayout makeItemLinearLayout() {
		LinearLayout itemLinear = new LinearLayout(getActivity());
		itemLinear.setLayoutParams(itemLinearParams);
		itemLinear.setOrientation(LinearLayout.HORIZONTAL);
		itemLinear.setPadding(0, itemLineMargin, 0, itemLineMargin);
		return itemLinear;
	}

	/**
	 * Single-line text with itemTextPadding on the left and right.
	 */
	private TextView makeTextView(int textSize, String text) {
		TextView paintTv = new TextView(getActivity());
		paintTv.setSingleLine(true);
		paintTv.setLayoutParams(itemTextParams);
		paintTv.setPadding(itemTextPadding, 0, itemTextPadding, 0);
		paintTv.setTextSize(textSize);
		paintTv.setText(text);
		return paintTv;
	}
	
	@Override
	public  void onClick(View v) {
		switch (v.getId()) {
			case R.id.mobo_channel_videos_btn_exit:
				filterPanel.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  // Called for its effects only; this method returns its own rootView.
		  super.onCreateView(inflater, container, savedInstanceState);

		// The list is created before the first load, so the adapter and any append find a list and
		// not null.
		movieList = new ArrayList<ChannelXingyuefang>();
		initFilterPixelSize();
		initUI(inflater, container);
		// Replacing load of the current page, which is page 1 for a new fragment.
		loadData(false);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void startPlay(final String url) {
		MainInterface.getInstance().startPlay(0, url,null,null,-1);
	}

	/**
	 * Reloads the current pageNum and replaces the list; it does not go back to page 1.
	 */
	private void refresh() {
		loadData(false);
	}

	/**
	 * The adapter is created lazily on the first successful load, so the list has no adapter until
	 * data arrives. Later loads notify it, and attach it to a recreated list view that has none.
	 */
	private void refreshVideosList() {
		// The first successful load creates the adapter and attaches it; later loads attach it
		// again if the list view has none, then notify it.
		if (listAdapter != null) {
			if (channelList.getAdapter() == null)
				channelList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} else {
			listAdapter = new ChannelListViewAdapter(getActivity());
			channelList.setAdapter(listAdapter);
		}
	}

	public class ChannelListViewAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater;
		public int imageWidth;
		int imageHeight;
		LinearLayout.LayoutParams params = null;

		public ChannelListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Guards against null, since movieList is replaced by whatever the server callback
			// delivers.
			return movieList == null ? 0 : movieList.size();
		}

		@Override
		public Object getItem(int position) {
			return movieList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, which saves repeated
			// findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.channel_xingyuefang_videos_listview, parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.channel_pic_imageview);
				holder.name = ((AlwaysMarqueeTextView) convertView.findViewById(R.id.channel_name));
				holder.topic = ((TextView) convertView.findViewById(R.id.channel_topic_text));
				holder.time = ((TextView) convertView.findViewById(R.id.channel_time_text));
				holder.description = ((TextView) convertView.findViewById(R.id.channel_description_text));
				holder.play_sd = (Button) convertView.findViewById(R.id.channel_play_sd_bottom);
				holder.play_hd = (Button) convertView.findViewById(R.id.channel_play_hd_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ChannelXingyuefang video = (ChannelXingyuefang)
					getItem(position);
			
			holder.name.setText(video.topic);
			holder.topic.setText(video.name);
			// Checked at every bind, so rows bound after a rotation show the topic only in
			// landscape.
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				holder.topic.setVisibility(View.VISIBLE);
			} else {
				holder.topic.setVisibility(View.GONE);
			}
			holder.time.setText(video.publish_time);
			holder.description.setText(video.description);
			// The SD and HD buttons carry their stream URLs as tags, and the shared click handler
			// below reads them.
			holder.play_sd.setTag(video.sd);
			holder.play_hd.setTag(video.hd);
			holder.play_sd.setOnClickListener(this);
			holder.play_hd.setOnClickListener(this);
			Log.e("image url",video.pic);
			// Loads the poster asynchronously, showing the loading drawable while it loads and the
			// fail drawable on error.
			ImageLoader.getInstance().displayImage(video.pic, holder.img, buildImageOptions(R.drawable.mobo_loading_12067, R.drawable.mobo_fail_12067));

			return convertView;
		}

		@Override
		public void onClick(View arg0) {
			// A button with no tag does nothing. An empty URL shows the invalid-stream toast, and
			// any other value starts playback.
			if (arg0.getTag() != null) {
				MobclickAgent.onEvent(getActivity(), "xing_yuefang_click");
				String text = arg0.getTag().toString();
				if (text == null || text.equals("")) {
					Global.showToast(getActivity(), R.string.streaming_url_invalid);
				} else {
					startPlay(text);
				}
			}
		}

		/**
		 * Holds the row's looked-up views and lives in the row view's tag.
		 */
		public class ViewHolder {
			public ImageView img;
			public AlwaysMarqueeTextView name;
			public TextView topic;
			public TextView time;
			public TextView description;
			public Button play_sd;
			public Button play_hd;
		}
	}
}
