/*
 * Shows a paged list of users followed by the user id passed in the "uid" extra. loadFollowing
 * sends a FollowingProtocol request with that id, the signed-in user's id, the current page and a
 * page size of 20. FollowLoadCallback receives the result. The static show helpers switch between
 * the loading, retry, empty and list views. loadState controls whether a load shows the loading
 * view and whether it starts from page 1. reload runs from onResume, so the list is fetched from
 * page 1 each time the screen comes to the front.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.information.adapter.FollowingAdapter;
import com.zaltatro.fanxing.core.protocol.user.FollowingProtocol;

public class InformationFollowActivity extends BaseTitleActivity {
    FollowingAdapter adapter;
    View loadingView;
    View refreshView;
    /**
     * NORMAL is a full load with the loading view. REFRESH restarts at page 1 while keeping the
     * list shown. Other values keep the current page.
     */
    LoadState loadState = LoadState.NORMAL;
    private FadeInImageLoader loadHelper;
    PullToRefreshListView listView;
    View noDataView;
    int page = 1;
    private int pageSize = 20;
    Toast toast;
    private String userId;

    /**
     * Resets to a NORMAL load, so the next request covers the screen and asks for page 1.
     */
    final void reload() {
        this.loadState = LoadState.NORMAL;
        loadFollowing();
    }

    /**
     * Only NORMAL switches to the loading view. Refreshes and other loads keep the current view
     * while waiting.
     */
    final void loadFollowing() {
        if (this.loadState == LoadState.NORMAL) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.refreshView.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        }
        // Other states leave page as set elsewhere, so the request fetches that page.
        if (this.loadState == LoadState.NORMAL || this.loadState == LoadState.REFRESH) {
            this.page = 1;
        }
        // The two 0 arguments and null are passed unchanged on every call. Results go to
        // FollowLoadCallback.
        new FollowingProtocol(this.context).requestFollowing(this.userId, UserConfig.getInstance().getUserId(), this.page, this.pageSize, 0, 0, null, new FollowLoadCallback(this));
    }

    /**
     * Each helper leaves exactly one of the four views VISIBLE. Here the empty-state view is the
     * one shown.
     */
    static void showNoData(InformationFollowActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }

    /**
     * Shows the list.
     */
    static void showList(InformationFollowActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the retry view, whose text triggers FollowRetryClickListener.
     */
    static void showRefreshView(InformationFollowActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.VISIBLE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_common_listview_activity);
        // userId stays null when the extra is absent and is sent as is.
        this.userId = getIntent().getStringExtra("uid");
        this.loadHelper = new FadeInImageLoader(this.context);
        this.adapter = new FollowingAdapter(this.context, this.loadHelper);
        CommonTitleEntity entity = new CommonTitleEntity();
        entity.title = getString(R.string.fanxing_my_following_title);
        applyTitleEntity(entity);
        this.loadingView = findViewById(R.id.loading_view);
        this.refreshView = findViewById(R.id.refresh_view);
        this.noDataView = findViewById(R.id.nodata_view);
        this.listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // BOTH enables pull from the top and bottom, both handled by FollowRefreshListener.
        this.listView.setMode(Mode.BOTH);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new FollowItemClickListener(this));
        this.listView.setOnRefreshListener(new FollowRefreshListener(this));
        ((TextView) this.refreshView.findViewById(R.id.refresh_text)).setOnClickListener(new FollowRetryClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last toast so it is not left on screen after the activity is destroyed.
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    static {
        InformationFollowActivity.class.getSimpleName();
    }
}
