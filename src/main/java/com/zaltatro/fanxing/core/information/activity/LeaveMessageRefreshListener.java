/*
 * Maps the message list's pull gestures to loads. Each handler records the kind of load in the
 * activity's loadState and then calls loadMessages, so the list callback can tell a refresh, which
 * replaces the rows, from a load-more, which appends them.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.widget.ListView;

import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;

/**
 * A pull down loads the first page again; a pull up loads the next page.
 */
final class LeaveMessageRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private InformationLeaveMessageActivity activity;

    LeaveMessageRefreshListener(InformationLeaveMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadState = LoadState.REFRESH;
        activity.loadMessages();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadState = LoadState.LOADMORE;
        activity.loadMessages();
    }
}
