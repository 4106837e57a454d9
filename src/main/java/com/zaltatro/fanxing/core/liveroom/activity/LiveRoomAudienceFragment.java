/*
 * Loads the viewer list for LiveRoomSession.roomId when the view is created, again on each socket
 * message with cmd 201, and when LiveRoomActivity reports a kick. Each request is numbered so only
 * the newest answer updates the adapter and the state text, which shows either the empty message
 * or the server's error.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.liveroom.a.ViewerListAdapter;
import com.zaltatro.fanxing.core.protocol.room.ViewerListCallback;
import com.zaltatro.fanxing.core.protocol.room.ViewerListProtocol;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;

/**
 * The room's audience. A tap on a viewer opens the viewer's buttons: profile, gift, private chat,
 * and for managers kick and mute. The list reloads when someone enters.
 */
public class LiveRoomAudienceFragment extends BaseFragment {

    private ViewerListAdapter adapter;

    private TextView stateText;

    /** The latest request: an older answer coming in later is dropped. */
    private int requests = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_audience_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateText = (TextView) view.findViewById(R.id.audience_state);
        // Rows are made clickable and keep their state icon shown.
        adapter = new ViewerListAdapter(activity, new FadeInImageLoader(activity));
        adapter.setClickable(true);
        adapter.setHideStateIcon(false);
        ((ListView) view.findViewById(R.id.audience_list)).setAdapter(adapter);
        loadViewers();
    }

    public final void loadViewers() {
        // Example: requests 1 and 2 are in flight; answer 1 arriving after request 2 was sent sees
        // 1 != 2 and is dropped.
        final int request = ++requests;
        new ViewerListProtocol(activity).request(LiveRoomSession.roomId, new ViewerListCallback() {
            @Override
            public void onSuccess(ViewerListInfoEntity entity) {
                if (request != requests) {
                    return;
                }
                adapter.updateViewers(entity.audiences, entity.managers);
                // Shown only when the merged audience and manager list is empty; the empty text is
                // set even when hidden, replacing any earlier error.
                stateText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                stateText.setText(R.string.fanxing_liveroom_audience_empty);
            }

            @Override
            public void onFailure(String message) {
                if (request != requests) {
                    return;
                }
                // A failure shows the server message but leaves the old rows in the adapter.
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(message);
            }
        });
    }

    public void onEventMainThread(SocketMessageEvent event) {
        // A null event is ignored, and isAttached stops reloads once the page is detached.
        if (event != null && event.cmd == 201 && isAttached()) {
            loadViewers();
        }
    }
}
