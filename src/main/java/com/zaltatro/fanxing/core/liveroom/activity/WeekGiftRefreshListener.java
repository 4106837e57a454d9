/*
 * Pull-to-refresh listener for the week gift list. Pulling down reloads the first page and pulling
 * up loads the next. Both first call completeRefreshDelayed with 1000 before starting the load.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.widget.ListView;

import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;

final class WeekGiftRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftRefreshListener(LiveRoomWeekGiftDynamicFragment fragment) {
		this.fragment = fragment;
	}

	public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.fragment.completeRefreshDelayed(1000);
		this.fragment.loadFirstPage();
	}

	public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.fragment.completeRefreshDelayed(1000);
		this.fragment.loadNextPage();
	}
}
