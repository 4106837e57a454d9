/*
 * Click handler that reloads the live fans ranking on every tap, as a retry after a failed load.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class LiveFansRetryListener implements View.OnClickListener {
    private LiveRoomFansFragment fragment;

    LiveFansRetryListener(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.loadLiveFans();
    }
}
