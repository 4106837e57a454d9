/*
 * Calls loadSuperFans on the fans fragment each time the view it is set on is tapped.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class SuperFansRetryListener implements View.OnClickListener {
    private LiveRoomFansFragment fragment;

    SuperFansRetryListener(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.loadSuperFans();
    }
}
