/*
 * Pull handlers for the subscription list. Both directions end in the same call, which sets
 * loadState to REFRESH and then calls loadSubscribes.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.widget.ListView;

import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;

/**
 * The whole list comes in one request, so a pull either way loads it again.
 */
final class SubscribeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private InformationSubscribeActivity activity;

    SubscribeRefreshListener(InformationSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // This is set before the request so the callback, which checks for NORMAL, keeps the
        // current rows if this load fails.
        activity.loadState = LoadState.REFRESH;
        activity.loadSubscribes();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Delegating keeps both gestures identical, so any change to the pull-down path applies to
        // a pull up too.
        onPullDownToRefresh(refreshView);
    }
}
