/*
 * Shows a three-column grid of online search results for one keyword, fetched from the server in
 * pages of 30. onCreateView reads the keyword from the arguments, builds the views, then runs
 * onSearch, which loads page one and replaces the list. Scrolling to the last item asks for the
 * next page and appends it, and pull-to-refresh goes back to page one. pageNum, pageEnd and
 * movieList are shared by these paths, and the grid adapter reads movieList on every call, so
 * swapping the list and then notifying the adapter is enough to redraw the grid.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.video.VideoBrief;
import com.talrolio.moboplayer.android.nil.data.video.VideoBriefWraper;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.OnlineSearchInterfaces;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OnlineSearch extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshGridView channelPTRGridView;
	private GridView channelGrid;
	private TextView titleTextView;

	private String keyword;
	/**
	 * One-based number of the last page requested; laodMore raises it before the request and a
	 * failed append lowers it again.
	 */
	public int pageNum = 1;
	public static final int pageCount = 30;
	/**
	 * Backs the grid: a fresh load replaces it and a next-page load appends to it.
	 */
	private ArrayList<VideoBrief> movieList;
	/**
	 * Set once a page comes back empty, so laodMore stops requesting. onSearch and refresh clear it.
	 */
	public boolean pageEnd = false;
	/**
	 * Argument key under which the caller passes the initial search text.
	 */
	public static final String KEYWORD = "keyword";
	private View rootView;

	public OnlineSearch(int screenWidth, MainInterface mi) {
		super(screenWidth, mi);
	}

	public OnlineSearch(int screenWidth, MainInterface mi,
			FragmentInfo thisFragmentInfo) {
		super(screenWidth, mi, thisFragmentInfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSearch(String content) {
		// A new search starts over from page one and lets paging run again, even if the last
		// search had reached its end.
		keyword = content;
		pageNum = 1;
		pageEnd = false;
		// Null or empty text only shows a prompt and sends no request, so the previous results
		// stay in the grid.
		if (keyword == null || keyword.equals("")) {
			titleTextView.setText("请输入关键字");
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText("关键字：" + content);
			loadData(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mi.changeMenuStyle(0);
		mi.setActionBarTitle(mi.getSupportActionBar(), "在线搜索");
		movieList = new ArrayList<VideoBrief>();
		Bundle bd = getArguments();
		// Takes the initial keyword from the arguments; onSearch below decides whether anything is
		// requested.
		keyword = bd.getString(KEYWORD);
		initUI(inflater, container);

		onSearch(keyword);
		return rootView;
	}

	public void initUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.channel_videos_fragment_layout,
				container, false);
		titleTextView = (TextView) rootView
				.findViewById(R.id.mobo_channel_videos_selection_showtextview);

		channelPTRGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.mobo_channel_videos_grid);
		channelPTRGridView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						laodMore();
					}
				});
		channelGrid = channelPTRGridView.getRefreshableView();
		channelPTRGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						refresh();
					}
				});
		channelGrid.setOnItemClickListener(this);
	}

	/**
	 * Called each time the last grid item becomes visible; once pageEnd is set it does nothing, so
	 * no further empty pages are fetched.
	 */
	private void laodMore() {
		if (!pageEnd) {
			pageNum++;
			loadData(true);
		}
	}

	/**
	 * addInMovieListEnd picks the mode: true appends the page to movieList, false replaces
	 * movieList with it.
	 */
	private void loadData(final boolean addInMovieListEnd) {
		OnlineSearchInterfaces.getSearchVideos(keyword, pageNum, pageCount,
				
				new OnJsonSuccessReturnListener() {
					@Override
					public void onSuccess(Object objDeserialized) {
						// Replacing the reference is enough, because the adapter reads the outer
						// movieList field on each call.
						if (addInMovieListEnd)
							movieList.addAll(((VideoBriefWraper) objDeserialized).result);
						else
							movieList = ((VideoBriefWraper) objDeserialized).result;
						// An empty page marks the end.
						if(((VideoBriefWraper) objDeserialized).result.size() == 0) {
							showToast("已经没有更多了。。。");
							pageEnd = true;
						}
						// Creates the adapter on the first result and only notifies it afterwards;
						// the pull-to-refresh spinner is then stopped.
						refreshVideosGrid();
						channelPTRGridView.onRefreshComplete();
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
						// Only an append had raised pageNum, so only an append rolls it back; the
						// next laodMore then retries the same page.
						if (addInMovieListEnd)
							pageNum--;
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes movieList directly, and the item's show_id is passed to the detail page
		// under "videoId".
		String videoId = movieList.get(position).show_id;
		Bundle bd = new Bundle();
		bd.putString("videoId", videoId);
		Fragment fragment = new VideoDetailFragment(screenWidth, mi);
		fragment.setArguments(bd);
		mi.push(fragment);
	}

	/**
	 * Pull-to-refresh: reloads page one in replace mode and lets paging run again.
	 */
	private void refresh() {
		// Do work to refresh the list here.
		pageNum = 1;
		pageEnd = false;
		loadData(false);
	}

	private ChannelGridViewAdapter gridAdapter;

	/**
	 * Creates the adapter lazily, because the grid has none until the first page has arrived.
	 */
	private void refreshVideosGrid() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		} else {
			gridAdapter = new ChannelGridViewAdapter(getActivity());
			channelGrid.setAdapter(gridAdapter);
		}
	}

	public class ChannelGridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		int imageWidth;
		int imageHeight;

		public ChannelGridViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			int columnPadding = context.getResources().getDimensionPixelSize(
					R.dimen.image_border_padding);
			int gridViewPadding = context.getResources().getDimensionPixelSize(
					R.dimen.gridview_pading_horizontal);
			int gridViewSpacing = context.getResources().getDimensionPixelSize(
					R.dimen.gridview_spacing);
			// Six column paddings make up two sides of each of the three columns. Example: width
			// 720, spacing 10, grid padding 12, column padding 4 gives (720 - 20 - 24 - 24) / 3 =
			// 217.
			imageWidth = (screenWidth - gridViewSpacing * 2 - gridViewPadding
					* 2 - columnPadding * 6) / 3;
			// A 2:3 poster: width 217 gives 217 / 2 * 3 = 325.5, which is cut to 325.
			imageHeight = (int) (((float) imageWidth / 2.0f) * 3.0f);
		}

		public int getCount() {
			// The list is set in onCreateView, but the null check keeps the count at zero before
			// that.
			return movieList == null ? 0 : movieList.size();
		}

		public Object getItem(int position) {
			return movieList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView img;
			public AlwaysMarqueeTextView tv;
		}

		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e(movieList.size() + "=total ,getView", "position=" + position
					+ "||id=" + movieList.get(position).show_id);
			ViewHolder holder;
			// Inflates and sizes a cell only when there is no view to recycle; a recycled cell
			// reuses the holder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.channel_videos_gridview, parent, false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.mobo_channel_videos_gridview_imageview);
				holder.tv = (AlwaysMarqueeTextView) convertView
						.findViewById(R.id.mobo_channel_videos_textview);
				holder.img.setLayoutParams(new LinearLayout.LayoutParams(
						imageWidth, imageHeight));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoBrief video = (VideoBrief) getItem(position);
			holder.tv.setText(video.name);
			// The image loader fills the cell from video.img, with a loading and a failure image
			// from the base fragment's options.
			ImageLoader.getInstance().displayImage(video.img, holder.img,
					buildImageOptions(R.drawable.mobo_loading_2030,
							R.drawable.mobo_fail_2030));
			return convertView;
		}
	}
}
