/*
 * Closes the more-popup, then has the grab-seat fragment open the star's profile through
 * openStarInfo.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

/**
 * The star in the more-popup: the star's profile.
 */
final class PopupUserClickListener implements View.OnClickListener {
    private LiveRoomGrabseatFragment fragment;

    PopupUserClickListener(LiveRoomGrabseatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.morePopup.dismiss();
        fragment.openStarInfo();
    }
}
