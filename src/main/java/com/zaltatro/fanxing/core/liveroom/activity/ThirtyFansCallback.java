package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.fans.FansCallback;
import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

/**
 * Shows the loaded thirty fans list, "no data" when it is empty, or the retry text.
 */
final class ThirtyFansCallback implements FansCallback {
    private LiveRoomFansFragment fragment;

    ThirtyFansCallback(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<FansEntity> list) {
        fragment.thirtyFansAdapter.updateFans(list);
        fragment.setThirtyFansTab(list.isEmpty() ? 2 : 4);
    }

    @Override
    public final void onFailure(String message) {
        fragment.setThirtyFansTab(3);
        fragment.showThirtyFansError();
    }
}
