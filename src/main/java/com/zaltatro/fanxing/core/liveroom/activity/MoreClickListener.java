/*
 * Forwards each tap to the grab-seat fragment's showMorePopup, passing the tapped view along.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
    private LiveRoomGrabseatFragment fragment;

    MoreClickListener(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showMorePopup(view);
    }
}
