package com.zaltatro.fanxing.core.information.activity;

import android.widget.AbsListView;

/**
 * Scrolling needs nothing of the screen: pages load on a pull up, not on reaching the end.
 */
final class CommentScrollListener implements AbsListView.OnScrollListener {
    CommentScrollListener(PhotoCommentActivity activity) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
