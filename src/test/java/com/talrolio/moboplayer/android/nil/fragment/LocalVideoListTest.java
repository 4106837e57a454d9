/*
 * Drives the main screen's local video library under Robolectric the way a user would: each test
 * prepares videos with the shared support helpers, opens MainInterface through open, then taps
 * folders, grid cells, menus and dialogs. It checks what the views show, which intent the player
 * was started with, and what DataSaveLib stored. The helpers here turn folder rows, grid cells,
 * selections and player intents into comparable strings, and find dialogs by a view id they
 * contain. The single ActivityController in main is shared by open and shut: each open closes the
 * previous screen first, and end closes the last one. Global.isPad is static, so end resets it
 * after every test.
 */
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
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerActivityBase;
import com.talrolio.moboplayer.android.nil.PlayerTestSupport;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.LocalVideoAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalAudioInfo;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The local video library on the main screen, job by job, as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoListTest {
    /**
     * Runs once for the whole class, so whatever PlayerTestSupport.server sets up is shared by
     * every test below.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /**
     * The main screen now open, or null; because open always calls shut first, at most one
     * MainInterface is alive in a test.
     */
    private ActivityController<MainInterface> main;

    /**
     * Every test starts from the phone setup; the large-screen test changes only the screen size,
     * through its own Config qualifiers.
     */
    @Before
    public void device() throws Exception {
        phone();
    }

    @After
    public void end() {
        // Closes whatever screen the test left open, so the next test begins with main null.
        shut();
        Global.isPad = false; // a large screen's mark outlives its main screen
    }

    /** Starts the app's main screen (after closing the last one) and waits for the library's start-up scan. */
    MainInterface open(Intent intent) throws Exception {
        // Reopening after a close is how several tests check what a screen saved, such as the sort
        // order, the chosen subtitle or a wrong-password retry.
        shut();
        // The intent may be null for a plain launch, or the start intent that the boot broadcast
        // produced in the last test.
        main = startMain(intent);
        return main.get();
    }

    void shut() {
        // Does nothing when no screen is open, so end can call it after a test that already shut
        // its screen.
        if (main != null) close(main);
        main = null;
    }

    /** Folder rows as the list shows them: "name count". */
    static String folders(LocalVideoList lv) {
        StringBuilder s = new StringBuilder();
        // Runs over every adapter position, and joins rows with a comma and space and name and
        // count with one space, e.g. "Camera 1 videos, Movies 2 videos".
        for (int i = 0; i < lv.local_list_folder.getCount(); i++) {
            View row = row(lv.local_list_folder, i);
            s.append(i > 0 ? ", " : "").append(text(row, R.id.local_folder_name)).append(' ')
                    .append(text(row, R.id.local_folder_count));
        }
        return s.toString();
    }

    static void openFolder(LocalVideoList lv, int i) throws Exception {
        // A null view sends the click straight to the list's item listener with position and id
        // both i; the 600 ms wait lets the chosen folder's grid fill.
        lv.local_list_folder.performItemClick(null, i, i);
        pause(600);
    }

    static GridView grid(LocalVideoList lv) {
        // The grid on the pager's current page; after openFolder it holds the chosen folder's
        // videos.
        return lv.mLocalVideoPagerAdapter.getCurrentView();
    }

    /** The names the grid shows, in its order. */
    static String names(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell gives its title text, so three videos read as "a.mp4, b.mp4, c.mp4" in
            // grid order.
            s.append(i > 0 ? ", " : "").append(text(row(grid, i), R.id.local_list_title));
        }
        return s.toString();
    }

    /** The player the library started last: its playlist paths and the index it starts at. */
    static String played(MainInterface mi) {
        // peek leaves the intent queued, so a later getNextStartedActivityForResult in the same
        // test still finds it.
        Intent play = shadowOf(mi).peekNextStartedActivityForResult().intent;
        // Reads like ".PlayerActivity @1 a.mp4 b.mp4": short class name, the playingIndex extra
        // (-1 when absent), then each playlist file's name.
        StringBuilder s = new StringBuilder(play.getComponent().getShortClassName()).append(" @")
                .append(play.getIntExtra("playingIndex", -1));
        for (LocalVideoData v : list(play)) {
            s.append(' ').append(new File(v.absPath).getName());
        }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<LocalVideoData> list(Intent play) {
        // The extra is whatever Serializable list the library put under key_video_data_of_local;
        // the cast is unchecked.
        return (ArrayList<LocalVideoData>) play.getSerializableExtra(PlayerActivityBase.key_video_data_of_local);
    }

    /** What another activity gets of a list passed in an intent: a copy. */
    @SuppressWarnings("unchecked")
    static ArrayList<LocalVideoData> copy(ArrayList<LocalVideoData> list) throws Exception {
        // Writing and reading back through Java serialisation gives objects that share nothing
        // with the library's list, so changes to the copy reach the library only through
        // receiveResult.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(list);
        return (ArrayList<LocalVideoData>) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void firstRunScansTheMediaStoreAndLaterRunsShowTheStoredLibrary() throws Exception {
        // Three videos in two folders are indexed; the first run builds the library from them.
        indexed("Movies/", "holiday.mp4", 4);
        indexed("Movies/", "concert.mp4", 4);
        indexed("DCIM/Camera/", "clip.mp4", 4);
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        // Folders are listed by name with Private videos last, even when it holds nothing.
        assertEquals("Camera 1 videos, Movies 2 videos, Private videos 0 videos", folders(lv));
        assertEquals(true, SharedPreverenceLib.getByKey("hasCheckedIsTv", false)); // a phone: battery known
        assertFalse(Global.isTv);

        // later runs rescan the known folders, and ask the media store too with the setting on
        file("Movies/new.mp4", 4);
        // Trip is only indexed while new.mp4 is only placed in a known folder, so the next plain
        // run shows Movies going from 2 to 3 with no Trip.
        indexed("DCIM/Trip/", "live.mp4", 4);
        mi = open(null);
        assertEquals("Camera 1 videos, Movies 3 videos, Private videos 0 videos", folders(settled(mi)));
        // The static setting is changed directly; the third open then lists Trip as well.
        MainInterface.mSettingItem.setScanMediaAutomatic(true);
        mi = open(null);
        assertEquals("Camera 1 videos, Movies 3 videos, Trip 1 videos, Private videos 0 videos",
                folders(settled(mi)));
    }

    @Test
    public void fullRescanFromTheMenuFindsNewFilesAndDropsRemovedOnes() throws Exception {
        file("Movies/holiday.mp4", 4);
        File trailer = file("Download/trailer.avi", 4);
        MainInterface mi = open(null);
        final LocalVideoList lv = settled(mi);
        assertTrue(lv.noMediaText.isShown()); // the media store knows none of them
        // Tapping the empty-library note starts a full scan; the test waits until scanning reports
        // false, then gives the list 300 ms to redraw.
        lv.noMediaText.performClick();
        waitFor(() -> !scanning(lv));
        pause(300);
        assertEquals("Download 1 videos, Movies 1 videos, Private videos 0 videos", folders(lv));

        // Between the two scans one file goes and one arrives: Download drops out with its only
        // video gone, and Movies grows from 1 to 2.
        trailer.delete();
        file("Movies/concert.mkv", 4);
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
        pickPopup(0); // Refresh
        waitFor(() -> !scanning(lv));
        pause(300);
        assertEquals("Movies 2 videos, Private videos 0 videos", folders(lv));
    }

    @Test
    public void aFolderShowsItsVideosWithNameProgressAndBadges() throws Exception {
        // holiday is marked as watched halfway, 60 of 120 seconds, HD and not new; concert keeps
        // video's defaults.
        LocalVideoData seen = video(file("Movies/holiday.mp4", 4));
        seen.isNew = false;
        seen.isHd = true;
        seen.videoFullTime = 120;
        seen.formatDurationString = Global.formatTime(120);
        seen.lastEndTime = 60;
        seen.formatProgressString = Global.formatTime(60);
        storeLibrary(seen, video(file("Movies/concert.mkv", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        assertTrue(lv.fileListContainer.isShown());
        assertFalse(lv.local_list_folder.isShown());

        // concert sorts before holiday by name, so it is row 0 though stored second.
        View fresh = row(grid(lv), 0), played = row(grid(lv), 1);
        assertEquals("concert.mkv", text(fresh, R.id.local_list_title));
        // With no times set the row shows zero over zero, the new badge, and the shared default
        // thumbnail bitmap.
        assertEquals("00:00:00/00:00:00", text(fresh, R.id.local_list_progress));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.local_list_new).getVisibility());
        assertEquals(View.INVISIBLE, fresh.findViewById(R.id.local_list_hd).getVisibility());
        assertEquals(Global.videoThumbnailDefault,
                ((BitmapDrawable) ((ImageView) fresh.findViewById(R.id.local_list_thumb)).getDrawable()).getBitmap());
        assertEquals("holiday.mp4", text(played, R.id.local_list_title));
        // The progress text is the two formatted strings joined by a slash: 60 s gives 00:01:00
        // and 120 s gives 00:02:00.
        assertEquals("00:01:00/00:02:00", text(played, R.id.local_list_progress));
        assertEquals(View.INVISIBLE, played.findViewById(R.id.local_list_new).getVisibility());
        assertEquals(View.VISIBLE, played.findViewById(R.id.local_list_hd).getVisibility());

        // On a phone, Back leaves the open folder and brings the folder list back.
        mi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pause(100); // the folder list comes back over the whole grid
        Rect folders = new Rect(), videos = new Rect();
        // getGlobalVisibleRect returns false when nothing of a view is visible, so both must be on
        // screen before the folder list's rectangle is checked to cover the grid's.
        assertTrue(lv.local_list_folder.getGlobalVisibleRect(folders) && lv.fileListContainer.getGlobalVisibleRect(videos));
        assertTrue(folders.contains(videos));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aLargeScreenShowsTheFoldersBesideTheGrid() throws Exception {
        storeLibrary(video(file("Movies/holiday.mp4", 4)), video(file("DCIM/Camera/clip.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        assertTrue(Global.isPad);
        assertTrue(lv.local_list_folder.isShown());
        assertTrue(lv.fileListContainer.isShown());
        // With no tap yet, the grid already shows the first folder, Camera.
        assertEquals("clip.mp4", names(grid(lv)));
        openFolder(lv, 1);
        assertTrue(lv.local_list_folder.isShown());
        assertEquals("holiday.mp4", names(grid(lv)));
    }

    @Test
    public void playingAVideoHandsTheFolderToThePlayerAndKeepsItsPositionAndHistory() throws Exception {
        final File a = file("Movies/a.mp4", 4), b = file("Movies/b.mp4", 4);
        storeLibrary(video(a), video(b));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        // Tapping the second cell hands the player the whole folder with index 1, not b alone.
        grid(lv).performItemClick(null, 1, 1);
        assertEquals(".PlayerActivity @1 a.mp4 b.mp4", played(mi));

        // the player gives its list back: b was stopped at 50 s of 120
        Intent play = shadowOf(mi).getNextStartedActivityForResult().intent;
        // Only the copy changes, so the library's row can change only through the result handed
        // back below.
        ArrayList<LocalVideoData> back = copy(list(play));
        back.get(1).isNew = false;
        back.get(1).duration = 120;
        back.get(1).lastEndTime = 50;
        shadowOf(mi).receiveResult(play, Activity.RESULT_OK,
                new Intent().putExtra(PlayerActivityBase.key_video_data_of_local, back));
        // The row shows the returned 50 s, while its total stays 00:00:00 because only duration,
        // not videoFullTime or the formatted string, was set.
        assertEquals("00:00:50/00:00:00", text(row(grid(lv), 1), R.id.local_list_progress));
        // History is saved under its own DataSaveLib name and may be written after the result is
        // handled, hence the wait.
        final DataSaveLib history = new DataSaveLib(RuntimeEnvironment.getApplication(), "name_of_local_player_history");
        waitFor(() -> history.readData() != null);
        // History is keyed by file path and holds only b, the one video that came back with
        // progress.
        assertEquals(java.util.Collections.singleton(b.getPath()), ((HashMap<?, ?>) history.readData()).keySet());
        // The stored library is read only after the screen closes, so the check covers what
        // outlives the screen.
        shut();
        @SuppressWarnings("unchecked")
        HashMap<String, LocalFolderData> stored = (HashMap<String, LocalFolderData>) new DataSaveLib(
                RuntimeEnvironment.getApplication(), "name_of_local_media_library").readData();
        // The stored map is keyed by folder name, and b's entry there keeps the returned 50 s.
        assertEquals(50, stored.get("Movies").getVideoOf(b.getPath()).lastEndTime);
    }

    @Test
    public void searchFromTheActionBarPlaysTheResultsAndBackClosesIt() throws Exception {
        storeLibrary(video(file("Movies/beach day.mp4", 4)), video(file("Movies/concert.mp4", 4)),
                video(file("DCIM/Camera/daylight.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        // The first action-bar item found opens the search view; submitting "day" swaps the
        // library view for the result list.
        find(mi.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        find(mi.getWindow().getDecorView(), SearchView.class).setQuery("day", true);
        pause(100);
        assertTrue(lv.local_search_content_layout.isShown());
        assertFalse(lv.local_content_layout.isShown());
        // "beach day" and "daylight" match, across two folders; concert does not.
        assertEquals(2, lv.local_search_result.getCount());

        lv.local_search_result.performItemClick(row(lv.local_search_result, 1), 1, 1);
        // The expected playlist is built from the result list's own order, so the check holds for
        // any search order, with index 1 as the tapped row.
        String results = names(lv.local_search_result).replace(", ", " ");
        assertEquals(".PlayerActivity @1 " + results, played(mi));

        // A key other than Back leaves the search results open.
        mi.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(lv.local_search_content_layout.isShown());
        mi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lv.local_search_content_layout.isShown());
        assertTrue(lv.local_content_layout.isShown());
    }

    @Test
    public void sortingBySizeTwiceFlipsTheOrderAndTheChoiceIsKept() throws Exception {
        // Sizes 6, 4 and 5 make size order differ from name order a, b, c.
        storeLibrary(video(file("Movies/a.mp4", 6)), video(file("Movies/b.mp4", 4)), video(file("Movies/c.mp4", 5)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        assertEquals("a.mp4, b.mp4, c.mp4", names(grid(lv)));
        // The first Size pick sorts ascending, b(4), c(5), a(6); picking Size again reverses it to
        // a, c, b.
        for (String order : new String[] { "b.mp4, c.mp4, a.mp4", "a.mp4, c.mp4, b.mp4" }) {
            shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
            pickPopup(2); // Sort
            ((ListView) dialog(R.id.sort_item_list).findViewById(R.id.sort_item_list)).performItemClick(null, 1, 1); // Size
            pause(100);
            assertEquals(order, names(grid(lv)));
        }

        // After reopening, the grid is still a, c, b, so the last choice, descending size, was
        // kept.
        mi = open(null);
        lv = settled(mi);
        openFolder(lv, 0);
        assertEquals("a.mp4, c.mp4, b.mp4", names(grid(lv)));
    }

    static LocalVideoAdapter shown(LocalVideoList lv) {
        // The adapter behind the current grid; the edit bar's selection lives in it.
        return lv.mLocalVideoPagerAdapter.getLocalVideoAdapter();
    }

    static String selected(LocalVideoList lv) {
        StringBuilder s = new StringBuilder();
        // Names are printed without their extension, as the expected "a, b, c" shows.
        for (LocalVideoData v : shown(lv).getSelectedList()) {
            s.append(s.length() > 0 ? ", " : "").append(v.name);
        }
        return s.toString();
    }

    /** Opens the edit bar from the action bar's More menu. */
    static void edit(MainInterface mi) {
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
        pickPopup(0);
    }

    static void tap(LocalVideoList lv, int index) {
        grid(lv).performItemClick(null, index, index);
    }

    /** The dialog on screen that holds the view id (the app's update notice may come up at any time). */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // ShadowDialog keeps every dialog ever shown, so the search runs newest first and skips
        // dismissed ones; it returns null when no showing dialog holds the id.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    static void click(int id) {
        // Idling the main looper runs what the click posted, so callers can assert right after; it
        // needs a showing dialog that holds the id.
        dialog(id).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setPassword(String password) {
        // Fills both password fields with the same value and the protection answer, then confirms;
        // the set-password dialog must be showing.
        Dialog d = dialog(R.id.set_p_ok);
        ((EditText) d.findViewById(R.id.set_p_input_password)).setText(password);
        ((EditText) d.findViewById(R.id.set_p_input_password_again)).setText(password);
        ((EditText) d.findViewById(R.id.set_p_input_password_protection_answer)).setText("Rex");
        click(R.id.set_p_ok);
    }

    static void enterPassword(String password) {
        ((EditText) dialog(R.id.input_p_ok).findViewById(R.id.input_p_input_password)).setText(password);
        click(R.id.input_p_ok);
    }

    @Test
    public void editModeSelectsInvertsAndPlaysTheChosenVideos() throws Exception {
        storeLibrary(video(file("Movies/a.mp4", 4)), video(file("Movies/b.mp4", 4)), video(file("Movies/c.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        edit(mi);
        assertTrue(lv.local_right_menu_layout.isShown());
        // Nothing is selected yet, so Play all starts disabled.
        assertFalse(lv.local_right_play_all.isEnabled());
        lv.local_right_select_all.performClick();
        assertEquals("a, b, c", selected(lv));
        // With three selected, Rename is disabled; the rename test below uses it with exactly one.
        assertFalse(lv.local_right_rename.isEnabled());
        // Inverting a full selection of three leaves none.
        lv.local_right_invert.performClick();
        assertEquals("", selected(lv));
        tap(lv, 0);
        tap(lv, 2);
        assertEquals("a, c", selected(lv));
        lv.local_right_play_all.performClick();
        // Only the two chosen go to the player, in grid order, starting at index 0.
        assertEquals(".PlayerActivity @0 a.mp4 c.mp4", played(mi));
        pause(200);
        // Playing ends edit mode, and the edit bar is gone.
        assertFalse(lv.local_right_menu_layout.isShown());

        edit(mi);
        tap(lv, 1);
        // With one video chosen, the float-window button makes the screen report that it is
        // playing in a floating window.
        lv.local_right_play_float_window.performClick();
        assertTrue(mi.isPlayingByFloat());
    }

    @Test
    public void hidingMovesVideosIntoThePasswordFolderAndRestoringBringsThemBack() throws Exception {
        File a = file("Movies/a.mp4", 4);
        storeLibrary(video(a), video(file("Movies/b.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        edit(mi);
        tap(lv, 0);
        lv.local_right_encrypt.performClick();
        click(R.id.normal_ok); // the notice before hiding
        // Hiding renames the file in place, with "mbo" added after its full name.
        assertFalse(a.exists());
        assertTrue(new File(a.getPath() + "mbo").exists());
        assertEquals("b.mp4", names(grid(lv)));
        setPassword("1234"); // asked for at the first hiding; opens the private folder
        pause(600);
        // The private folder is the last entry of folderList, and it is now the selected one.
        assertEquals(lv.folderList.size() - 1, lv.folderSelectIndex);
        assertEquals(1, grid(lv).getCount());

        edit(mi);
        // Inside the private folder the same button carries the decrypt label, and pressing it
        // restores the file.
        assertEquals(mi.getString(R.string.local_select_decrypt), lv.local_right_encrypt.getText().toString());
        tap(lv, 0);
        lv.local_right_encrypt.performClick();
        assertTrue(a.exists());
        assertEquals(0, grid(lv).getCount());
        // b stayed and a came back, so Movies again holds 2 and the private folder 0.
        assertEquals("Movies 2 videos, Private videos 0 videos", folders(lv));
    }

    @Test
    public void editModeDeletesAndRenamesFiles() throws Exception {
        unindexedMediaStore();
        File a = file("Movies/a.mp4", 4), b = file("Movies/b.mp4", 4);
        storeLibrary(video(a), video(b), video(file("Movies/c.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        edit(mi);
        tap(lv, 0);
        lv.local_right_delete.performClick();
        // The file goes from the card, not only from the list.
        click(R.id.delete_ok);
        assertFalse(a.exists());
        assertEquals("b.mp4, c.mp4", names(grid(lv)));

        // After the delete the grid is b, c, so position 0 is now b.
        tap(lv, 0);
        lv.local_right_rename.performClick();
        ((EditText) dialog(R.id.rename_ok).findViewById(R.id.rename_input)).setText("beach");
        click(R.id.rename_ok);
        assertFalse(b.exists());
        assertTrue(new File(b.getParent(), "beach.mp4").exists());
        assertEquals("beach.mp4, c.mp4", names(grid(lv)));
    }

    @Test
    public void attributesShowTheFileAndKeepTheChosenSubtitleAndSoundTrack() throws Exception {
        // Two subtitles and two sound tracks, titled English then Deutsch, so index 1 is Deutsch
        // in each group.
        LocalVideoData v = video(file("Movies/a.mkv", 4));
        v.resolution = "1280x720";
        v.videoFullTime = 90;
        for (String title : new String[] { "English", "Deutsch" }) {
            LocalSubtitle sub = new LocalSubtitle();
            sub.title = title;
            v.addSubtitle(sub);
            LocalAudioInfo audio = new LocalAudioInfo();
            audio.title = title;
            v.addSoundTrack(audio);
        }
        storeLibrary(v);
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        openFolder(lv, 0);
        edit(mi);
        tap(lv, 0);
        lv.local_right_attribute.performClick();
        Dialog d = dialog(R.id.property_close);
        assertEquals("Resolution: 1280x720", text(d.getWindow().getDecorView(), R.id.property_video_resolution));
        // 90 s formats as 00:01:30.
        assertEquals("Duration: 00:01:30", text(d.getWindow().getDecorView(), R.id.property_video_full_time));
        RadioGroup subtitles = (RadioGroup) d.findViewById(R.id.property_video_subtitle);
        RadioGroup tracks = (RadioGroup) d.findViewById(R.id.property_video_soundtrack);
        assertEquals("Deutsch", ((RadioButton) subtitles.getChildAt(1)).getText().toString());
        ((RadioButton) subtitles.getChildAt(1)).performClick();
        ((RadioButton) tracks.getChildAt(1)).performClick();
        // After the dialog closes and then the screen, the stored library holds index 1 for both
        // the subtitle and the sound track.
        click(R.id.property_close);
        shut();
        @SuppressWarnings("unchecked")
        LocalVideoData kept = ((HashMap<String, LocalFolderData>) new DataSaveLib(RuntimeEnvironment.getApplication(),
                "name_of_local_media_library").readData()).get("Movies").getVideoOf(v.absPath);
        assertEquals(1, kept.subtitleSelectedIndex);
        assertEquals(1, kept.soundTrackSelectedIndex);
    }

    @Test
    public void thePrivateFolderAsksToSetAPasswordThenForItAndStaysClosedOnAWrongOne() throws Exception {
        File hidden = file("Movies/b.mp4", 4);
        // The file is hidden through MboEncryptLib first, so the entry points at the hidden file;
        // type 2 places it in the private folder, as the count of 1 there shows.
        LocalVideoData h = video(new File(MboEncryptLib.getInstance(RuntimeEnvironment.getApplication())
                .encryptFile(hidden.getPath(), true)));
        h.type = 2;
        storeLibrary(video(file("Movies/a.mp4", 4)), h);
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        assertEquals("Movies 1 videos, Private videos 1 videos", folders(lv));
        openFolder(lv, 1);
        // With no password set, opening the private folder asks to set one, and setting it opens
        // the folder.
        setPassword("1234");
        assertEquals(1, grid(lv).getCount());

        mi = open(null);
        lv = settled(mi);
        openFolder(lv, 1);
        // A wrong password shows the wrong-password toast, keeps the dialog open and the grid
        // empty; the right one closes it and shows the video.
        enterPassword("0000");
        assertEquals(mi.getString(R.string.local_encrypt_input_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(R.id.input_p_ok) != null);
        assertEquals(0, grid(lv).getCount());
        enterPassword("1234");
        assertEquals(null, dialog(R.id.input_p_ok));
        assertEquals(1, grid(lv).getCount());
    }

    @Test
    public void aRemovedFolderStaysOutOfLaterScans() throws Exception {
        // Trailers.2020 sorts after Camera and Movies, so it is row 2 below.
        File trailers = file("Trailers.2020/trailer.avi", 4);
        storeLibrary(video(trailers), video(file("Movies/a.mp4", 4)), video(file("DCIM/Camera/clip.mp4", 4)));
        MainInterface mi = open(null);
        final LocalVideoList lv = settled(mi);
        ListView list = lv.local_list_folder;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // a long press
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.local_folder_delete).getVisibility()); // Private videos
        // The delete button on Trailers.2020 asks for confirmation before anything is removed.
        row(list, 2).findViewById(R.id.local_folder_delete).performClick();
        Dialog confirm = dialog(R.id.normal_ok);
        assertEquals("Remove the folder Trailers.2020 from the list? Its files stay on the card.",
                text(confirm.getWindow().getDecorView(), R.id.normal_content));
        ((CheckBox) confirm.findViewById(R.id.normal_checkbox)).setChecked(true); // never ask again
        // With the checkbox ticked, later removals skip the confirmation dialog.
        click(R.id.normal_ok);
        assertEquals("Camera 1 videos, Movies 1 videos, Private videos 0 videos", folders(lv));
        assertFalse(lv.folderMap.containsKey("Trailers")); // the library keys a folder by its name cut at the last dot
        // The removed folder's full path is added to evacuantFolderList, and the full scan below
        // leaves it out.
        assertTrue(MainInterface.mSettingItem.evacuantFolderList.contains(trailers.getParent()));

        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
        pickPopup(0); // Refresh: a full scan
        waitFor(() -> !scanning(lv));
        pause(300);
        assertEquals("Camera 1 videos, Movies 1 videos, Private videos 0 videos", folders(lv));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Row 0 is Camera, and it goes at once with no confirmation dialog shown.
        row(list, 0).findViewById(R.id.local_folder_delete).performClick();
        assertEquals("Movies 1 videos, Private videos 0 videos", folders(lv));
        assertEquals(null, dialog(R.id.normal_ok));
    }

    @Test
    public void anUnmountedCardShowsTheNoStorageNoteUntilItIsMountedAgain() throws Exception {
        storeLibrary(video(file("Movies/a.mp4", 4)));
        MainInterface mi = open(null);
        LocalVideoList lv = settled(mi);
        // The storage state changes before each broadcast, and both broadcasts carry the card's
        // file URI as data.
        Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
        // Idling lets the broadcast's receiver run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lv.noMediaText.isShown());
        assertEquals(mi.getString(R.string.local_no_storage), lv.noMediaText.getText().toString());
        assertFalse(lv.local_list_folder.isShown());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lv.noMediaText.isShown());
        assertTrue(lv.local_list_folder.isShown());
    }

    @Test
    public void afterBootTheChosenFoldersPlayWhenTheSettingIsOn() throws Exception {
        storeLibrary(video(file("Movies/a.mp4", 4)), video(file("Movies/b.mp4", 4)), video(file("DCIM/Camera/clip.mp4", 4)));
        // Auto-play after boot is turned on by saving a SettingItem under the name the app's
        // settings are stored with.
        SettingItem setting = new SettingItem();
        setting.setAuto_play_after_boot(true);
        Application app = RuntimeEnvironment.getApplication();
        new DataSaveLib(app, "name_of_setting_item").saveData(setting);
        HashMap<String, Boolean> chosen = new HashMap<String, Boolean>();
        // Keys are folder paths under the external storage directory; true chooses Movies, false
        // leaves Camera out.
        chosen.put(new File(Environment.getExternalStorageDirectory(), "Movies").getPath(), true);
        chosen.put(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath(), false);
        new DataSaveLib(app, "name_of_auto_play_after_boot_list").saveData(chosen);

        // The boot broadcast starts MainInterface, and open passes that start intent through to
        // the new screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainInterface.class.getName(), start.getComponent().getClassName());
        MainInterface mi = open(start);
        // Only the chosen Movies folder is played, from its first video; Camera's clip is left
        // out.
        assertEquals(".PlayerActivity @0 a.mp4 b.mp4", played(mi));
    }
}
