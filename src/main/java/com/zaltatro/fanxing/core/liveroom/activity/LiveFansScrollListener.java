package com.zaltatro.fanxing.core.liveroom.activity;

import android.widget.AbsListView;

/**
 * The fans lists' scrolling; the rows load their pictures as they are shown, so nothing more is
 * done here.
 */
final class LiveFansScrollListener implements AbsListView.OnScrollListener {

    LiveFansScrollListener(LiveRoomFansFragment fragment) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
