package com.zaltatro.fanxing.core.information.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.protocol.message.MessageListCallback;
import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

import java.util.List;

/**
 * Puts a loaded page of messages in the list: a first load or refresh replaces the rows, a
 * load-more appends them and, when the page had rows, moves on to the next page. An empty first
 * page shows the no-data view; a failed first load shows the retry view.
 */
final class LeaveMessageListCallback implements MessageListCallback {
    private InformationLeaveMessageActivity activity;

    LeaveMessageListCallback(InformationLeaveMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<MessageEntity> messages) {
        activity.listView.onRefreshComplete();
        if (activity.loadState == LoadState.LOADMORE || messages.size() > 0) {
            if (activity.loadState == LoadState.LOADMORE) {
                activity.messageAdapter.addItems(messages);
            } else {
                activity.messageAdapter.setItems(messages);
            }
            activity.messageAdapter.notifyDataSetChanged();
            if (messages.size() > 0) {
                activity.page++;
            }
            InformationLeaveMessageActivity.showContentState(activity);
        } else {
            InformationLeaveMessageActivity.showEmptyState(activity);
        }
    }

    @Override
    public final void onFailure(String message) {
        activity.listView.onRefreshComplete();
        activity.toast = CommonUtils.showShortTextToast(activity.context, message);
        if (activity.loadState == LoadState.NORMAL) {
            InformationLeaveMessageActivity.showErrorState(activity);
        }
    }
}
