/*
 * Lists the subscriptions of the user given by the "uid" intent extra and lets the viewer cancel
 * one. onCreate builds the title bar and the pull-to-refresh list, then reload sets loadState to
 * NORMAL and loadSubscribes requests the list through SubscribeListProtocol, with results going to
 * SubscribeListCallback. The static helpers let that callback switch between the loading, error,
 * empty and list views. When the adapter reports a tap through StarNoticeListener,
 * onStarNoticeClick shows a waiting dialog and sends a CancelSubscribeProtocol request whose
 * result goes to SubscribeCallback. onDestroy cancels the toast and the waiting dialog.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.information.adapter.StarNoticeListener;
import com.zaltatro.fanxing.core.information.adapter.SubscribeAdapter;
import com.zaltatro.fanxing.core.protocol.index.CancelSubscribeProtocol;
import com.zaltatro.fanxing.core.protocol.index.SubscribeListProtocol;
import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

public class InformationSubscribeActivity extends BaseTitleActivity implements StarNoticeListener {

    private String userId;
    SubscribeAdapter subscribeAdapter;
    /**
     * NORMAL means a full reload behind the loading view; any other state leaves the current
     * screen visible while a request runs.
     */
    LoadState loadState = LoadState.NORMAL;
    private FadeInImageLoader imageLoader;
    View loadingView;
    View refreshView;
    View noDataView;
    PullToRefreshListView listView;
    Toast toast;
    Dialog waitingDialog;

    static {
        InformationSubscribeActivity.class.getSimpleName();
    }

    /**
     * Each of the three state helpers leaves exactly one of the four views visible.
     */
    static void showEmptyState(InformationSubscribeActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }

    final void reload() {
        loadState = LoadState.NORMAL;
        loadSubscribes();
    }

    final void loadSubscribes() {
        // Only a NORMAL load swaps the screen to the loading view.
        if (loadState == LoadState.NORMAL) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // No page or size is passed, so the list comes back from a single request.
        new SubscribeListProtocol(context).load(userId,new SubscribeListCallback(this));
    }

    static void showContentState(InformationSubscribeActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }

    static void showErrorState(InformationSubscribeActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.VISIBLE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fanxing_common_listview_activity);
        // The "uid" extra is passed unchanged to SubscribeListProtocol.
        userId = getIntent().getStringExtra("uid");
        imageLoader = new FadeInImageLoader(context);
        subscribeAdapter = new SubscribeAdapter(context,imageLoader);
        // Makes the adapter report taps to onStarNoticeClick.
        subscribeAdapter.setStarNoticeListener(this);
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = getString(R.string.fanxing_my_subscribe_title);
        applyTitleEntity(titleEntity);

        loadingView = findViewById(R.id.loading_view);
        refreshView = findViewById(R.id.refresh_view);
        noDataView = findViewById(R.id.nodata_view);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setAdapter(subscribeAdapter);
        listView.setOnItemClickListener(new SubscribeItemClickListener(this));
        listView.setOnRefreshListener(new SubscribeRefreshListener(this));
        ((TextView) refreshView.findViewById(R.id.refresh_text)).setOnClickListener(new SubscribeRefreshClickListener(this));

        // reload runs after the views are found, since loadSubscribes changes their visibility.
        reload();
    }


    /**
     * 取消订阅
     */
    @Override
    public final void onStarNoticeClick(UserStarNoticeEntity userStarNoticeEntity) {
        // The waiting dialog is stored so SubscribeCallback or onDestroy can cancel it. The
        // subscription is cancelled by the entity's userId.
        waitingDialog = DialogUtil.showWaitingDialog(context, R.string.fanxing_waiting);
        new CancelSubscribeProtocol(context).cancel(userStarNoticeEntity.userId, new SubscribeCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure neither the toast nor the waiting dialog outlives the activity.
        if (toast != null) {
            toast.cancel();
        }
        if(waitingDialog != null) {
            waitingDialog.cancel();
        }
    }
}
