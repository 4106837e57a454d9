/*
 * Checks the local play history screen against a history stored before MainInterface starts: a map
 * from each video's absolute path to its last play time, saved with DataSaveLib under the key the
 * screen reads. groups() renders the expandable list as one string, so a single assertion covers
 * group titles, counts and order. The test plays one entry, hands back the player's result, checks
 * that the entry moves to Today with a refreshed stored time, then deletes every entry in edit
 * mode and checks that both the screen and the store are emptied.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerActivityBase;
import com.talrolio.moboplayer.android.nil.PlayerTestSupport;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

/** The local play history screen, opened from the library's menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /** Groups as the screen shows them, each with its videos: "Today(2): a b | ...". */
    static String groups(ExpandableListView list) {
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Group views are made with isExpanded true and no view to reuse, and children are
            // read straight from the adapter, so collapsed groups still list their videos in the
            // string.
            View group = list.getExpandableListAdapter().getGroupView(g, true, null, list);
            s.append(g > 0 ? " | " : "").append(text(group, R.id.history_folder_title)).append(':');
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                s.append(' ').append(text(list.getExpandableListAdapter().getChildView(g, c, false, null, list),
                        R.id.history_list_title));
            }
        }
        return s.toString();
    }

    @Test
    public void historyIsGroupedByAgeNewestFirstPlaysAndDeletesEntries() throws Exception {
        phone();
        // The ages put a (2 h) and b (1 h) in Today, c (30 h) in Yesterday, d (72 h) in This week
        // and e (240 h) in Earlier, as the first assertion expects.
        long now = System.currentTimeMillis(), hour = 3600 * 1000L;
        HashMap<String, Long> history = new HashMap<String, Long>();
        LocalVideoData[] videos = new LocalVideoData[5];
        long[] ages = { 2 * hour, hour, 30 * hour, 72 * hour, 240 * hour };
        for (int i = 0; i < videos.length; i++) {
            // Files a.mp4 to e.mp4 of 4 MB each are created under Movies, so each entry gets a
            // real size and modification time.
            videos[i] = video(file("Movies/" + (char) ('a' + i) + ".mp4", 4));
            history.put(videos[i].absPath, now - ages[i]);
        }
        // The library is stored with all five videos in one Movies folder, alongside the history
        // below.
        storeLibrary(videos);
        final DataSaveLib store = new DataSaveLib(RuntimeEnvironment.getApplication(), "name_of_local_player_history");
        store.saveData(history);
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        // Waits until the local list's start-up scan is over before the menu is used.
        settled(mi);
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
        // Item 1 of the popup opened from the More menu item puts HistoryList into content_layout.
        pickPopup(1); // History
        HistoryList screen = (HistoryList) mi.fragmentManager.findFragmentById(R.id.content_layout);
        ExpandableListView list = screen.mExpandableListView;
        // Inside a group the newest entry comes first: b, played 1 h ago, before a, played 2 h
        // ago.
        assertEquals("Today(2): b a | Yesterday(1): c | This week(1): d | Earlier(1): e", groups(list));

        list.expandGroup(1);
        // With Today collapsed and Yesterday expanded, flat position 0 is Today's header, 1 is
        // Yesterday's and 2 its first child, c.
        list.performItemClick(null, 2, 0); // c, under Yesterday
        Intent play = shadowOf(mi).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        ArrayList<LocalVideoData> played = (ArrayList<LocalVideoData>) play.getSerializableExtra(
                PlayerActivityBase.key_video_data_of_local);
        assertEquals(1, played.size());
        assertEquals(videos[2].absPath, played.get(0).absPath);
        // Returning the played entry as the player's result makes the screen move c to the top of
        // Today.
        shadowOf(mi).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra(PlayerActivityBase.key_video_data_of_local, played));
        assertEquals("Today(3): c b a | Yesterday(0): | This week(1): d | Earlier(1): e", groups(list));
        // The stored time for c must be no earlier than the moment the test began.
        assertTrue((Long) ((HashMap<?, ?>) store.readData()).get(videos[2].absPath) >= now);

        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_edit);
        assertTrue(screen.editLayout.isShown());
        screen.history_edit_select_all.performClick();
        screen.history_edit_delete.performClick();
        // Idling runs the delete's posted work before the list and store are read; the four groups
        // remain, each with a count of 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Today(0): | Yesterday(0): | This week(0): | Earlier(0):", groups(list));
        assertTrue(((HashMap<?, ?>) store.readData()).isEmpty());
        close(main);
    }
}
