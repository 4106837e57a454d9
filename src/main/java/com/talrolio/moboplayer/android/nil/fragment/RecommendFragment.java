/*
 * Shows a tabbed pager of recommended apps and games, where each page is a list filled from a
 * remote JSON feed and tapping a row queues that item's download. onCreate sizes the per-page view
 * and adapter arrays from the title resource, and onCreateView inflates the themed layout, binds
 * pager to indicator and starts two fetches. Both fetches report to mOnJsonSuccessReturnListener,
 * which routes each list to page 0 or 1 by the type of its first entry and asks the pager to
 * rebuild. The pager creates each ListView lazily and keeps it in listArray, so a page's view and
 * adapter are reused for the fragment's lifetime.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.RecommendAdapter;
import com.talrolio.moboplayer.android.nil.data.RecommendData;
import com.talrolio.moboplayer.android.nil.data.RecommendDataArray;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.view.ProtectedViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

public class RecommendFragment extends BaseFragment {
	/**
	 * The four URLs form two language pairs; onCreateView picks one pair from the device language.
	 */
	public static final String recommendAppUrl = "https://www.player-updates.example/update/category_app.json";
	public static final String recommendGameUrl = "https://www.player-updates.example/update/category_game.json";
	
	public static final String recommendAppUrl_en = "https://www.player-updates.example/update/category_app_en.json";
	public static final String recommendGameUrl_en = "https://www.player-updates.example/update/category_game_en.json";
	
	TabPageIndicator fragment_indicator;
	ViewPager fragment_viewpager;
	
	/**
	 * Parallel arrays indexed by page position, all sized in onCreate from the title resource so
	 * page count, views and adapters stay aligned.
	 */
	String[] titleArray = null;
	ListView[] listArray = null;
	RecommendAdapter[] adapterArray = null;
	
	int currentPosition = 0;

	/**
	 * Only the screen width is stored, under "WIDTH"; the fragment is built with the no-argument
	 * constructor so the framework can recreate it from its arguments.
	 */
	public static RecommendFragment getInstance(int screenWidth, MainInterface mi) {
		RecommendFragment fragment = new RecommendFragment();
		Bundle args = new Bundle();
		args.putInt("WIDTH", screenWidth);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view is created, because the pager adapter's getCount reads
        // titleArray.
        titleArray = getResources().getStringArray(R.array.recommend_title_array);
        listArray = new ListView[titleArray.length];
        adapterArray = new RecommendAdapter[titleArray.length];
    }

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, container, savedInstanceState);
		
		// Wrapping the context in a theme applies the indicator style to these inflated views
		// only, leaving the activity theme untouched.
		LayoutInflater inflater = layoutInflater.cloneInContext(
		        new ContextThemeWrapper(getActivity(), R.style.StyledIndicators)
		);
		
		View view = null;
        view = inflater.inflate(R.layout.f_recommend, null);
		
		fragment_indicator = (TabPageIndicator)view.findViewById(R.id.fragment_indicator);
		fragment_viewpager = (ProtectedViewPager)view.findViewById(R.id.fragment_viewpager);
		
		fragment_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		// The adapter is set before the indicator binds, since the indicator reads page count and
		// titles from the pager's adapter.
		fragment_viewpager.setAdapter(mPagerAdapter);
		fragment_indicator.setViewPager(fragment_viewpager);
		
		// Chinese locales get the localized lists, all others the English ones
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if(language.contains("zh")){
			// The two requests run independently and share one listener, so arrival order does not
			// matter: the content type picks the page.
			updateData(recommendAppUrl);
			updateData(recommendGameUrl);
			
		}else{
			updateData(recommendAppUrl_en);
			updateData(recommendGameUrl_en);
		}
		
		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        mi.setActionBarTitle(mi.getSupportActionBar(), getString(R.string.menu_title_recommend));
        mi.changeMenuStyle(7);
    }
	
	/**
	 * Creates a list with an empty adapter and records the adapter at the same index, which is
	 * where onSuccess later pushes data.
	 */
	ListView getRecommendListView(int index){
		ListView recommend_list = new ListView(getActivity());
		
		RecommendAdapter mRecommendAdapter = new RecommendAdapter(getActivity(), null);
		adapterArray[index] = mRecommendAdapter;
		
		recommend_list.setCacheColorHint(Color.TRANSPARENT);
		recommend_list.setAdapter(mRecommendAdapter);
		recommend_list.setOnItemClickListener(mOnItemClickListener);
		
		return recommend_list;
	}
	
	/**
	 * Sends an asynchronous GET whose JSON body is deserialized into RecommendDataArray and
	 * delivered to mOnJsonSuccessReturnListener, with a loading indicator shown meanwhile.
	 */
	void updateData(String url){
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(IHttpProxy.Action.GET)
		.setOnSuccessListener(mOnJsonSuccessReturnListener)
		.setURL(url)
		.setClassOfT(RecommendDataArray.class)
		.setShowLoadingProgress(true)
		.execute();
	}
	
	OnJsonSuccessReturnListener mOnJsonSuccessReturnListener = new OnJsonSuccessReturnListener(){

		@Override
		public void onSuccess(Object objDeserialized) {
			// The instanceof test also rejects null; results of any other type are ignored.
			if(objDeserialized != null && objDeserialized instanceof RecommendDataArray){
				RecommendData[] tempList = ((RecommendDataArray)objDeserialized).appList;
				// An empty list changes nothing and skips the pager refresh.
				if(tempList.length>0){
					// the type of the first entry decides which page the list belongs to
					if(tempList[0].appType.equals("\u6e38\u620f") || tempList[0].appType.equals("Game")){
						adapterArray[0].setData(tempList);
						
					}else if(tempList[0].appType.equals("\u5e94\u7528") || tempList[0].appType.equals("Application")){
						adapterArray[1].setData(tempList);
					}
					
					// Together with POSITION_NONE this makes the pager re-instantiate its pages,
					// which re-adds the cached lists.
					mPagerAdapter.notifyDataSetChanged();
				}
			}
		}
		
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// The item comes from the row's view tag rather than from position; rows without a
			// RecommendData tag are ignored.
			Object objTag = view.getTag();
			
			if(objTag != null && objTag instanceof RecommendData){
				RecommendData tempData = (RecommendData)objTag;
				// Only appUrl_1 is used as the download source.
				String fileUrl = tempData.appUrl_1;
				MoboDownloadManager.getInstance(getActivity()).addDownloadTask(fileUrl);
			}
		}
		
		
	};
	
	PagerAdapter mPagerAdapter = new PagerAdapter(){

		@Override
		public int getCount() {
			return titleArray.length;
		}

		// forces the pages to be rebuilt on notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Page keys are the ListViews themselves, because instantiateItem returns the view.
			return arg0 == arg1;
		}
		
		@Override
        public Object instantiateItem(View container, int position) {
			// Built on first request; the view survives destroyItem in listArray, so returning to
			// a page reuses it with its data.
			if(listArray[position]==null){
				listArray[position] = getRecommendListView(position);
			}
			
	        ((ViewPager) container).addView(listArray[position]);
	        return listArray[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container only; the cached entry stays.
            container.removeView(listArray[position]);
        }
        
        /**
         * We want the indicator be bound with the page. So implementation of getPageTitle will be necessary here.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles may contain HTML markup, which is rendered into styled text.
            return Html.fromHtml(titleArray[position]);
        }
	};
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int result) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPosition = arg0;
		}
		
	};

}
