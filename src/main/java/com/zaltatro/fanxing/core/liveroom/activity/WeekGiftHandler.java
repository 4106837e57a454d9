/*
 * Handler for the week-gift fragment. Message code 2 finishes the pull-to-refresh animation of its
 * list view; every other code is ignored.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Handler;
import android.os.Message;

final class WeekGiftHandler extends Handler {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftHandler(LiveRoomWeekGiftDynamicFragment fragment) {
		this.fragment = fragment;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			this.fragment.pullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
}
