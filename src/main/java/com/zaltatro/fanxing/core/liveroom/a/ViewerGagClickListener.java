/*
 * A tap reads the viewer at the stored position at tap time and calls mute with its userid. The
 * view's context is cast to LiveRoomActivity without a check.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;

import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomActivity;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;

/**
 * Mutes the viewer's chat (managers only).
 */
final class ViewerGagClickListener implements View.OnClickListener {
    private ViewerListAdapter adapter;
    private int position;

    ViewerGagClickListener(ViewerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ViewerListInfoEntity.ViewerInfo viewer = adapter.getItem(position);
        ((LiveRoomActivity) view.getContext()).mute(viewer.userid);
    }
}
