/*
 * Shows a paged fan list for the user id passed in the "uid" extra. loadFans sends a FansProtocol
 * request with that id, the signed-in user's id, the current page and a page size of 20.
 * FansLoadCallback receives the result. The three static show helpers switch which of four views
 * is visible: loading, retry, empty or list. loadState decides whether a load covers the screen
 * with the loading view and whether it restarts from page 1. onCreate builds the list and calls
 * reload once.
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
import com.zaltatro.fanxing.core.information.adapter.FansAdapter;
import com.zaltatro.fanxing.core.protocol.user.FansProtocol;

public class InformationFansActivity extends BaseTitleActivity {
    FansAdapter adapter;
    View loadingView;
    View refreshView;
    /**
     * NORMAL means a first or full load, REFRESH a pull-to-refresh. Any other value keeps the
     * current page when loading.
     */
    LoadState loadState = LoadState.NORMAL;
    private FadeInImageLoader loadHelper;
    PullToRefreshListView listView;
    View noDataView;
    /**
     * Page number sent with the next request. It is reset to 1 for NORMAL and REFRESH loads.
     */
    int page = 1;
    private int pageSize = 20;
    Toast toast;
    private String userId;

    /**
     * Only a NORMAL load hides the other views behind the loading view. A REFRESH or other load
     * leaves the list on screen while the request runs.
     */
    final void loadFans() {
        if (this.loadState == LoadState.NORMAL) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.refreshView.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        }
        // Any other state keeps page unchanged, so the request asks for whatever page the field
        // holds.
        if (this.loadState == LoadState.NORMAL || this.loadState == LoadState.REFRESH) {
            this.page = 1;
        }
        new FansProtocol(this.context).requestFans(this.userId, UserConfig.getInstance().getUserId(), this.page, this.pageSize, null, new FansLoadCallback(this));
    }

    /**
     * Forces a full first-page load with the loading view, as used on creation.
     */
    final void reload() {
        this.loadState = LoadState.NORMAL;
        loadFans();
    }

    /**
     * Each of the three helpers sets exactly one of the four views VISIBLE and the rest GONE. Here
     * the empty-state view is the one shown.
     */
    static void showNoData(InformationFansActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }

    /**
     * Shows the list.
     */
    static void showList(InformationFansActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the retry view, whose text is wired to FansRetryClickListener in onCreate.
     */
    static void showRefreshView(InformationFansActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.VISIBLE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_common_listview_activity);
        // If the extra is missing, userId is null and is passed to the request as is.
        this.userId = getIntent().getStringExtra("uid");
        this.loadHelper = new FadeInImageLoader(this.context);
        this.adapter = new FansAdapter(this.context, this.loadHelper);
        CommonTitleEntity entity = new CommonTitleEntity();
        entity.title = getString(R.string.fanxing_my_followers_title);
        applyTitleEntity(entity);
        this.loadingView = findViewById(R.id.loading_view);
        this.refreshView = findViewById(R.id.refresh_view);
        this.noDataView = findViewById(R.id.nodata_view);
        this.listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // BOTH allows pulling from the top and the bottom. FansRefreshListener handles either
        // gesture.
        this.listView.setMode(Mode.BOTH);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new FansItemClickListener(this));
        this.listView.setOnRefreshListener(new FansRefreshListener(this));
        ((TextView) this.refreshView.findViewById(R.id.refresh_text)).setOnClickListener(new FansRetryClickListener(this));
        // Loads once per creation. Returning to this screen later does not reload it.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending toast so it does not outlive the screen.
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    static {
        InformationFansActivity.class.getSimpleName();
    }
}
