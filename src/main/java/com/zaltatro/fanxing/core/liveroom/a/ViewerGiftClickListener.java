/*
 * A tap reads the viewer at the stored position at tap time and calls openGiftStore with its
 * userid and nickname. The view's context is cast to LiveRoomActivity without a check.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;

import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomActivity;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;

/**
 * Opens the gift store to give the viewer a gift.
 */
final class ViewerGiftClickListener implements View.OnClickListener {
    private ViewerListAdapter adapter;
    private int position;

    ViewerGiftClickListener(ViewerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ViewerListInfoEntity.ViewerInfo viewer = adapter.getItem(position);
        ((LiveRoomActivity) view.getContext()).openGiftStore(viewer.userid, viewer.nickname);
    }
}
