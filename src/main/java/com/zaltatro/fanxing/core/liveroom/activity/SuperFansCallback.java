package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.fans.FansCallback;
import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

/**
 * Shows the loaded super fans list, "no data" when it is empty, or the retry text.
 */
final class SuperFansCallback implements FansCallback {
    private LiveRoomFansFragment fragment;

    SuperFansCallback(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<FansEntity> list) {
        fragment.superFansAdapter.updateFans(list);
        fragment.setSuperFansTab(list.isEmpty() ? 2 : 4);
    }

    @Override
    public final void onFailure(String message) {
        fragment.setSuperFansTab(3);
        fragment.showSuperFansError();
    }
}
