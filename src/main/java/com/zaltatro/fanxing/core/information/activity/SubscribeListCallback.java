/*
 * Result handler for the subscription list request; both paths first end the pull-to-refresh
 * animation. On success it replaces every row with the reply and picks the content or empty state
 * by its size. On failure it toasts the message.
 */
package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.protocol.index.StarNoticeListCallback;
import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

import java.util.List;

/**
 * Shows the loaded subscriptions, or the no-data view when there are none; a failed first load
 * shows the retry view.
 */
final class SubscribeListCallback implements StarNoticeListCallback {
    private InformationSubscribeActivity activity;

    SubscribeListCallback(InformationSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<UserStarNoticeEntity> stars) {
        activity.listView.onRefreshComplete();
        // It uses setItems, never addItems: each reply is the whole list, so a pull up does not
        // duplicate rows.
        activity.subscribeAdapter.setItems(stars);
        activity.subscribeAdapter.notifyDataSetChanged();
        if (stars.size() > 0) {
            InformationSubscribeActivity.showContentState(activity);
        } else {
            InformationSubscribeActivity.showEmptyState(activity);
        }
    }

    @Override
    public final void onFailure(String message) {
        activity.listView.onRefreshComplete();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
        // Loads started by a pull set REFRESH, so their failures leave the shown rows in place.
        // Only a failed NORMAL load switches to the retry view.
        if (activity.loadState == LoadState.NORMAL) {
            InformationSubscribeActivity.showErrorState(activity);
        }
    }
}
