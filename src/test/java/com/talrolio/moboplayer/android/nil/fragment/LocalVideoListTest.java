package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerActivityBase;
import com.talrolio.moboplayer.android.nil.PlayerTestSupport;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** The local video library on the main screen, job by job, as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoListTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Before
    public void device() {
        phone();
    }

    /** Folder rows as the list shows them: "name count". */
    static String folders(LocalVideoList lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.local_list_folder.getCount(); i++) {
            View row = row(lv.local_list_folder, i);
            s.append(i > 0 ? ", " : "").append(text(row, R.id.local_folder_name)).append(' ')
                    .append(text(row, R.id.local_folder_count));
        }
        return s.toString();
    }

    static void openFolder(LocalVideoList lv, int i) throws Exception {
        lv.local_list_folder.performItemClick(null, i, i);
        pause(600);
    }

    static GridView grid(LocalVideoList lv) {
        return lv.mLocalVideoPagerAdapter.getCurrentView();
    }

    /** The names the grid shows, in its order. */
    static String names(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            s.append(i > 0 ? ", " : "").append(text(row(grid, i), R.id.local_list_title));
        }
        return s.toString();
    }

    /** The player the library started last: its playlist paths and the index it starts at. */
    static String played(MainInterface mi) {
        Intent play = shadowOf(mi).peekNextStartedActivityForResult().intent;
        StringBuilder s = new StringBuilder(play.getComponent().getShortClassName()).append(" @")
                .append(play.getIntExtra("playingIndex", -1));
        for (LocalVideoData v : list(play)) {
            s.append(' ').append(new File(v.absPath).getName());
        }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<LocalVideoData> list(Intent play) {
        return (ArrayList<LocalVideoData>) play.getSerializableExtra(PlayerActivityBase.key_video_data_of_local);
    }

    /** What another activity gets of a list passed in an intent: a copy. */
    @SuppressWarnings("unchecked")
    static ArrayList<LocalVideoData> copy(ArrayList<LocalVideoData> list) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(list);
        return (ArrayList<LocalVideoData>) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void firstRunScansTheMediaStoreAndLaterRunsShowTheStoredLibrary() throws Exception {
        indexed("Movies/", "holiday.mp4", 4);
        indexed("Movies/", "concert.mp4", 4);
        indexed("DCIM/Camera/", "clip.mp4", 4);
        ActivityController<MainInterface> main = startMain(null);
        LocalVideoList lv = settled(main.get());
        assertEquals("Camera 1 videos, Movies 2 videos, Private videos 0 videos", folders(lv));
        close(main);

        // later runs rescan the known folders, and ask the media store too with the setting on
        file("Movies/new.mp4", 4);
        indexed("DCIM/Trip/", "live.mp4", 4);
        main = startMain(null);
        assertEquals("Camera 1 videos, Movies 3 videos, Private videos 0 videos", folders(settled(main.get())));
        MainInterface.mSettingItem.setScanMediaAutomatic(true);
        close(main);
        main = startMain(null);
        assertEquals("Camera 1 videos, Movies 3 videos, Trip 1 videos, Private videos 0 videos",
                folders(settled(main.get())));
        close(main);
    }

    @Test
    public void fullRescanFromTheMenuFindsNewFilesAndDropsRemovedOnes() throws Exception {
        file("Movies/holiday.mp4", 4);
        File trailer = file("Download/trailer.avi", 4);
        ActivityController<MainInterface> main = startMain(null);
        final LocalVideoList lv = settled(main.get());
        assertTrue(lv.noMediaText.isShown()); // the media store knows none of them
        lv.noMediaText.performClick();
        waitFor(() -> !scanning(lv));
        pause(300);
        assertEquals("Download 1 videos, Movies 1 videos, Private videos 0 videos", folders(lv));

        trailer.delete();
        file("Movies/concert.mkv", 4);
        shadowOf(main.get()).clickMenuItem(MainInterface.menu_item_id_more);
        pickPopup(0); // Refresh
        waitFor(() -> !scanning(lv));
        pause(300);
        assertEquals("Movies 2 videos, Private videos 0 videos", folders(lv));
        close(main);
    }

    @Test
    public void aFolderShowsItsVideosWithNameProgressAndBadges() throws Exception {
        LocalVideoData seen = video(file("Movies/holiday.mp4", 4));
        seen.isNew = false;
        seen.isHd = true;
        seen.videoFullTime = 120;
        seen.formatDurationString = Global.formatTime(120);
        seen.lastEndTime = 60;
        seen.formatProgressString = Global.formatTime(60);
        storeLibrary(seen, video(file("Movies/concert.mkv", 4)));
        ActivityController<MainInterface> main = startMain(null);
        LocalVideoList lv = settled(main.get());
        openFolder(lv, 0);
        assertTrue(lv.fileListContainer.isShown());
        assertFalse(lv.local_list_folder.isShown());

        View fresh = row(grid(lv), 0), played = row(grid(lv), 1);
        assertEquals("concert.mkv", text(fresh, R.id.local_list_title));
        assertEquals("00:00:00/00:00:00", text(fresh, R.id.local_list_progress));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.local_list_new).getVisibility());
        assertEquals(View.INVISIBLE, fresh.findViewById(R.id.local_list_hd).getVisibility());
        assertEquals(Global.videoThumbnailDefault,
                ((BitmapDrawable) ((ImageView) fresh.findViewById(R.id.local_list_thumb)).getDrawable()).getBitmap());
        assertEquals("holiday.mp4", text(played, R.id.local_list_title));
        assertEquals("00:01:00/00:02:00", text(played, R.id.local_list_progress));
        assertEquals(View.INVISIBLE, played.findViewById(R.id.local_list_new).getVisibility());
        assertEquals(View.VISIBLE, played.findViewById(R.id.local_list_hd).getVisibility());
        close(main);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aLargeScreenShowsTheFoldersBesideTheGrid() throws Exception {
        storeLibrary(video(file("Movies/holiday.mp4", 4)), video(file("DCIM/Camera/clip.mp4", 4)));
        ActivityController<MainInterface> main = startMain(null);
        try {
            LocalVideoList lv = settled(main.get());
            assertTrue(Global.isPad);
            assertTrue(lv.local_list_folder.isShown());
            assertTrue(lv.fileListContainer.isShown());
            assertEquals("clip.mp4", names(grid(lv)));
            openFolder(lv, 1);
            assertTrue(lv.local_list_folder.isShown());
            assertEquals("holiday.mp4", names(grid(lv)));
        } finally {
            close(main);
            Global.isPad = false;
        }
    }

    @Test
    public void playingAVideoHandsTheFolderToThePlayerAndKeepsItsPositionAndHistory() throws Exception {
        final File a = file("Movies/a.mp4", 4), b = file("Movies/b.mp4", 4);
        storeLibrary(video(a), video(b));
        ActivityController<MainInterface> main = startMain(null);
        LocalVideoList lv = settled(main.get());
        openFolder(lv, 0);
        grid(lv).performItemClick(null, 1, 1);
        assertEquals(".PlayerActivity @1 a.mp4 b.mp4", played(main.get()));

        // the player gives its list back: b was stopped at 50 s of 120
        Intent play = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ArrayList<LocalVideoData> back = copy(list(play));
        back.get(1).isNew = false;
        back.get(1).duration = 120;
        back.get(1).lastEndTime = 50;
        shadowOf(main.get()).receiveResult(play, Activity.RESULT_OK,
                new Intent().putExtra(PlayerActivityBase.key_video_data_of_local, back));
        assertEquals("00:00:50/00:00:00", text(row(grid(lv), 1), R.id.local_list_progress));
        final DataSaveLib history = new DataSaveLib(RuntimeEnvironment.getApplication(), "name_of_local_player_history");
        waitFor(() -> history.readData() != null);
        assertEquals(java.util.Collections.singleton(b.getPath()), ((HashMap<?, ?>) history.readData()).keySet());
        close(main);
        @SuppressWarnings("unchecked")
        HashMap<String, LocalFolderData> stored = (HashMap<String, LocalFolderData>) new DataSaveLib(
                RuntimeEnvironment.getApplication(), "name_of_local_media_library").readData();
        assertEquals(50, stored.get("Movies").getVideoOf(b.getPath()).lastEndTime);
    }

    @Test
    public void searchFromTheActionBarPlaysTheResultsAndBackClosesIt() throws Exception {
        storeLibrary(video(file("Movies/beach day.mp4", 4)), video(file("Movies/concert.mp4", 4)),
                video(file("DCIM/Camera/daylight.mp4", 4)));
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        LocalVideoList lv = settled(mi);
        find(mi.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        find(mi.getWindow().getDecorView(), SearchView.class).setQuery("day", true);
        pause(100);
        assertTrue(lv.local_search_content_layout.isShown());
        assertFalse(lv.local_content_layout.isShown());
        assertEquals(2, lv.local_search_result.getCount());

        lv.local_search_result.performItemClick(row(lv.local_search_result, 1), 1, 1);
        String results = names(lv.local_search_result).replace(", ", " ");
        assertEquals(".PlayerActivity @1 " + results, played(mi));

        mi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lv.local_search_content_layout.isShown());
        assertTrue(lv.local_content_layout.isShown());
        close(main);
    }

    @Test
    public void sortingBySizeTwiceFlipsTheOrderAndTheChoiceIsKept() throws Exception {
        storeLibrary(video(file("Movies/a.mp4", 6)), video(file("Movies/b.mp4", 4)), video(file("Movies/c.mp4", 5)));
        ActivityController<MainInterface> main = startMain(null);
        LocalVideoList lv = settled(main.get());
        openFolder(lv, 0);
        assertEquals("a.mp4, b.mp4, c.mp4", names(grid(lv)));
        for (String order : new String[] { "b.mp4, c.mp4, a.mp4", "a.mp4, c.mp4, b.mp4" }) {
            shadowOf(main.get()).clickMenuItem(MainInterface.menu_item_id_more);
            pickPopup(2); // Sort
            Dialog sort = ShadowDialog.getLatestDialog();
            find(sort.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1); // Size
            pause(100);
            assertEquals(order, names(grid(lv)));
        }
        close(main);

        main = startMain(null);
        lv = settled(main.get());
        openFolder(lv, 0);
        assertEquals("a.mp4, c.mp4, b.mp4", names(grid(lv)));
        close(main);
    }
}
