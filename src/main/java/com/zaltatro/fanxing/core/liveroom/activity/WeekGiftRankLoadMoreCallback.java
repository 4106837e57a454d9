/*
 * Load-more callback for the week gift ranking. Each success advances pageIndex, appends the list
 * to the adapter and redraws, and sets hasMore only when the page reached PAGE_SIZE.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.user.GiftRankCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

import java.util.List;

final class WeekGiftRankLoadMoreCallback implements GiftRankCallback {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftRankLoadMoreCallback(LiveRoomWeekGiftDynamicFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Failure changes nothing, so pageIndex stays the same and the next pull-up requests the same
	 * page.
	 */
	public final void onFailure() {
	}

	public final void onSuccess(List<UserGiftRankEntity> list) {
		this.fragment.pageIndex++;
		this.fragment.hasMore = (list != null) && (list.size() >= LiveRoomWeekGiftDynamicFragment.PAGE_SIZE);
		this.fragment.adapter.addItems(list);
		this.fragment.adapter.notifyDataSetChanged();
	}
}
