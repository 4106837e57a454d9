package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.fans.FansCallback;
import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

/**
 * Shows the loaded live fans list, "no data" when it is empty, or the retry text.
 */
final class LiveFansCallback implements FansCallback {
    private LiveRoomFansFragment fragment;

    LiveFansCallback(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<FansEntity> list) {
        fragment.liveFansAdapter.updateFans(list);
        fragment.setLiveFansTab(list.isEmpty() ? 2 : 4);
    }

    @Override
    public final void onFailure(String message) {
        fragment.setLiveFansTab(3);
        fragment.showLiveFansError();
    }
}
