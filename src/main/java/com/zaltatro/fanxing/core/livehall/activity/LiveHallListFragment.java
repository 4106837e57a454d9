/*
 * Runs a paged list of live hall stars. load(page) asks LiveHallProtocol for PAGE_SIZE entries,
 * and the callback updates the adapter, the paging fields and a status text. nextPage and hasMore
 * carry paging from one reply to the next, and a pull-up asks for nextPage only while the last
 * reply was full. Creating the view, pulling down and tapping the status text each load page 1
 * again. The status text shows only while the adapter has no items, as loading, empty or retry.
 */
package com.zaltatro.fanxing.core.livehall.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.image.ImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.livehall.adapter.ItemClickCallback;
import com.zaltatro.fanxing.core.livehall.adapter.LiveHallAdapter;
import com.zaltatro.fanxing.core.protocol.index.LiveHallCallback;
import com.zaltatro.fanxing.core.protocol.index.LiveHallProtocol;
import com.zaltatro.fanxing.core.protocol.index.entity.LiveHallInfoEntity;

import java.util.List;

/**
 * The live hall: the stars three to a row, page by page from the server (pull down reloads, pull
 * up loads the next page). A tap on a star opens the star's live room.
 */
public class LiveHallListFragment extends BaseFragment implements ItemClickCallback {

    /**
     * Any reply with fewer entries than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 30;

    private PullToRefreshListView listView;

    private TextView stateText;

    private LiveHallAdapter adapter;

    /**
     * The page the next pull-up asks for. It is set to page + 1 after each successful reply, so
     * reloading page 1 resets it to 2.
     */
    private int nextPage = 1;

    /**
     * False until a full reply arrives. While it is false, a pull-up only ends the refresh and
     * sends no request.
     */
    private boolean hasMore = false;

    public LiveHallListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_livehall_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.livehall_list);
        stateText = (TextView) view.findViewById(R.id.livehall_state);
        adapter = new LiveHallAdapter(activity, new ImageLoader(activity));
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // BOTH turns on both gestures: pull-down reloads page 1 and pull-up fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    load(nextPage);
                } else {
                    // Ends the pull-up indicator, which would otherwise keep spinning with no
                    // request to finish it.
                    listView.onRefreshComplete();
                }
            }
        });
        // Tapping the status text retries from page 1, for example after a failure left the retry
        // message on an empty list.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(1);
            }
        });
        load(1);
    }

    /**
     * Package-private. A page above 1 is passed to the adapter with an append flag of true, and
     * page 1 with false. Calls that overlap are not serialized, so their replies are applied in
     * whatever order they arrive.
     */
    final void load(final int page) {
        // The loading text shows only on an empty list. A refresh over items already shown keeps
        // them on screen.
        if (adapter.getItems().isEmpty()) {
            showState(R.string.fanxing_livehall_loading);
        }
        new LiveHallProtocol(activity).request(page, PAGE_SIZE, new LiveHallCallback() {
            @Override
            public void onSuccess(List<LiveHallInfoEntity> list) {
                listView.onRefreshComplete();
                // For example, 30 entries back sets hasMore true and 12 sets it false. A last page
                // of exactly 30 leaves hasMore true, so the next pull-up fetches a short or empty
                // reply, and that reply sets it false.
                hasMore = list.size() >= PAGE_SIZE;
                // Derived from the page just loaded and not counted up, so a reload of page 1
                // after reaching page 4 puts the next pull-up back at page 2.
                nextPage = page + 1;
                // Until the last page, a part-filled last row waits for the next page.
                adapter.updateData(list, page > 1, hasMore);
                // Checked after updateData, so it reflects what the adapter holds now and not only
                // this reply's size.
                if (adapter.getItems().isEmpty()) {
                    showState(R.string.fanxing_livehall_empty);
                } else {
                    stateText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                listView.onRefreshComplete();
                // When items are shown, a failure leaves them and the status text as they were.
                // Only an empty list offers the retry text.
                if (adapter.getItems().isEmpty()) {
                    showState(R.string.fanxing_livehall_retry);
                }
            }
        });
    }

    private void showState(int textRes) {
        stateText.setText(textRes);
        stateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int index) {
        // Skips an index outside the current items, such as one from a row bound before a reload
        // shortened the list.
        if (index >= 0 && index < adapter.getItems().size()) {
            LiveRoomCallbackList.openRoom(activity, adapter.getItems().get(index).roomId);
        }
    }
}
