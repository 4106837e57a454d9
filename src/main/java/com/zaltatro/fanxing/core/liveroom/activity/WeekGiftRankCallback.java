/*
 * First-page callback for the week gift ranking. Failure sets loading state 2. Success sets state
 * 3, advances pageIndex, replaces the adapter's items and redraws.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.user.GiftRankCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

import java.util.List;

final class WeekGiftRankCallback implements GiftRankCallback {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftRankCallback(LiveRoomWeekGiftDynamicFragment fragment) {
		this.fragment = fragment;
	}

	public final void onFailure() {
		this.fragment.setLoadingState(2);
	}

	public final void onSuccess(List<UserGiftRankEntity> list) {
		this.fragment.setLoadingState(3);
		this.fragment.pageIndex++;
		// A full page means more may follow: a list at least PAGE_SIZE long sets hasMore, while a
		// shorter or null list clears it.
		this.fragment.hasMore = (list != null) && (list.size() >= LiveRoomWeekGiftDynamicFragment.PAGE_SIZE);
		this.fragment.adapter.setItems(list);
		this.fragment.adapter.notifyDataSetChanged();
	}
}
