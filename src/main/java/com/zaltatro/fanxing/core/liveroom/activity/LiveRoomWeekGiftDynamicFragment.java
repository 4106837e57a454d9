/*
 * Shows the star's weekly gift ranking in a pull-to-refresh list, 50 entries a page, with a chart
 * summary line above it. loadFirstPage sends two requests at once, one for the ranking's first
 * page and one for the user info behind the summary. Their callbacks fill the adapter, the summary
 * and the paging fields. loadNextPage asks for pageIndex only while hasMore is set.
 * setLoadingState swaps between a state text and the list, and the state text doubles as the retry
 * button. Back pops the fragment off the back stack.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleFragment;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.helper.ProtocolHelper;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomData;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.liveroom.a.GiftRankAdapter;
import com.zaltatro.fanxing.core.protocol.user.GiftRankProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;

/**
 * 礼物周榜: the star's places on this week's gift charts, 50 a page (pull down reloads, pull up
 * loads the next page), under the star's chart summary.
 */
public class LiveRoomWeekGiftDynamicFragment extends BaseTitleFragment {

    static final int PAGE_SIZE = 50;

    PullToRefreshListView pullToRefreshListView;

    GiftRankAdapter adapter;

    TextView chartTextView;

    /** The page the next load-more asks for. */
    int pageIndex = 1;

    boolean hasMore = false;

    private final WeekGiftHandler handler = new WeekGiftHandler(this);

    private TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_week_gift_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonTitleEntity entity = new CommonTitleEntity();
        entity.title = getString(R.string.fanxing_liveroom_week_gift_title);
        bindTitle(view, entity);
        // Setting even a null listener makes the root clickable, so taps on empty space are taken
        // here instead of reaching views under the fragment.
        view.findViewById(R.id.root_layout).setOnClickListener(null);
        chartTextView = (TextView) view.findViewById(R.id.week_gift_chart);
        stateText = (TextView) view.findViewById(R.id.week_gift_state);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.week_gift_list);
        adapter = new GiftRankAdapter(activity, new ProtocolHelper(activity));
        pullToRefreshListView.setAdapter(adapter);
        // BOTH allows pulling down and pulling up, and WeekGiftRefreshListener receives both
        // gestures.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new WeekGiftRefreshListener(this));
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state text is clickable whenever it shows, so a tap during loading sends
                // both requests again too.
                loadFirstPage();
            }
        });
        loadFirstPage();
    }

    /** 1 loading, 2 failed (tap to retry), 3 the list. */
    final void setLoadingState(int state) {
        // Example: state 1 shows the text with the loading string and hides the list, 2 shows the
        // retry string, 3 hides the text and shows the list; any value other than 1 and 3 behaves
        // like 2.
        stateText.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        stateText.setText(state == 1 ? R.string.fanxing_liveroom_week_gift_loading : R.string.fanxing_livehall_retry);
        pullToRefreshListView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    final void loadFirstPage() {
        // The loading text only replaces an empty list, so a pull-down over existing entries keeps
        // them on screen while it reloads.
        if (adapter.getCount() == 0) {
            setLoadingState(1);
        }
        // Reset before the requests, so a load-more after a refresh counts again from the first
        // page.
        pageIndex = 1;
        new GiftRankProtocol(activity).request(LiveRoomData.starId, 1, PAGE_SIZE, new WeekGiftRankCallback(this));
        // The summary request pairs the star's id with the current user's id.
        new UserInfoProtocol(activity).request(LiveRoomData.starId, UserConfig.getInstance().getUserId(),
                new WeekGiftTotalInfoCallback(this));
    }

    final void loadNextPage() {
        // hasMore starts false, so nothing is asked until a result has set it; the page requested
        // is whatever pageIndex holds.
        if (hasMore) {
            new GiftRankProtocol(activity).request(LiveRoomData.starId, pageIndex, PAGE_SIZE,
                    new WeekGiftRankLoadMoreCallback(this));
        }
    }

    /** Ends the pull's indicator after delayMs. */
    final void completeRefreshDelayed(int delayMs) {
        handler.sendEmptyMessageDelayed(2, delayMs);
    }

    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed and pops only this fragment, so the live room behind it stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected final void onBackClick() {
        getFragmentManager().popBackStack();
    }
}
