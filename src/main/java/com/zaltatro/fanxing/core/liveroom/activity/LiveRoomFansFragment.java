/*
 * Shows three fan rankings (live, thirty-day, super) for the current star, each in its own panel
 * that switches between loading, no-data, refresh and list states. Each load method reads the star
 * id from LiveRoomData, shows the loading state and sends a protocol request with a callback that
 * holds this fragment. The show-error methods fill the refresh panel's text and retry listener. A
 * single-thread scheduler created in onViewCreated runs FansRefreshTask periodically and is shut
 * down in onDetach. One tab listener and one scroll listener are shared by the tab group and all
 * three lists.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.helper.ProtocolHelper;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomData;
import com.zaltatro.fanxing.core.liveroom.a.FansListAdapter;
import com.zaltatro.fanxing.core.protocol.fans.LiveFansProtocol;
import com.zaltatro.fanxing.core.protocol.fans.SuperFansProtocol;
import com.zaltatro.fanxing.core.protocol.fans.ThirtyFansProtocol;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 粉丝榜片段
 *
 */
public class LiveRoomFansFragment extends BaseFragment {

	/**
	 * 直播粉丝榜视图
	 */
	FrameLayout liveFansLayout;
	
	/**
	 * 三十日粉丝榜视图
	 */
	FrameLayout thirtyFansLayout;
	
	/**
	 * 超级粉丝榜视图
	 */
	FrameLayout superFansLayout;
	
	/**
	 * 粉丝榜切换控件
	 */
	private RadioGroup fansTabGroup;
	
	/**
	 * Loading, refresh and no-data panels for each ranking; only one panel or the list of a
	 * ranking is visible at a time.
	 */
	private LinearLayout liveFansLoading, liveFansRefresh, liveFansNodata;
	private LinearLayout thirtyFansLoading, thirtyFansRefresh, thirtyFansNodata;
	private LinearLayout superFansLoading, superFansRefresh, superFansNodata;
	
	private ListView liveFansList, thirtyFansList, superFansList;
	
	/**
	 * 直播粉丝榜适配器
	 */
	FansListAdapter liveFansAdapter;
	
	/**
	 * 三十日粉丝榜适配器
	 */
	FansListAdapter thirtyFansAdapter;
	
	/**
	 * 超级粉丝榜适配器
	 */
	FansListAdapter superFansAdapter;
	
	/**
	 * 用于定时刷新粉丝榜的定时器
	 */
	private ScheduledExecutorService scheduler;
	
	/**
	 * 页面消息处理
	 */
	Handler handler=null;

	/**
	 * 协议帮助类对象
	 */
	ProtocolHelper protocolHelper = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fanxing_liveroom_fans_fragment,
				container, false);
	}
	
	/**
	 * Stops the periodic refresh when the fragment leaves its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	    if(scheduler!=null){
	    	// shutdown() prevents further periodic runs but does not interrupt a task that is
	    	// already running.
	    	scheduler.shutdown();
	    	// Clearing the field lets a later onViewCreated create a fresh scheduler instead of
	    	// reusing a shut-down one.
	    	scheduler = null;
	    	}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created here, on the thread that runs onViewCreated, so the Handler is bound to that
		// thread's looper.
		handler = new Handler();
		protocolHelper = new ProtocolHelper(activity);
		
		fansTabGroup = (RadioGroup) view
				.findViewById(R.id.fans_tab_radiogroup);
		liveFansLayout = (FrameLayout) view.findViewById(R.id.live_fans_layout);
		thirtyFansLayout = (FrameLayout) view.findViewById(R.id.thirty_fans_layout);
		superFansLayout = (FrameLayout) view.findViewById(R.id.super_fans_layout);
		
		liveFansLoading = (LinearLayout) view.findViewById(R.id.live_fans_loading);
		liveFansRefresh = (LinearLayout) view.findViewById(R.id.live_fans_refresh);
		liveFansNodata = (LinearLayout) view.findViewById(R.id.live_fans_nodata);
		
		thirtyFansLoading = (LinearLayout) view.findViewById(R.id.thirty_fans_loading);
		thirtyFansRefresh = (LinearLayout) view.findViewById(R.id.thirty_fans_refresh);
		thirtyFansNodata = (LinearLayout) view.findViewById(R.id.thirty_fans_nodata);
		

		superFansLoading = (LinearLayout) view.findViewById(R.id.super_fans_loading);
		superFansRefresh = (LinearLayout) view.findViewById(R.id.super_fans_refresh);
		superFansNodata = (LinearLayout) view.findViewById(R.id.super_fans_nodata);
		
		liveFansList = (ListView) view.findViewById(R.id.live_fans_list);
		thirtyFansList = (ListView) view.findViewById(R.id.thirty_fans_list);
		superFansList = (ListView) view.findViewById(R.id.super_fans_list);
		
		// Each list gets its own adapter, but all three share one ProtocolHelper.
		liveFansAdapter = new FansListAdapter(activity, protocolHelper);
		thirtyFansAdapter = new FansListAdapter(activity, protocolHelper);
		superFansAdapter = new FansListAdapter(activity, protocolHelper);
		
		liveFansList.setAdapter(liveFansAdapter);
		thirtyFansList.setAdapter(thirtyFansAdapter);
		superFansList.setAdapter(superFansAdapter);
		
		fansTabGroup.setOnCheckedChangeListener(tabCheckedListener);
		liveFansList.setOnScrollListener(scrollListener);
		thirtyFansList.setOnScrollListener(scrollListener);
		superFansList.setOnScrollListener(scrollListener);
		
		// The null check keeps a re-created view from starting a second timer while the first is
		// still alive.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// Fixed-rate schedule: the first run comes 15 seconds after view creation, then every
			// 180 seconds (at 15 s, 195 s, 375 s, ...).
			scheduler.scheduleAtFixedRate(new FansRefreshTask(this, (byte) 0), 15, 180,
					TimeUnit.SECONDS);
		}
	}
	
	/**
	 * 设置直播粉丝榜界面主体
	 * @param type 指定显示的主体部分(1 - loading, 2 - 无数据, 3 - 刷新按钮, 4 - 显示列表)
	 */
	final void setLiveFansTab(int type){
		// All four parts are hidden first, so a type outside 1 to 4 leaves the panel blank.
		liveFansLoading.setVisibility(View.GONE);
		liveFansNodata.setVisibility(View.GONE);
		liveFansRefresh.setVisibility(View.GONE);
		liveFansList.setVisibility(View.GONE);
		switch (type) {
		case 1:
			liveFansLoading.setVisibility(View.VISIBLE);
			break;
		case 2:
			liveFansNodata.setVisibility(View.VISIBLE);
			break;
		case 3:
			liveFansRefresh.setVisibility(View.VISIBLE);
			break;
		case 4:
			liveFansList.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置三十日粉丝榜界面主体
	 * @param type 指定显示的主体部分(1 - loading, 2 - 无数据, 3 - 刷新按钮, 4 - 显示列表)
	 */
	final void setThirtyFansTab(int type){
		// Same hide-then-show pattern as setLiveFansTab; an unknown type leaves everything hidden.
		thirtyFansLoading.setVisibility(View.GONE);
		thirtyFansNodata.setVisibility(View.GONE);
		thirtyFansRefresh.setVisibility(View.GONE);
		thirtyFansList.setVisibility(View.GONE);
		switch (type) {
		case 1:
			thirtyFansLoading.setVisibility(View.VISIBLE);
			break;
		case 2:
			thirtyFansNodata.setVisibility(View.VISIBLE);
			break;
		case 3:
			thirtyFansRefresh.setVisibility(View.VISIBLE);
			break;
		case 4:
			thirtyFansList.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置超级粉丝榜界面主体
	 * @param type 指定显示的主体部分(1 - loading, 2 - 无数据, 3 - 刷新按钮, 4 - 显示列表)
	 */
	final void setSuperFansTab(int type){
		// Same hide-then-show pattern as the other two tabs; an unknown type leaves everything
		// hidden.
		superFansLoading.setVisibility(View.GONE);
		superFansNodata.setVisibility(View.GONE);
		superFansRefresh.setVisibility(View.GONE);
		superFansList.setVisibility(View.GONE);
		switch (type) {
		case 1:
			superFansLoading.setVisibility(View.VISIBLE);
			break;
		case 2:
			superFansNodata.setVisibility(View.VISIBLE);
			break;
		case 3:
			superFansRefresh.setVisibility(View.VISIBLE);
			break;
		case 4:
			superFansList.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取网络错误提示
	 */
	private Spanned getNetworkErrorText()
	{
		// Joins two string resources and wraps the second in a blue font tag, so Html.fromHtml
		// renders only the second part in blue.
		return Html
				.fromHtml(activity
						.getString(R.string.fanxing_network_faild_1)
						+ "<font color=blue>"
						+ activity
								.getString(R.string.fanxing_network_faild_2)
						+ "</font>");
	}
	
	/**
	 * 加载直播粉丝榜数据
	 */
	public final void loadLiveFans() {
		String starId = null;
		// If any link in the roomInfo, starData or userId chain throws (for example, a null
		// object), the exception is swallowed and starId stays null.
		try {
			starId = LiveRoomData.roomInfo.starData.userId;
		} catch (Exception e) {
		}
		// An empty id or "0" skips the request entirely and leaves the panel state unchanged, so
		// loading is not shown.
		if (!TextUtils.isEmpty(starId) && !starId.equals("0")) {
			setLiveFansTab(1);
			LiveFansProtocol protocol = new LiveFansProtocol(activity);
			// The callback gets this fragment so the response can drive setLiveFansTab and
			// showLiveFansError.
			protocol.request(starId, new LiveFansCallback(this));
		}
	}
	
	/**
	 * 显示直播粉丝榜加载错误信息
	 */
	protected final void showLiveFansError(){
		// Only the text and click listener are set here; making the refresh panel visible is done
		// separately through setLiveFansTab(3).
		TextView msg = (TextView) liveFansRefresh
		.findViewById(R.id.refresh_text);
		msg.setText(getNetworkErrorText());
		msg.setOnClickListener(new LiveFansRetryListener(this));
	}
	
	/**
	 * 加载三十日粉丝榜数据
	 */
	public final void loadThirtyFans() {
		// Same id lookup and guard as loadLiveFans: a failed lookup, an empty id or "0" sends no
		// request.
		String starId = null;
		try {
			starId = LiveRoomData.roomInfo.starData.userId;
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(starId) && !starId.equals("0")) {
			setThirtyFansTab(1);
			ThirtyFansProtocol protocol = new ThirtyFansProtocol(activity);
			protocol.request(starId, new ThirtyFansCallback(this));
		}
	}
	
	/**
	 * 显示三十日粉丝榜加载错误信息
	 */
	protected final void showThirtyFansError(){
		TextView msg = (TextView) thirtyFansRefresh
		.findViewById(R.id.refresh_text);
		msg.setText(getNetworkErrorText());
		msg.setOnClickListener(new ThirtyFansRetryListener(this));
	}
	
	/**
	 * 加载超级粉丝榜数据
	 */
	public final void loadSuperFans() {
		// Same id lookup and guard as loadLiveFans, but it requests the super ranking.
		String starId = null;
		try {
			starId = LiveRoomData.roomInfo.starData.userId;
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(starId) && !starId.equals("0")) {
			setSuperFansTab(1);
			SuperFansProtocol protocol = new SuperFansProtocol(activity);
			protocol.request(starId, new SuperFansCallback(this));
		}
	}
	
	/**
	 * 显示超级粉丝榜加载错误信息
	 */
	protected final void showSuperFansError(){
		TextView msg = (TextView) superFansRefresh
		.findViewById(R.id.refresh_text);
		msg.setText(getNetworkErrorText());
		msg.setOnClickListener(new SuperFansRetryListener(this));
	}
	
	/**
	 * 粉丝榜切换监听对象
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new TabCheckedListener(this);
	
	/**
	 * 滚动监听对象
	 */
	private AbsListView.OnScrollListener scrollListener = new LiveFansScrollListener(this);
}
