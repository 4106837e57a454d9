/*
 * Shows a tabbed ranking screen. It first fetches the category list, then builds one page per
 * category. Each page holds a pull-to-refresh topic list whose first row is an auto-advancing
 * poster carousel. Every per-category structure (pageViews, adapterList, postViewPagerList,
 * postViewsList, listArray, isListInited, topicList) is filled in the same loop order, so index i
 * means the same category in each. A tab strip and the outer pager keep each other in sync through
 * setItem. Topic lists load lazily when a tab is first chosen, grow by page when the last row
 * shows, and reload on pull-down. A Timer posts to a Handler every four seconds to move the
 * selected tab's carousel.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.hotrank.GetHotRankTopResult;
import com.talrolio.moboplayer.android.nil.data.hotrank.GetHotRankTopicListResult;
import com.talrolio.moboplayer.android.nil.data.hotrank.Poster;
import com.talrolio.moboplayer.android.nil.data.hotrank.RankCategory;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.RankInterfaces;
import com.talrolio.moboplayer.android.nil.view.ProtectedViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HotClassification extends BaseFragment {
	private ViewPager viewPager;
	/**
	 * One vertical container per category, each holding that category's topic list; served to the
	 * outer pager by RankPageAdapter.
	 */
	private ArrayList<LinearLayout> pageViews;
	RankTabs rankTabs;
	/**
	 * Poster carousel per category; the same view object is also returned as row 0 of that
	 * category's list.
	 */
	ArrayList<ViewPager> postViewPagerList;
	/**
	 * Page size for every topic request; getMore also uses it to decide whether another page can
	 * exist.
	 */
	private final int amountPerPage = 10;
	/**
	 * Drives poster auto-advance; created once categories arrive and cancelled in onDestroyView.
	 */
	Timer timer;
	/**
	 * Set in onDestroyView so a category response arriving afterwards does not start a new timer.
	 */
	private boolean viewDestroyed;
	/**
	 * A single flag shared by all tabs, so only one load-more request runs at a time across the
	 * whole screen.
	 */
	private boolean isLoadingMore;
	/**
	 * Default only; onCreate replaces it with a value derived from screen width.
	 */
	private int posterHeight = 100;
	private int posterTextSize = 15;
	/**
	 * Size of the list row thumbnails, padding included; computed in onCreate.
	 */
	private int listPosterWidth, listPosterHeight;
	private int listPosterPadding = 6;
	LinearLayout tabLayout;
	private int tabTextSize = 12;
	private ArrayList<RankCategory> categoryList;
	/**
	 * One topic list per category; starts as empty lists once categories arrive and is replaced by
	 * the first page or a refresh.
	 */
	private ArrayList<ArrayList<Topic>> topicList;

	ArrayList<LinearLayout> posterLayoutList = new ArrayList<LinearLayout>();
	private ArrayList<BaseAdapter> adapterList;
	ArrayList<PullToRefreshListView> listArray;
	/**
	 * Per category, true once its first page has been wired into its list; cleared in
	 * onDestroyView so late responses are ignored.
	 */
	ArrayList<Boolean> isListInited;

	/**
	 * Per category, the poster frames that PosterAdapter pages through; null posters are skipped,
	 * so sizes can be smaller than the server list.
	 */
	ArrayList<ArrayList<FrameLayout>> postViewsList;
	/**
	 * Index of the selected tab, -1 when none; the poster timer reads it.
	 */
	int currentTotalIndex = -1;

	public HotClassification(int screenWidth, MainInterface mi) {
		super(screenWidth, mi);
	}

	// Advances the poster pager of the current tab, wrapping to the first poster.
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The index is -1 before any tab is chosen and after onDestroyView, so no carousel
			// moves then.
			if (currentTotalIndex >= 0
					&& currentTotalIndex < postViewPagerList.size()) {
				ViewPager thisViewPager = postViewPagerList
						.get(currentTotalIndex);

				// With 3 posters the carousel steps 0 → 1 → 2 → 0.
				int count = postViewsList.get(currentTotalIndex).size();
				int currentIndex = thisViewPager.getCurrentItem();
				if (currentIndex == count - 1) {
					thisViewPager.setCurrentItem(0);
				} else {
					thisViewPager.setCurrentItem(currentIndex + 1);
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// For a 720 px wide screen: (int) (720 * 0.39) = 280 px.
		posterHeight = (int) (screenWidth * 0.39);
		if (screenWidth >= 720) {
			posterTextSize = 16;
			tabTextSize = 13;
		} else {
			posterTextSize = 13;
			tabTextSize = 11;
		}

		listPosterPadding = 9;
		// For width 720: 720 * 19 / 100 = 136, so height = 136 * 3 / 2 + 18 = 222 and width = 136
		// + 18 = 154; the 9 px padding on each side is included.
		listPosterHeight = (screenWidth * 19 / 100) * 3 / 2 + listPosterPadding
				* 2;
		listPosterWidth = screenWidth * 19 / 100 + listPosterPadding * 2;
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		viewDestroyed = false;
		// The per-category lists are rebuilt each time a view is created, because onDestroyView
		// leaves them stale.
		topicList = new ArrayList<ArrayList<Topic>>();
		adapterList = new ArrayList<BaseAdapter>();
		postViewPagerList = new ArrayList<ViewPager>();
		listArray = new ArrayList<PullToRefreshListView>();
		isListInited = new ArrayList<Boolean>();

		View layout = inflater.inflate(
				R.layout.hot_classification_fragment_layout, container, false);
		viewPager = (ProtectedViewPager) layout
				.findViewById(R.id.hot_classification_viewpager);
		tabLayout = (LinearLayout) layout
				.findViewById(R.id.hot_classification_tabs);
		postViewsList = new ArrayList<ArrayList<FrameLayout>>();
		// Asynchronous; the layout is returned empty and filled once the category response
		// arrives.
		initTopViews();

		return layout;
	}

	private void initTopViews() {
		OnJsonSuccessReturnListener initTopViewsListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				GetHotRankTopResult result = (GetHotRankTopResult) objDeserialized;
				// A result_code of 0 marks success; any other code, or an empty category list,
				// only shows a failure toast.
				if (result.result_code == 0) {

					categoryList = result.result;
					if (categoryList != null && categoryList.size() > 0) {

						// Each category needs an empty topic list before adapters are built, since
						// RankListAdapter.getCount reads topicList.get(index) straight away.
						for (int i = 0; i < categoryList.size(); i++) {
							topicList.add(new ArrayList<Topic>());
						}

						// Views must exist before the first list loads, because
						// initTopicListHandle attaches to listArray entries created there.
						initTopViewsHandle();
						initTopicList(0);

					} else {
						showToast("数据加载失败");
					}
				} else {
					showToast("数据加载失败");
				}
			}
		};
		RankInterfaces.getRankCategorys(initTopViewsListener, mi);
	}

	/**
	 * Builds, in category order, one adapter, one page, one carousel, its poster frames and one
	 * pull-to-refresh list per category. It then installs the outer pager and tab strip and starts
	 * the carousel timer. postViewPagerList and postViewsList are not cleared here, only in
	 * onCreateView.
	 */
	private void initTopViewsHandle() {

		pageViews = new ArrayList<LinearLayout>();
		adapterList.clear();
		for (int i = 0; i < categoryList.size(); i++) {
			RankListAdapter thisAdapter = new RankListAdapter(i);
			adapterList.add(thisAdapter);

			LinearLayout thisPage = new LinearLayout(mi);
			thisPage.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			thisPage.setOrientation(LinearLayout.VERTICAL);
			pageViews.add(thisPage);

			ViewPager thisViewPager = new ViewPager(mi);

			thisViewPager
					.setBackgroundResource(R.color.hotclassification_back_gray);
			postViewPagerList.add(thisViewPager);

			ArrayList<FrameLayout> thisLayouts = new ArrayList<FrameLayout>();
			postViewsList.add(thisLayouts);

			if (categoryList.get(i).list != null
					&& categoryList.get(i).list.size() > 0) {
				for (int j = 0; j < categoryList.get(i).list.size(); j++) {
					// Null posters are skipped, so carousel positions may be fewer than the
					// server's poster count.
					final Poster poster = categoryList.get(i).list.get(j);
					if (poster != null) {
						FrameLayout thisLayout = new FrameLayout(mi);
						thisLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								posterHeight));
						ImageView iv = new ImageView(mi);

						iv.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, posterHeight));
						iv.setScaleType(ScaleType.FIT_XY);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Non-http urls are video ids opened in-app
								if (poster.url != null
										&& !poster.url.startsWith("http")) {
									String videoId = poster.url;
									Bundle bd = new Bundle();
									bd.putString("videoId", videoId);
									// Passes the current action bar title as the parent info of
									// the detail screen.
									FragmentInfo info = new FragmentInfo(mi
											.getSupportActionBar().getTitle()
											.toString(), 0);
									Fragment fragment = new VideoDetailFragment(
											screenWidth, mi, info);
									fragment.setArguments(bd);
									mi.push(fragment);
								} else if (poster.url != null) {
									Intent it = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(poster.url));
									startActivity(it);
								}
							}
						});
						ImageLoader.getInstance().displayImage(
								poster.img,
								iv,
								buildImageOptions(
										R.drawable.mobo_loading_7228,
										R.drawable.mobo_fail_7228));
						TextView thisText = new TextView(mi);
						thisText.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, posterHeight * 9
										/ 32, Gravity.BOTTOM));
						thisText.setTextColor(Color.WHITE);
						thisText.setBackgroundColor(mi
								.getResources()
								.getColor(R.color.hotclassification_poster_text_gray));
						thisText.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						thisText.setPadding(20, 0, 0, 0);
						thisText.setText(poster.name);
						thisText.setTextSize(posterTextSize);
						thisLayout.addView(iv);
						thisLayout.addView(thisText);

						thisLayouts.add(thisLayout);
					}
				}
				thisViewPager.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, posterHeight));

				// A category with no posters gets a pager without an adapter and an empty entry in
				// postViewsList.
				thisViewPager.setAdapter(new PosterAdapter(i));
			}

			Log.e("-----",
					"    PullToRefreshListView thisList = new PullToRefreshListView(mi);");
			// The list is added to its page now, but gets its adapter and listeners only after its
			// first page of topics arrives.
			PullToRefreshListView thisList = new PullToRefreshListView(mi);
			listArray.add(thisList);
			isListInited.add(false);

			thisList.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			thisPage.addView(thisList);
		}

		Log.e("-----", "etAdapter(new RankPageAdapter());");
		// Swiping the outer pager calls RankPageChangeListener, which selects the matching tab.
		viewPager.setAdapter(new RankPageAdapter());
		viewPager.setOnPageChangeListener(new RankPageChangeListener());

		// The RankTabs constructor calls setItem(0), which moves the pager to page 0 and requests
		// topics for category 0.
		rankTabs = new RankTabs(mi);
		tabLayout.removeAllViews();
		tabLayout.addView(rankTabs);

		// TimerTask runs on the Timer's own thread, so it only posts a message and leaves view
		// work to timerHandler.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendEmptyMessage(0);
			}
		};
		if (viewDestroyed)
			return;
		timer = new Timer();
		// First advance after 4 s, then every 4 s until the timer is cancelled.
		timer.schedule(task, 4000, 4000);

	}

	/**
	 * Requests page 1 for a category unless it is already wired. The flag is set only when the
	 * response arrives, so each call made before then sends its own request.
	 */
	private void initTopicList(final int index) {
		if (!isListInited.get(index)) {
			OnJsonSuccessReturnListener initListListener = new OnJsonSuccessReturnListener() {
				@Override
				public void onSuccess(Object objDeserialized) {
					// onDestroyView empties isListInited, so a response arriving after the view is
					// gone returns here.
					if (index >= isListInited.size())
						return;
					GetHotRankTopicListResult result = (GetHotRankTopicListResult) objDeserialized;
					if (result.result_code == 0) {

						// The topics are stored before the handle step because the adapter reads
						// them from topicList.
						topicList.set(index, result.result);
						initTopicListHandle(index);
						isListInited.set(index, true);
					} else {
						showToast("数据加载失败");
					}
				}
			};
			RankInterfaces.getRankTopics(categoryList.get(index).id, 1,
					amountPerPage, initListListener, mi);
		}
	}

	/**
	 * Attaches the adapter, paging, refresh and click listeners to a category's list, once, and
	 * only when its first page holds at least one topic.
	 */
	private void initTopicListHandle(final int index) {

		ArrayList<Topic> list = topicList.get(index);
		if (index >= 0 && index < categoryList.size() && list != null
				&& list.size() > 0) {
			if (!isListInited.get(index)) {
				listArray.get(index).getRefreshableView()
						.setAdapter(adapterList.get(index));
				listArray.get(index).getRefreshableView().setDividerHeight(0);
				// Reaching the last row asks for the next page.
				listArray.get(index)
						.setOnLastItemVisibleListener(
								new OnLastItemVisibleListener() {
									@Override
									public void onLastItemVisible() {
										getMore(index);
									}
								});
				// Pulling down reloads page 1.
				listArray.get(index).setOnRefreshListener(
						new OnRefreshListener() {
							@Override
							public void onRefresh(PullToRefreshBase refreshView) {
								refresh(index);
							}
						});
				listArray.get(index).getRefreshableView().invalidate();
				listArray.get(index).invalidate();
				listArray
						.get(index)
						.setOnItemClickListener(
								new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int itemIndex, long id) {
										// Header rows of the underlying ListView shift click
										// positions. With a header count of 1, itemIndex 2 maps to
										// topic 0.
										int offset = listArray.get(index)
												.getRefreshableView()
												.getHeaderViewsCount();

										// The first adapter row is the poster pager
										int position = itemIndex - offset - 1;
										Topic targetTopic = topicList.get(index)
												.get(position);
										Bundle bd = new Bundle();
										bd.putSerializable("item", targetTopic);
										Fragment fragment = new TopicList(
												screenWidth, mi,
												thisFragmentInfo);
										fragment.setArguments(bd);
										mi.push(fragment);
									}
								});
				isListInited.set(index, true);
			}
		}
	}

	/**
	 * Loads the next page only when the list length is a whole number of pages. For example, 20
	 * topics requests page 20 / 10 + 1 = 3, while 15 topics sends nothing because the last page
	 * was short.
	 */
	private void getMore(final int index) {

		if (topicList != null) {
			ArrayList<Topic> thisList = topicList.get(index);
			if (thisList != null && categoryList != null) {
				int nowCount = thisList.size();
				// Only a full last page means more data may follow
				if (nowCount % amountPerPage <= 0 && !isLoadingMore) {
					OnJsonSuccessReturnListener getMoreListListener = new OnJsonSuccessReturnListener() {
						@Override
						public void onSuccess(Object objDeserialized) {
							// Cleared on both success and network failure so later scrolls can try
							// again.
							isLoadingMore = false;
							GetHotRankTopicListResult result = (GetHotRankTopicListResult) objDeserialized;
							if (result.result_code == 0) {
								// New topics are appended, and the adapter is told so the list
								// grows in place.
								topicList.get(index).addAll(result.result);
								adapterList.get(index).notifyDataSetChanged();

							} else {
								showToast("数据加载失败");
							}
						}

						@Override
						public void onNetworkFail(Throwable error, String content) {
							isLoadingMore = false;
						}
					};

					// Set before the request so repeated last-item callbacks during the request
					// are ignored.
					isLoadingMore = true;
					RankInterfaces.getRankTopics(categoryList.get(index).id,
							nowCount / amountPerPage + 1,
							amountPerPage, getMoreListListener, mi);

				}
			}
		}
	}

	/**
	 * Reloads page 1 and replaces the category's topics. onRefreshComplete runs for success and
	 * for a non-zero result code, so the pull indicator closes in both cases.
	 */
	private void refresh(final int index) {
		if (topicList != null) {
			ArrayList<Topic> thisList = topicList.get(index);
			if (thisList != null && categoryList != null) {
				OnJsonSuccessReturnListener refreshListListener = new OnJsonSuccessReturnListener() {
					@Override
					public void onSuccess(Object objDeserialized) {
						GetHotRankTopicListResult result = (GetHotRankTopicListResult) objDeserialized;
						if (result.result_code == 0) {

							topicList.set(index, result.result);
							adapterList.get(index).notifyDataSetChanged();
							listArray.get(index).onRefreshComplete();
						} else {
							showToast("数据加载失败");
							listArray.get(index).onRefreshComplete();
						}
					}
				};
				RankInterfaces.getRankTopics(categoryList.get(index).id, 1,
						amountPerPage, refreshListListener, mi);
			}
		}
	}

	/**
	 * Row 0 is the carousel, and topic k sits at row k + 1, so the count is topics + 1.
	 */
	class RankListAdapter extends BaseAdapter {
		final int index;

		public RankListAdapter(int index) {
			this.index = index;
		}

		@Override
		public int getCount() {
			return topicList.get(index).size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : topicList.get(index)
					.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row 0 always returns the carousel itself. It carries no tag, so if it comes back as
			// convertView for a topic row, the null-tag check inflates a fresh row instead of
			// reusing it.
			if (position == 0) {
				convertView = postViewPagerList.get(index);
			} else {
				if (convertView == null || convertView.getTag() == null) {
					convertView = mi.getLayoutInflater().inflate(
							R.layout.rank_listview_layout, null);
					TopicTag tag = new TopicTag();
					tag.imageView = (ImageView) convertView
							.findViewById(R.id.rank_listview_image);
					// The thumbnail size and padding come from the values computed in onCreate.
					tag.imageView
							.setLayoutParams(new LinearLayout.LayoutParams(
									listPosterWidth, listPosterHeight));
					tag.imageView.setScaleType(ScaleType.FIT_XY);
					tag.imageView
							.setBackgroundResource(R.drawable.img_back_9);
					tag.imageView.setPadding(listPosterPadding,
							listPosterPadding, listPosterPadding,
							listPosterPadding);
					tag.title = (TextView) convertView
							.findViewById(R.id.rank_listview_title);
					tag.tags = (TextView) convertView
							.findViewById(R.id.rank_listview_tags);
					tag.ups = (TextView) convertView
							.findViewById(R.id.rank_listview_ups);
					convertView.setTag(tag);
				}
				Topic topic = topicList.get(index).get(position - 1);
				if (convertView == null)
					Log.d("test======", "convertview==null,position=" + position);
				try {
					// An OutOfMemoryError while loading is caught, so the row still shows its text
					// without the image.
					ImageLoader.getInstance().displayImage(
							topic.img,
							((TopicTag) convertView.getTag()).imageView,
							buildImageOptions(R.drawable.mobo_loading_2030,
									R.drawable.mobo_fail_2030));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				((TopicTag) convertView.getTag()).title.setText(topic.name);
				((TopicTag) convertView.getTag()).tags.setText(topic.info);
				((TopicTag) convertView.getTag()).ups.setText(Html
						.fromHtml("<font color='red'>" + topic.total
								+ "</font><font color='gray'> 人顶</font>"));
			}
			return convertView;
		}

		private class TopicTag {
			ImageView imageView;
			TextView title;
			TextView tags;
			TextView ups;
		}
	}

	/**
	 * Keeps the tab strip in step with swipes on the outer pager.
	 */
	class RankPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// setItem returns early when the index is unchanged, so a change started by setItem
			// does not loop back through here.
			rankTabs.setItem(arg0);
		}
	}

	/**
	 * Serves the prebuilt category pages, adding or removing them from the pager as it asks.
	 * instantiateItem returns the view itself, so isViewFromObject can compare by identity.
	 */
	class RankPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Horizontal tab strip. With up to five categories the tabs share the screen width equally.
	 * With more, each tab is a fifth of the width and the strip scrolls one tab at a time;
	 * currentOffsetIndex counts the tabs scrolled off the left edge.
	 */
	class RankTabs extends LinearLayout {

		private Scroller scroller;
		int currentOffsetIndex = 0;

		@SuppressLint("HandlerLeak")
		private Handler tvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				for (int i = 0; i < tvList.size(); i++) {
					if (msg.what == i) {
						setTextViewToSelected(tvList.get(i));
					} else {
						setTextViewToNormal(tvList.get(i));
					}
				}
			}
		};

		ArrayList<TextView> tvList;

		public RankTabs(Context context) {
			super(context);
			this.setOrientation(HORIZONTAL);
			scroller = new Scroller(context);

			tvList = new ArrayList<TextView>();

			// Three categories on a 720 px screen give three 240 px tabs.
			if (categoryList != null && categoryList.size() > 0
					&& categoryList.size() <= 5) {
				setFewViews();
				setItem(0);
				this.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			if (categoryList != null && categoryList.size() > 5) {
				setFullViews();
				setItem(0);
				// Eight categories on a 720 px screen give 720 / 5 * 8 = 1152 px, wider than the
				// screen so it can scroll.
				this.setLayoutParams(new LinearLayout.LayoutParams(screenWidth
						/ 5 * categoryList.size(), LayoutParams.WRAP_CONTENT));
			}
		}

		/**
		 * Called during drawing. It moves the content to the scroller's current position and
		 * requests another frame until the animation ends.
		 */
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				this.postInvalidate();
			}
		}

		/**
		 * Selecting a new in-range tab moves the outer pager, updates highlighting (delayed when
		 * the strip scrolls) and requests that category's topics if not yet wired. Repeating the
		 * current index does nothing.
		 */
		public void setItem(final int index) {
			if (tvList != null && tvList.size() != 0 && tvList.size() > index) {
				if (currentTotalIndex != index) {
					currentTotalIndex = index;
					viewPager.setCurrentItem(currentTotalIndex);

					// A one-shot timer that cancels itself after firing; it is cancelled straight
					// away when no scroll is needed.
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							tvHandler.sendEmptyMessage(index);
							timer.cancel();
						}
					};
					// With more than five tabs, scroll the strip when an edge tab is chosen
					if (tvList.size() > 5) {
						// At offset 0, tabs 0 to 4 are visible. Choosing tab 4 scrolls right to
						// offset 1, showing tabs 1 to 5.
						if (currentOffsetIndex == 0) {
							if (index == 4) {
								animationToRight();
								// The 300 ms delay matches the scroll duration, so the highlight
								// changes when the strip stops.
								timer.schedule(task, 300);
							} else {
								timer.cancel();
								for (int i = 0; i < tvList.size(); i++) {
									if (index == i) {
										setTextViewToSelected(tvList.get(i));
									} else {
										setTextViewToNormal(tvList.get(i));
									}
								}
							}
						} else if (currentOffsetIndex > 0) {
							// At offset k, choosing tab k scrolls left, and choosing tab k + 4
							// scrolls right only when a tab k + 5 exists.
							if (index == currentOffsetIndex) {
								animationToLeft();
								timer.schedule(task, 300);
							} else if ((index == currentOffsetIndex + 4)
									&& tvList.size() > currentOffsetIndex + 5) {
								animationToRight();
								timer.schedule(task, 300);
							} else {
								timer.cancel();
								for (int i = 0; i < tvList.size(); i++) {
									if (index == i) {
										setTextViewToSelected(tvList.get(i));
									} else {
										setTextViewToNormal(tvList.get(i));
									}
								}
							}
						}
					} else {
						timer.cancel();
						for (int i = 0; i < tvList.size(); i++) {
							if (index == i) {
								setTextViewToSelected(tvList.get(i));
							} else {
								setTextViewToNormal(tvList.get(i));
							}
						}
					}
					try {
						// Exceptions from the topic request are caught so a tab change still
						// completes.
						initTopicList(index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Scrolls one tab width over 300 ms. For width 720 at offset 1, the strip moves from x =
		 * 144 to x = 288.
		 */
		private void animationToRight() {
			scroller.startScroll(currentOffsetIndex * screenWidth / 5, 0,
					screenWidth / 5, 0, 300);
			invalidate();
			currentOffsetIndex++;
		}

		/**
		 * Mirror of animationToRight: scrolls back one tab width and lowers the offset.
		 */
		private void animationToLeft() {
			scroller.startScroll(currentOffsetIndex * screenWidth / 5, 0,
					-screenWidth / 5, 0, 300);
			invalidate();
			currentOffsetIndex--;
		}

		private void setTextViewToNormal(TextView tv) {
			tv.setTextColor(mi
					.getResources()
					.getColor(R.color.hotclassification_tag_text_gray));
			tv.setBackgroundResource(R.drawable.hotclassification_tag_normal);
		}

		private void setTextViewToSelected(TextView tv) {
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundResource(R.drawable.hotclassification_tag_selected);
		}

		private void setFewViews() {
			// Tabs are screenWidth / 9 tall. The tag holds the tab's index, which the click
			// listener passes to setItem.
			int width = screenWidth / categoryList.size();
			for (int i = 0; i < categoryList.size(); i++) {
				TextView thisTab = new TextView(mi);
				thisTab.setText(categoryList.get(i).title);
				thisTab.setTextSize(tabTextSize);
				thisTab.setLayoutParams(new LinearLayout.LayoutParams(width,
						screenWidth / 9));
				thisTab.setGravity(Gravity.CENTER);
				thisTab.setTag(i);
				thisTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItem((Integer) v.getTag());
					}
				});
				tvList.add(thisTab);
				this.addView(thisTab);
			}
		}

		/**
		 * Each tab gets a fixed fifth of the screen width, whatever the category count.
		 */
		private void setFullViews() {
			for (int i = 0; i < categoryList.size(); i++) {
				TextView thisTab = new TextView(mi);
				thisTab.setText(categoryList.get(i).title);
				thisTab.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth / 5, screenWidth / 9));
				thisTab.setGravity(Gravity.CENTER);
				thisTab.setTag(i);
				thisTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItem((Integer) v.getTag());
					}
				});
				tvList.add(thisTab);
				this.addView(thisTab);
			}
		}
	}

	/**
	 * Pages through the prebuilt poster frames of one category. Exceptions from adding or removing
	 * a frame are printed rather than thrown.
	 */
	class PosterAdapter extends PagerAdapter {
		final int index;

		public PosterAdapter(int index) {
			this.index = index;
		}

		@Override
		public void destroyItem(View v, int position, Object object) {
			try {
				((ViewPager) v).removeView(postViewsList.get(index)
						.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			Log.e("PosterAdapter", "getCount" + index);
			return postViewsList.get(index).size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			try {
				((ViewPager) v).addView(postViewsList.get(index)
						.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return postViewsList.get(index).get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * When lastFragmentInfo is set, restores the previous screen's title and menu style on the way
	 * out.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lastFragmentInfo != null) {
			mi.setActionBarTitle(mi.getSupportActionBar(),
					lastFragmentInfo.title);
			mi.changeMenuStyle(lastFragmentInfo.menuStyle);
		}
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Clearing isListInited makes pending topic callbacks return early. Setting -1 stops the
	 * carousel handler from moving anything, and the timer stops further ticks.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isListInited.clear();
		currentTotalIndex = -1;
		viewDestroyed = true;
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Sets this screen's title and menu style, then records them as thisFragmentInfo, which topic
	 * clicks pass on to the pushed TopicList.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(), "热门排行");
		mi.changeMenuStyle(0);
		thisFragmentInfo = new FragmentInfo(mi.getSupportActionBar()
				.getTitle().toString(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
