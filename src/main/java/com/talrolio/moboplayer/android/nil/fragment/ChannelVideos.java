/*
 * Shows one channel's videos in a pull-to-refresh grid fetched 30 at a time, above a filter panel
 * built from the channel's tag groups. onCreateView reads the Channel from the arguments, builds
 * the filter rows and requests page 1. Pulling down reloads page 1, and reaching the last cell
 * requests the next page. Each response either appends to or replaces movieList before the grid
 * adapter is refreshed. Filter taps only record a pending tempSelectIndex per group; the sure
 * button copies these into selectsIndex and reloads, passing the same Channel object whose
 * selections just changed.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.channel.Channel;
import com.talrolio.moboplayer.android.nil.data.channel.Channel.ChannelTags;
import com.talrolio.moboplayer.android.nil.data.channel.Channel.Tag;
import com.talrolio.moboplayer.android.nil.data.video.VideoBrief;
import com.talrolio.moboplayer.android.nil.data.video.VideoBriefWraper;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.ChannelUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.ChannelInterfaces;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChannelVideos extends BaseFragment implements
		OnItemClickListener, OnClickListener {
	private PullToRefreshGridView channelPTRGridView;
	private GridView channelGrid;
	private ChannelGridViewAdapter gridAdapter;
	private View rootView;
	private TextView titleTextView;
	private LayoutParams outterParams;
	private LayoutParams itemLinearParams;
	private LayoutParams itemTextParams;

	public ChannelVideos(int screenWidth, MainInterface mi,
			FragmentInfo thisFragmentInfo) {
		super(screenWidth, mi, thisFragmentInfo);
	}

	/**
	 * Backing list read directly by ChannelGridViewAdapter on every call, so replacing this
	 * reference in loadData is enough for the grid to show the new data after
	 * notifyDataSetChanged.
	 */
	private ArrayList<VideoBrief> movieList;
	private Channel vidoesChannel;
	private int itemTextPadding;
	private int itemTextMargin;
	private int filterTextSize;
	private int outerMargin;
	private int itemLineMargin;
	private Button sure;
	private Button exit;
	private LinearLayout filterPanel;

	/**
	 * Page size sent with every request; pageNum is 1-based and is the page most recently
	 * requested.
	 */
	public static final int pageCount = 30;
	public int pageNum = 1;
	/**
	 * Set only when a page comes back empty, so a short final page still allows one more request
	 * before paging stops.
	 */
	public boolean pageEnd = false;
	private LinearLayout filterOuterLinear;

	private void createFilterView() {

		// One list per tag group, in the same order as tags_array, so filterItems[i] holds the
		// text views of group i.
		filterItems = new ArrayList[vidoesChannel.tags_array.size()];
		for (int i = 0; i < filterItems.length; i++) {
			filterItems[i] = new ArrayList<>();
		}

	}

	/**
	 * Within each group the views are added in tag order, so get(j) is the view for tag j only
	 * while every tag of the group has been given a row.
	 */
	private ArrayList<TextView>[] filterItems;

	/**
	 * Needs filterItems, itemTextParams and filterOuterLinear to exist first, which is why
	 * onCreateView calls createFilterView, initUI and initFilterLayoutParams before this.
	 */
	private void createFilterLayoutView() {
		// Unattached view passed to filterNumPreLine, which can use it to measure tag text at the
		// panel's text size.
		TextView paintTv = makeTextView(filterTextSize, "");
		int filterCount = vidoesChannel.getTags_array().size();
		for (int i = 0; i < filterCount; i++) {
			final int fi = i;
			ChannelTags channelTags = vidoesChannel.getTags_array().get(i);
			ArrayList<Tag> tags = channelTags.getTag_array();
			int tagsCount = tags.size();
			int index = 0;
			// 大布局
			LinearLayout bigItem = new LinearLayout(getActivity());
			bigItem.setOrientation(LinearLayout.VERTICAL);
			bigItem.setLayoutParams(outterParams);
			bigItem.setPadding(0, 0, 0, 0);

			// item title
			LinearLayout itemTitleLinear = makeItemLinearLayout();
			TextView filterTitle = makeTextView(
					filterTextSize,
					vidoesChannel.getTags_array().get(i).tag_name);

			filterTitle.setTextColor(Color.WHITE);
			itemTitleLinear.addView(filterTitle);
			bigItem.addView(itemTitleLinear);
			// Splits a group's tags into horizontal rows; with 7 tags and returned ends 2, 5 and
			// 6, the rows are tags 0–2, 3–5 and 6, and index moves 0, 3, 6, 7, ending the loop.
			do {
				// 每行可以放几个item
				int last = ChannelUtil.getInstance(getActivity())
						.filterNumPreLine(tags, index, screenWidth, paintTv);
				// A returned end index at or past tagsCount ends this group here without adding
				// another row.
				if (last >= tagsCount) {
					break;
				}
				// 大 item
				LinearLayout itemLinear = makeItemLinearLayout();

				for (int j = index; j <= last; j++) {
					final int fj = j;
					TextView itemTextView = makeTextView(filterTextSize,
							tags.get(j).name);
					filterItems[i].add(itemTextView);
					// The initial highlight shows the committed selection, not any pending one.
					itemTextView
							.setTextColor(channelTags.selectsIndex == j ? Color.YELLOW
									: Color.GRAY);
					itemTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// fi and fj are final copies, so each listener keeps its own group and
							// tag index rather than the loop variables.
							onItemFilterTextClicked(fi, fj);
						}
					});
					itemLinear.addView(itemTextView);
				}

				bigItem.addView(itemLinear);
				index = last + 1;
			} while (index <= tagsCount - 1);
			ImageView div = makeDivImageView();
			bigItem.addView(div);
			filterOuterLinear.addView(bigItem);
		}
	}

	// 初始化布局参数
	private void initFilterLayoutParams() {
		itemTextParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		itemTextParams.setMargins(itemTextMargin, 0, itemTextMargin, 0);

		itemLinearParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		itemLinearParams.setMargins(outerMargin, 0, outerMargin, 0);
		outterParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		outterParams.setMargins(outerMargin, 0, outerMargin, 0);
	}

	/**
	 * The title line reflects committed selections (selectsIndex), not pending taps.
	 */
	public void showFilterTitle(boolean show) {
		if (show) {
			titleTextView.setVisibility(View.VISIBLE);
			StringBuffer title = new StringBuffer();
			ArrayList<ChannelTags> channleTags1 = vidoesChannel.getTags_array();
			int flag = 0;
			for (ChannelTags tag : channleTags1) {
				title.append("  " + tag.tag_name + "："
						+ tag.tag_array.get(tag.selectsIndex).name);
				// Summing the indices tells whether any group is off its first tag; selections 0
				// and 0 give 0 and hide the title, while 0 and 2 give 2 and show it.
				flag += tag.selectsIndex;
			}
			titleTextView.setText(title);
			if (flag == 0) {
				titleTextView.setVisibility(View.GONE);
			} else {
				titleTextView.setVisibility(View.VISIBLE);
			}
		} else {
			titleTextView.setVisibility(View.GONE);
		}

	}

	// 初始化象素等值
	private void initFilterPixelSize() {

		// All sizes are read in pixels, which is why makeTextView sets the text size with
		// COMPLEX_UNIT_PX rather than letting it be scaled a second time.
		itemTextPadding = getActivity()
				.getResources()
				.getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_padding);
		itemTextMargin = getActivity()
				.getResources()
				.getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_margin);
		outerMargin = getActivity()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.mobo_channel_filter_outer_margin_leftRight);
		filterTextSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.text_size_5);
		itemLineMargin = getActivity()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.mobo_channel_filter_itemline_margin_updown);
	}

	public void initUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.channel_videos_fragment_layout,
				container, false);
		titleTextView = (TextView) rootView
				.findViewById(R.id.mobo_channel_videos_selection_showtextview);
		filterOuterLinear = (LinearLayout) rootView
				.findViewById(R.id.mobo_channel_videos_selection_linear);
		filterPanel = (LinearLayout) rootView
				.findViewById(R.id.mobo_channel_videos_selection_panel);

		sure = (Button) rootView.findViewById(R.id.mobo_channel_videos_btn_sure);
		exit = (Button) rootView.findViewById(R.id.mobo_channel_videos_btn_exit);
		sure.setOnClickListener(this);
		exit.setOnClickListener(this);

		channelPTRGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.mobo_channel_videos_grid);

		// Infinite scroll: reaching the last cell asks for the next page via laodMore.
		channelPTRGridView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						laodMore();
					}
				});
		channelGrid = channelPTRGridView.getRefreshableView();

		// Pull-down resets paging and replaces the list.
		channelPTRGridView
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						refresh();

					}
				});
		channelGrid.setOnItemClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every return to the foreground so the action bar shows this channel again
		// after a pushed screen is popped.
		buildFragmentInfo(vidoesChannel.getName(), 6);
		setActionBarStyle();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the column count for the new orientation without rebuilding the fragment.
		setGridNumColumns(newConfig.orientation);

	}

	private void laodMore() {
		if (!pageEnd) {
			// The page number is advanced before the request; onNetworkFail undoes the increment
			// so the same page is asked for again on the next attempt.
			pageNum++;
			loadData(true);
		}
	}

	private void loadData(final boolean addInMovieListEnd) {
		ChannelInterfaces.getVideos(vidoesChannel, pageNum, pageCount,
				new OnJsonSuccessReturnListener() {
					@Override
					public void onSuccess(Object objDeserialized) {
						// A response that arrives after the screen was left is dropped.
						if (!isAdded())
							return;
						if (addInMovieListEnd) {
							movieList.addAll(((VideoBriefWraper) objDeserialized).result);
						} else {
							movieList = ((VideoBriefWraper) objDeserialized).result;
						}
						// An empty page ends paging for both append and replace loads; after a
						// refresh that returns nothing, the list is empty and further loads are
						// blocked until the next refresh.
						if (((VideoBriefWraper) objDeserialized).result.size() == 0) {
							showToast("已经没有更多了。。。");
							pageEnd = true;
						}
						refreshVideosGrid();
						// Ends the pull-to-refresh indicator only after a successful response.
						channelPTRGridView.onRefreshComplete();
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
						if (addInMovieListEnd)
							pageNum--;
					}
				});
	}

	/**
	 * 制造分割线
	 */
	private ImageView makeDivImageView() {
		ImageView div = new ImageView(getActivity());

		div.setBackgroundResource(R.drawable.setting_decode_div);
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Side margins scale with the screen; a 720 px wide screen gives 24 px on each side.
		params.setMargins(screenWidth / 30, 0, screenWidth / 30, 0);
		div.setLayoutParams(params);
		return div;
	}

	private LinearLayout makeItemLinearLayout() {
		LinearLayout itemLinear = new LinearLayout(getActivity());
		itemLinear.setLayoutParams(itemLinearParams);
		itemLinear.setOrientation(LinearLayout.HORIZONTAL);
		// The line spacing is applied as vertical padding inside each row.
		itemLinear.setPadding(0, itemLineMargin, 0, itemLineMargin);
		return itemLinear;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobo_channel_videos_btn_sure:
			onFilterData();
			// Runs after onFilterData so the title reads the newly committed selections.
			showFilterTitle(true);
			break;
		case R.id.mobo_channel_videos_btn_exit:
			// Leaves pending tempSelectIndex values and their yellow highlight in place, so a
			// later sure still commits them.
			filterPanel.setVisibility(View.GONE);
			showFilterTitle(true);
			break;
		}
	}

	private TextView makeTextView(int textSize, String text) {
		TextView paintTv = new TextView(getActivity());
		paintTv.setSingleLine(true);
		// Every text view gets the same itemTextParams object, so changing that object changes the
		// margins of all filter texts.
		paintTv.setLayoutParams(itemTextParams);
		paintTv.setPadding(itemTextPadding, 0, itemTextPadding, 0);
		paintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		paintTv.setText(text);
		return paintTv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The Channel must be supplied as a Serializable argument keyed by its class name; every
		// later step reads tags and the name from it.
		vidoesChannel = (Channel) getArguments().getSerializable(
				Channel.class.getName());
		mi.setActionBarTitle(mi.getSupportActionBar(),
				vidoesChannel.getName());
		movieList = new ArrayList<>();
		initFilterPixelSize();
		initUI(inflater, container);
		createFilterView();
		initFilterLayoutParams();
		createFilterLayoutView();
		// The first load replaces the empty list and creates the grid adapter in
		// refreshVideosGrid.
		loadData(false);
		return rootView;
	}

	/**
	 * Commits every pending selection, then reloads from page 1, replacing the list.
	 */
	private void onFilterData() {
		// Copies each group's pending choice into its committed one; groups never tapped keep
		// whatever tempSelectIndex already held.
		for (ChannelTags item : vidoesChannel.tags_array) {
			item.selectsIndex = item.tempSelectIndex;
		}
		refresh();
		filterPanel.setVisibility(View.GONE);
	}

	// gridview item 点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes movieList directly, so the list and the adapter must stay in
		// step.
		String videoId = movieList.get(position).show_id;
		Bundle bd = new Bundle();
		bd.putString("videoId", videoId);
		Fragment videoDetailFragment = new VideoDetailFragment(screenWidth, mi,
				thisFragmentInfo);
		videoDetailFragment.setArguments(bd);
		mi.push(videoDetailFragment);

	}

	// filter item 点击
	private void onItemFilterTextClicked(int i, int j) {
		showToast("clicked" + j);
		ChannelTags channelTags = vidoesChannel.getTags_array().get(i);
		// Grays every tag of the group, then highlights only the tapped one, so one tag per group
		// stays highlighted.
		for (TextView view : filterItems[i]) {
			view.setTextColor(Color.GRAY);
		}
		filterItems[i].get(j).setTextColor(Color.YELLOW);
		channelTags.tempSelectIndex = j;
	}

	/**
	 * Resets paging so laodMore works again after a previous empty page.
	 */
	private void refresh() {
		pageNum = 1;
		pageEnd = false;
		loadData(false);
	}

	/**
	 * Reads the enclosing fragment's movieList on each call instead of holding its own copy.
	 */
	public class ChannelGridViewAdapter extends BaseAdapter {
		LinearLayout.LayoutParams params = null;

		public class ViewHolder {
			public ImageView img;
			public LinearLayout mobo_channel_videos_gridview_layout;
			public AlwaysMarqueeTextView tv;
		}

		private LayoutInflater inflater;
		public int imageWidth;
		int imageHeight;

		@SuppressWarnings("deprecation")
		public ChannelGridViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			int imageBorderWidth = context.getResources()
					.getDimensionPixelSize(R.dimen.image_border_padding);
			int horizontalPadding = context.getResources()
					.getDimensionPixelSize(R.dimen.gridview_pading_horizontal);
			int gridViewSpacing = context.getResources().getDimensionPixelSize(
					R.dimen.gridview_spacing);
			// imageWidth is public because setGridNumColumns uses it to fit landscape columns.
			imageWidth = Global.onLineThumbnailWidth;
			imageHeight = Global.onLineThumbnailHeight;
			params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			params.gravity = Gravity.CENTER;
			params.setMargins(gridViewSpacing, gridViewSpacing, gridViewSpacing,
					gridViewSpacing);
		}

		@Override
		public int getCount() {
			if (movieList == null)
				return 0;
			return movieList.size();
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
			ViewHolder holder = null;

			Log.e(movieList.size() + "=total ,getView", "position=" + position
					+ "||id=" + movieList.get(position).show_id);
			// Inflates and wires a cell only when no recycled view is offered, then caches its
			// child views in the tag for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.channel_videos_gridview,
						parent, false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.mobo_channel_videos_gridview_imageview);
				holder.tv = (AlwaysMarqueeTextView) convertView
						.findViewById(R.id.mobo_channel_videos_textview);
				holder.mobo_channel_videos_gridview_layout = (LinearLayout) convertView
						.findViewById(R.id.mobo_channel_videos_gridview_layout);
				// Fixed thumbnail size and spacing are applied once per new cell; recycled cells
				// already carry them.
				holder.mobo_channel_videos_gridview_layout
						.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			VideoBrief video = (VideoBrief) getItem(position);
			holder.tv.setText(video.name);
			// Universal Image Loader fetches the thumbnail from the video's image URL and sets it
			// on the cell's image view.
			ImageLoader.getInstance().displayImage(
					video.img,
					holder.img,
					buildImageOptions(
							R.drawable.mobo_loading_2030,
							R.drawable.mobo_fail_2030));

			return convertView;
		}

	}

	/**
	 * The adapter is created lazily on the first successful load, and later loads only notify it
	 * of changes.
	 */
	private void refreshVideosGrid() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		} else {
			gridAdapter = new ChannelGridViewAdapter(getActivity());

			// Columns are set before the adapter is attached so the first layout already uses the
			// right count.
			setGridNumColumns(getResources().getConfiguration().orientation);
			channelGrid.setAdapter(gridAdapter);
		}
	}

	@Override
	public void onFilter() {
		// Opens the filter panel; it closes again through the sure or exit button.
		filterPanel.setVisibility(View.VISIBLE);
		super.onFilter();
	}

	void setGridNumColumns(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Fallback when no adapter exists yet; with 3 portrait columns this gives (int) 5.1 =
			// 5.
			int columns = (int) (Global.onlineGridColumns * 1.7);
			// The imageWidth check keeps the division below from dividing by zero.
			if (gridAdapter != null && gridAdapter.imageWidth != 0) {
				// Fits as many thumbnails as screenHeight allows; 1280 px over 200 px images gives
				// 6 columns.
				columns = Global.screenHeight / gridAdapter.imageWidth;
			}
			channelGrid.setNumColumns(columns);
		} else {
			channelGrid.setNumColumns(Global.onlineGridColumns);
		}

	}

}
