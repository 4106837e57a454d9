package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.user.GiftRankCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

import java.util.List;

final class WeekGiftRankCallback implements GiftRankCallback {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftRankCallback(LiveRoomWeekGiftDynamicFragment paramLiveRoomWeekGiftDynamicFragment) {
		this.fragment = paramLiveRoomWeekGiftDynamicFragment;
	}

	public final void onFailure() {
		this.fragment.setLoadingState(2);
	}

	/**
	 * Replaces the list with the first page. A page of 50 or more items means more may follow;
	 * null or fewer ends paging.
	 */
	public final void onSuccess(List<UserGiftRankEntity> paramList) {
		this.fragment.setLoadingState(3);
		this.fragment.pageIndex++;
		this.fragment.hasMore = (paramList != null) && (paramList.size() >= 50);
		this.fragment.adapter.setItems(paramList);
		this.fragment.adapter.notifyDataSetChanged();
	}
}
