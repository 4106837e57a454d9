/*
 * Turns the follow list's two pull gestures into loads. Each handler sets the activity's shared
 * loadState before calling loadFollowing, and the load callback reads that state to choose between
 * replacing and appending rows.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.widget.ListView;

import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;

/**
 * A pull down loads the first page again; a pull up loads the next page.
 */
final class FollowRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private InformationFollowActivity activity;

    FollowRefreshListener(InformationFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadState = LoadState.REFRESH;
        activity.loadFollowing();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // LOADMORE makes the callback append the returned page instead of replacing the shown
        // rows.
        activity.loadState = LoadState.LOADMORE;
        activity.loadFollowing();
    }
}
