/*
 * Receives a page of photo comments for PhotoCommentActivity, ends the pull-to-refresh animation,
 * then updates the adapter, page counter and visible view according to activity.loadState.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.protocol.index.PhotoCommentCallback;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

import java.util.List;

final class PhotoCommentLoadListener implements PhotoCommentCallback {

    private PhotoCommentActivity activity;

    PhotoCommentLoadListener(PhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(String message) {
        activity.listView.onRefreshComplete();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
        // Only a failed NORMAL load replaces the screen with the refresh view; failed refreshes
        // and load-more requests show only the toast.
        if (activity.loadState == LoadState.NORMAL) {
            activity.showRefreshView();
        }
    }

    @Override
    public final void onSuccess(List<PhotoCommentEntity> entities) {
        activity.listView.onRefreshComplete();
        // LOADMORE always appends, even when the page is empty. NORMAL or REFRESH first clear the
        // adapter, and with zero entries show the no-data view instead. For example, REFRESH with
        // 0 entries shows no data, while LOADMORE with 0 entries keeps the list and still advances
        // pageNo.
        if (activity.loadState == LoadState.LOADMORE || entities.size() > 0) {
            if (activity.loadState == LoadState.NORMAL || activity.loadState == LoadState.REFRESH) {
                activity.adapter.clear();
            }
            activity.adapter.addAll(entities);
            activity.adapter.notifyDataSetChanged();
            activity.pageNo++;
            activity.showListView();
        } else {
            activity.showNoDataView();
        }
    }
}
