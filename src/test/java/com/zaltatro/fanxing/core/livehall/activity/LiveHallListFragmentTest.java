/*
 * Runs the live hall under Robolectric inside a bare FragmentActivity, with a logged-out user and
 * a reset stub server. The test waits for the hall's adapter to fill and checks that six stars
 * arrive as two rows. It checks one cell's nickname, watcher count and live marker, and the live
 * marker of the matching cell in the second row. A tap on the first cell must start the room
 * screen with that star's room id.
 */
package com.zaltatro.fanxing.core.livehall.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomActivity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveHallListFragmentTest {

    @Test
    public void hallShowsTheStarsThreeToARowAndATapOpensTheRoom() throws Exception {
        FxTestSupport.loggedOut();
        stubserver.StubServer.reset();
        // The module's front page holds the hall.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity host = controller.get();
        host.setContentView(R.layout.fanxing_fragment_main);
        controller.start().resume().visible();
        // The container's first child is the list. Its adapter is a HeaderViewListAdapter, so the
        // wrapped adapter is taken to count star rows without any header or footer rows.
        ListView list = (ListView) ((ViewGroup) host.findViewById(R.id.livehall_list)).getChildAt(0);
        final ListAdapter hall = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The hall loads in the background, so waitFor polls until the first row has arrived.
        waitFor(() -> hall.getCount() > 0);

        // Six stars: two full rows, the live ones first, most watched first.
        assertEquals(2, hall.getCount());
        // The same cell, item2, is read from both rows, so their live markers can be compared.
        View cell = hall.getView(0, null, list).findViewById(R.id.item2);
        assertEquals("主播小美", ((TextView) cell.findViewById(R.id.livehall_item_nickname)).getText().toString());
        assertEquals("120人在看", ((TextView) cell.findViewById(R.id.livehall_item_count)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.livehall_item_tv).getVisibility());
        // The matching cell in the second row has its live marker hidden, which fits the live
        // stars being sorted first.
        assertEquals(View.GONE, hall.getView(1, null, list).findViewById(R.id.item2).findViewById(R.id.livehall_item_tv).getVisibility());

        cell.performClick();
        // The room is started from the host activity and read back from its shadow's queue of
        // started intents.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra(LiveRoomActivity.KEY_ROOM_ID));
    }
}
