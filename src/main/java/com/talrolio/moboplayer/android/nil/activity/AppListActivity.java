/*
 * Shows a two-tab list of apps and games. onCreate builds the title bar, then builds each tab page
 * in code: a banner ViewPager above a pull-to-refresh list. It gives both pages to the outer pager
 * through ViewPagerAdapter. Network calls go through AppInterface. Their listeners store results
 * in activity fields such as hotAppList and appList, then attach or refresh adapters, which read
 * those same fields on every call. Lists are fetched in pages of amountPerPage, and the next page
 * number comes from how many items are already held.
 */
package com.talrolio.moboplayer.android.nil.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MoboApplication;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.app.GetAppListResult;
import com.talrolio.moboplayer.android.nil.data.app.GetHotAppListResult;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.AppInterface;
import com.talrolio.moboplayer.android.nil.view.ProtectedViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AppListActivity extends BaseActivity {

	Button backButton;
	LinearLayout titleLayout;

	LinearLayout contentLayout;
	LinearLayout tabLayout;
	ViewPager viewPager;
	LinearLayout appLayout;// 应用tab页面
	LinearLayout gameLayout;// 游戏tab页面

	ViewPager appViewPager;// 应用上的焦点图
	PullToRefreshListView appListView;// 应用列表
	ViewPager gameViewPager;// 游戏上的焦点图
	PullToRefreshListView gameListView;// 游戏列表

	ArrayList<GetHotAppListResult.HotApp> hotAppList;// 应用焦点图列表
	ArrayList<GetHotAppListResult.HotApp> hotGameList;// 游戏焦点图列表

	ArrayList<GetAppListResult.AppBrief> appList;// 应用列表
	/**
	 * Page size for every list request, and the divisor for the next page number.
	 */
	int amountPerPage = 10;
	AppListAdapter appAdapter = new AppListAdapter();

	ArrayList<GetAppListResult.AppBrief> gameList;// 游戏列表
	GameListAdapter gameAdapter = new GameListAdapter();

	boolean isThereMoreApp = true;
	boolean isThereMoreGame = true;

	ArrayList<ImageView> appScrollViews;
	ArrayList<ImageView> gameScrollViews;

	/**
	 * Base image options: cache in memory and on disc, decode downsampled by a power of two, and
	 * use RGB_565 (2 bytes per pixel instead of 4). buildImageOptions clones these and swaps only
	 * the placeholder drawables.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobo_fail_2020)
			.showImageOnFail(R.drawable.mobo_fail_2020).showImageOnLoading(R.drawable.mobo_loading_2020)
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();

	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_list_activity);

		// The shorter display side, whatever the orientation, e.g. 1080x1920 gives 1080. Banner
		// height and list logo size are both derived from it.
		screenWidth = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		backButton = (Button) findViewById(R.id.app_list_backbutton);
		titleLayout = (LinearLayout) findViewById(R.id.app_list_titlelayout);

		int height = ((MoboApplication) getApplication()).mi.getSupportActionBar().getHeight();
		if (height > 0) {
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			backButton.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		} else {
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		contentLayout = (LinearLayout) findViewById(R.id.app_list_contentlayout);
		tabLayout = (LinearLayout) findViewById(R.id.app_list_tabslayout);
		// The view found here is a ProtectedViewPager, kept in a plain ViewPager field.
		viewPager = (ProtectedViewPager) findViewById(R.id.app_list_viewpager);

		// The pages are built in code and kept in fields, so ViewPagerAdapter adds and removes
		// these same instances each time the outer pager asks for them.
		appLayout = new LinearLayout(this);
		appLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		appLayout.setOrientation(LinearLayout.VERTICAL);
		appViewPager = new ViewPager(this);
		appLayout.addView(appViewPager);
		appListView = new PullToRefreshListView(this);
		appLayout.addView(appListView);
		gameLayout = new LinearLayout(this);
		gameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gameLayout.setOrientation(LinearLayout.VERTICAL);
		gameViewPager = new ViewPager(this);
		gameLayout.addView(gameViewPager);
		gameListView = new PullToRefreshListView(this);
		gameLayout.addView(gameListView);

		// Set only after both page layouts exist, because instantiateItem adds appLayout and
		// gameLayout directly.
		viewPager.setAdapter(new ViewPagerAdapter());
	}

	/**
	 * Fetches the app banners. On success it stores the list, builds one ImageView per entry, and
	 * only then sets a new AppViewPagerAdapter, whose getCount reads appScrollViews.
	 */
	private void getHotAppList() {

		OnJsonSuccessReturnListener getHotAppListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

				GetHotAppListResult result = (GetHotAppListResult) objDeserialized;
				if (result == null || result.result_code != 0) {
					showToast("数据加载失败");
					return;
				}

				hotAppList = result.result;
				initHotAppScrollViews();
				appViewPager.setAdapter(new AppViewPagerAdapter());
			}
		};

		AppInterface.getHotAppList(this, getHotAppListener);
	}

	private void initHotAppScrollViews() {
		// With a null or empty list, no views are built and appScrollViews may stay null; the
		// banner adapter then reports 0 pages.
		if (hotAppList == null || hotAppList.size() == 0) {
			return;
		}
		// An existing list is reused, and new banner views are added after any views already in
		// it.
		if (appScrollViews == null) {
			appScrollViews = new ArrayList<ImageView>();
		}
		for (int i = 0; i < hotAppList.size(); i++) {
			ImageView imgView = new ImageView(this);
			// The banner is 2/5 of screenWidth tall, e.g. 1080 gives 432 px. FIT_XY stretches the
			// image to fill it.
			imgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth * 2 / 5));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The banner options use the larger loading and failure drawables in place of those in
			// the base options.
			ImageLoader.getInstance().displayImage(hotAppList.get(i).imgUrl, imgView, buildImageOptions(R.drawable.mobo_loading_7228, R.drawable.mobo_fail_7228));
			appScrollViews.add(imgView);
		}
	}

	private void getHotGameList() {

		OnJsonSuccessReturnListener getHotGameListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

			}
		};

		AppInterface.getHotGameList(this, getHotGameListener);
	}

	/**
	 * Requests page 1 of the app list. On success it replaces appList and attaches appAdapter. A
	 * failed or null result returns quietly, without a toast.
	 */
	private void initAppList() {

		OnJsonSuccessReturnListener getAppListListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

				GetAppListResult result = (GetAppListResult) objDeserialized;
				if (result == null || result.result_code != 0) {
					return;
				}

				appList = result.result;
				appListView.setAdapter(appAdapter);
			}
		};

		AppInterface.getAppList(this, getAppListListener, 1, amountPerPage);
	}

	private void installApp(String downloadUrl) {

	}

	/**
	 * Appends the next page of apps. appList must already be non-null, which means initAppList has
	 * succeeded, because its size picks the page.
	 */
	private void getMoreAppList() {

		OnJsonSuccessReturnListener getMoreAppListListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

				GetAppListResult result = (GetAppListResult) objDeserialized;
				if (result == null || result.result_code != 0) {
					return;
				}

				// Adds the new items after the existing ones, then notifies the adapter so the
				// list reads the new count.
				appList.addAll(result.result);
				appAdapter.notifyDataSetChanged();
			}
		};

		// The next page is size / amountPerPage + 1 using integer division, e.g. 20 held items
		// gives page 3.
		AppInterface.getAppList(this, getMoreAppListListener, appList.size() / amountPerPage + 1, amountPerPage);
	}

	private void initGameList() {

		OnJsonSuccessReturnListener getGameListListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

			}
		};

		AppInterface.getGameList(this, getGameListListener, 1, amountPerPage);
	}

	private void getMoreGameList() {

		OnJsonSuccessReturnListener getMoreGameListListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

			}
		};

		// Uses the same page formula as the app list, so gameList must be non-null here.
		AppInterface.getGameList(this, getMoreGameListListener, gameList.size() / amountPerPage + 1, amountPerPage);
	}

	/**
	 * Two fixed pages: position 0 is appLayout and position 1 is gameLayout.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			// The layout is removed from the pager so that a later instantiateItem can add it
			// again; a view that still has a parent cannot be added a second time.
			if (arg1 == 0) {
				((ViewPager) arg0).removeView(appLayout);
			} else if (arg1 == 1) {
				((ViewPager) arg0).removeView(gameLayout);
			}
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			if (arg1 == 0) {
				((ViewPager) arg0).addView(appLayout);
				return appLayout;
			} else if (arg1 == 1) {
				((ViewPager) arg0).addView(gameLayout);
				return gameLayout;
			}

			// Only reached for positions outside 0 and 1, which getCount never produces.
			return null;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, because instantiateItem returns the layout it added.
			return arg0 == arg1;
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
			// Nothing is saved, and restoreState ignores its input, so pager state is not kept
			// across recreation.
			return null;
		}

	}

	/**
	 * One banner page per ImageView in appScrollViews, indexed by position.
	 */
	private class AppViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			// Any exception during removal, such as an index no longer in the list, is caught and
			// only printed.
			try {
				((ViewPager) arg0).removeView(appScrollViews.get(arg1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// With no views built yet, there are zero pages.
			return appScrollViews != null ? appScrollViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(appScrollViews.get(arg1));
			return appScrollViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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
	 * Binds appList rows into the shared row layout, caching each row's child views in a
	 * ViewHolder stored as the view's tag.
	 */
	private class AppListAdapter extends BaseAdapter {

		/**
		 * Same settings as the activity's base options, held per adapter.
		 */
		public DisplayImageOptions logoOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobo_fail_2020)
				.showImageOnFail(R.drawable.mobo_fail_2020).showImageOnLoading(R.drawable.mobo_loading_2020).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler()).build();

		@Override
		public int getCount() {
			return appList != null ? appList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return appList != null ? appList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id, so ids are not stable when the list changes.
			return arg0;
		}

		class ViewHolder {
			ImageView logoImg;
			TextView nameText;
			TextView infoText;
			Button installButton;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// Only new rows are inflated and looked up. A recycled row keeps its holder in the
			// tag, so findViewById runs once per row view.
			if (arg1 == null) {
				arg1 = getLayoutInflater().inflate(R.layout.app_list_listview, null);
				ViewHolder vh = new ViewHolder();
				vh.logoImg = (ImageView) arg1.findViewById(R.id.app_list_listview_image);
				// The logo is a square one eighth of screenWidth, e.g. 1080 gives 135 px, with 3
				// px padding on each side.
				vh.logoImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8));
				vh.logoImg.setPadding(3, 3, 3, 3);
				vh.nameText = (TextView) arg1.findViewById(R.id.app_list_listview_nametext);
				vh.infoText = (TextView) arg1.findViewById(R.id.app_list_listview_datetext);
				vh.installButton = (Button) arg1.findViewById(R.id.app_list_listview_installbutton);
				arg1.setTag(vh);
			}
			// Declared final so the click listener can capture it. The listener is replaced on
			// every bind, so a recycled row acts on its current item.
			final GetAppListResult.AppBrief item = appList.get(arg0);
			((ViewHolder) arg1.getTag()).nameText.setText(item.appName);
			((ViewHolder) arg1.getTag()).infoText.setText(item.downloadTimes + "  " + item.appSize);
			ImageLoader.getInstance().displayImage(item.imgUrl, ((ViewHolder) arg1.getTag()).logoImg, logoOptions);
			((ViewHolder) arg1.getTag()).installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					installApp(item.downloadUrl);
				}
			});

			return arg1;
		}
	}

	/**
	 * Same binding as AppListAdapter, but reads gameList.
	 */
	private class GameListAdapter extends BaseAdapter {

		public DisplayImageOptions logoOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobo_fail_2020)
				.showImageOnFail(R.drawable.mobo_fail_2020).showImageOnLoading(R.drawable.mobo_loading_2020).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
				.handler(new Handler()).build();

		@Override
		public int getCount() {
			return gameList != null ? gameList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return gameList != null ? gameList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			ImageView logoImg;
			TextView nameText;
			TextView infoText;
			Button installButton;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			if (arg1 == null) {
				arg1 = getLayoutInflater().inflate(R.layout.app_list_listview, null);
				ViewHolder vh = new ViewHolder();
				vh.logoImg = (ImageView) arg1.findViewById(R.id.app_list_listview_image);
				vh.logoImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8, screenWidth / 8));
				vh.logoImg.setPadding(3, 3, 3, 3);
				vh.nameText = (TextView) arg1.findViewById(R.id.app_list_listview_nametext);
				vh.infoText = (TextView) arg1.findViewById(R.id.app_list_listview_datetext);
				vh.installButton = (Button) arg1.findViewById(R.id.app_list_listview_installbutton);
				arg1.setTag(vh);
			}
			final GetAppListResult.AppBrief item = gameList.get(arg0);
			((ViewHolder) arg1.getTag()).nameText.setText(item.appName);
			((ViewHolder) arg1.getTag()).infoText.setText(item.downloadTimes + "  " + item.appSize);
			ImageLoader.getInstance().displayImage(item.imgUrl, ((ViewHolder) arg1.getTag()).logoImg, logoOptions);
			((ViewHolder) arg1.getTag()).installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					installApp(item.downloadUrl);
				}
			});

			return arg1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume to time each visit to this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Used by the callbacks, which run on the activity, to show a long toast.
	 */
	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies caching, scaling and bitmap settings from options through cloneFrom, then overrides
	 * the placeholders. failId serves both an empty URI and a failed load, and loadingId shows
	 * while loading.
	 */
	public DisplayImageOptions buildImageOptions(int loadingId, int failId) {
		DisplayImageOptions option = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(failId).showImageOnFail(failId)
				.showImageOnLoading(loadingId).build();
		return option;
	}
}
