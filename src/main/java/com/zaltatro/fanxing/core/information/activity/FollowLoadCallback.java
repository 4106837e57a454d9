package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.protocol.user.FollowListCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.FollowUserEntity;

import java.util.List;

/**
 * Puts a loaded page in the list: a first load or refresh replaces the rows, a load-more appends
 * them and, when the page had rows, moves on to the next page. An empty first page shows the
 * no-data view; a failed first load shows the retry view.
 */
final class FollowLoadCallback implements FollowListCallback {
    private InformationFollowActivity activity;

    FollowLoadCallback(InformationFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<FollowUserEntity> users) {
        activity.listView.onRefreshComplete();
        if (activity.loadState == LoadState.LOADMORE || users.size() > 0) {
            if (activity.loadState == LoadState.LOADMORE) {
                activity.adapter.addItems(users);
            } else {
                activity.adapter.setItems(users);
            }
            activity.adapter.notifyDataSetChanged();
            if (users.size() > 0) {
                activity.page++;
            }
            InformationFollowActivity.showList(activity);
        } else {
            InformationFollowActivity.showNoData(activity);
        }
    }

    @Override
    public final void onFailure(String message) {
        activity.listView.onRefreshComplete();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
        if (activity.loadState == LoadState.NORMAL) {
            InformationFollowActivity.showRefreshView(activity);
        }
    }
}
