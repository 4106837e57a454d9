/*
 * Robolectric tests that drive the settings screen of MainInterface through its own views and
 * dialogs, then check what was kept by reading it back. The readers are a restarted activity, the
 * static MainInterface.mSettingItem, LocalDecodeModelLib, DataSaveLib and SharedPreverenceLib.
 * Most tests follow the same order: start, open "Setting", act, then close or pause the controller
 * before any stored value is read. The private helpers work the decode-mode list and the folder
 * dialogs, calling relayout after each change so that ListView children match the adapter's
 * current data. The library helper seeds a folder and its video into the LocalVideoDataLib
 * singleton.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.open;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.activity.LoadingActivity;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.fragment.SettingDoNotScan;
import com.talrolio.moboplayer.android.nil.fragment.SettingPlayAutomatically;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Map;

/** The settings screen and its sub-screens, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each pair is a clickable row and the checkbox that row toggles; the last pair names the
     * checkbox itself in both columns, so its own click does the toggling.
     */
    private static final int[][] ROWS = {
            {R.id.mobo_setting_layout_create_thumbnail, R.id.mobo_setting_check_createThumbnail},
            {R.id.mobo_setting_layout_scanMediaAutomatic, R.id.mobo_setting_check_scanMediaAutomatic},
            {R.id.mobo_setting_layout_scan_hidden, R.id.mobo_setting_check_scanHidenFolder},
            {R.id.mobo_setting_layout_showNewAndHdTag, R.id.mobo_setting_check_showNewAndHdTag},
            {R.id.mobo_setting_layout_updateAutomatic, R.id.mobo_setting_check_updateAutomatic},
            {R.id.mobo_setting_layout_scanVideoOnly, R.id.mobo_setting_check_scanVideoOnly},
            {R.id.mobo_setting_layout_autoPlayAfterBoot, R.id.mobo_setting_check_autoPlayAfterBoot},
            {R.id.mobo_setting_check_allowedPushMessage, R.id.mobo_setting_check_allowedPushMessage}};

    /**
     * Runs once, before any test in this class.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /**
     * Every row is clicked once, so each box must come back flipped after a restart; the three
     * direct field checks pass only when thumbnails and auto update start ticked and auto-play
     * after boot starts unticked.
     */
    @Test
    public void everyOptionIsStoredAndReadBackAtTheNextStart() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        open(mi, "Setting");
        // The states seen before clicking are kept so the check below does not depend on the
        // defaults.
        boolean[] before = new boolean[ROWS.length];
        for (int i = 0; i < ROWS.length; i++) {
            before[i] = ((CheckBox) mi.findViewById(ROWS[i][1])).isChecked();
            mi.findViewById(ROWS[i][0]).performClick();
        }
        ((EditText) mi.findViewById(R.id.mobo_setting_edit_donotScanLessThan)).setText("5.5");
        // A new controller is started next, so the checks below see what the first activity left
        // behind.
        close(main);

        main = startMain(null);
        mi = main.get();
        assertFalse(MainInterface.mSettingItem.createThumbnail);
        assertFalse(MainInterface.mSettingItem.updateAutomatic);
        assertTrue(MainInterface.mSettingItem.isAuto_play_after_boot());
        open(mi, "Setting");
        for (int i = 0; i < ROWS.length; i++) {
            // For example, a box that was false before its single click must read true here.
            assertEquals(!before[i], ((CheckBox) mi.findViewById(ROWS[i][1])).isChecked());
        }
        assertEquals("5.5", ((EditText) mi.findViewById(R.id.mobo_setting_edit_donotScanLessThan)).getText().toString());
        close(main);
    }

    /** A size left as a bare decimal point keeps the last number, and the screen still saves. */
    @Test
    public void unfinishedSizeKeepsTheLastNumber() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        open(mi, "Setting");
        EditText size = (EditText) mi.findViewById(R.id.mobo_setting_edit_donotScanLessThan);
        size.setText("2.5");
        // A lone "." is not a number, so the test expects the last parsed value, 2.5, to be the
        // one saved.
        size.setText(".");
        close(main);

        main = startMain(null);
        // A delta of 0 works because 2.5 is exact in a double.
        assertEquals(2.5, MainInterface.mSettingItem.donotScanLessThan, 0);
        close(main);
    }

    @Test
    public void decodeModeTableEdits() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        open(mi, "Setting");
        mi.findViewById(R.id.mobo_setting_button_mediamodesetting).performClick();
        // Runs the pending fragment switch so the decode list exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) mi.findViewById(R.id.mobo_setting_decode_listview);
        // Mode cells show these localized labels, so comparisons use the same strings.
        String hard = mi.getString(R.string.setting_hardware), soft = mi.getString(R.string.setting_sofrware);

        tick(list, "3gpp");
        tap(mi, R.id.mobo_setting_decode_btn_delete);
        assertNull(row(list, "3gpp"));
        // "3GPP" is added in upper case, yet it is found below under the key "3gpp" with the
        // hardware mode and an unticked box.
        tick(list, "aac");
        tick(list, "amr");
        assertEquals(mi.getString(R.string.setting_add_success), add(mi, "3GPP"));
        // Only the ticked rows, aac and amr, change to software, and amr stays ticked afterwards.
        tap(mi, R.id.mobo_setting_decode_btn_soft);
        assertEquals(soft, mode(list, "aac"));
        assertEquals(soft, mode(list, "amr"));
        assertEquals(hard, mode(list, "3gpp"));
        assertFalse(((CheckBox) row(list, "3gpp").findViewById(R.id.mobo_setting_decodemode_item_check)).isChecked());
        assertTrue(((CheckBox) row(list, "amr").findViewById(R.id.mobo_setting_decodemode_item_check)).isChecked());

        // Select all then hardware reaches every row, avi included; select inverse then clears
        // every tick, so asf is ticked alone before it is disabled.
        tap(mi, R.id.mobo_setting_decode_select_all);
        tap(mi, R.id.mobo_setting_decode_btn_hard);
        assertEquals(hard, mode(list, "avi"));
        tap(mi, R.id.mobo_setting_decode_select_inverse);
        tick(list, "asf");
        tap(mi, R.id.mobo_setting_decode_btn_disable);
        assertEquals(mi.getString(R.string.setting_disable), mode(list, "asf"));
        // asf was disabled earlier; it is now deleted together with avi.
        tick(list, "asf");
        tick(list, "avi");
        tap(mi, R.id.mobo_setting_decode_btn_delete);
        // mp4 is already in the table, so the repeat message comes back; a leading dot is refused,
        // while plain "xyz" is accepted.
        assertEquals(mi.getString(R.string.setting_file_repect), add(mi, "mp4"));
        assertEquals(mi.getString(R.string.setting_extension_illegal), add(mi, ".xyz"));
        assertEquals(mi.getString(R.string.setting_add_success), add(mi, "xyz"));

        // Pausing comes before the new LocalDecodeModelLib reads the table, so it sees these
        // edits: rmvb hardware from select all, and deleted asf and avi read as closed or as not
        // media.
        main.pause();
        LocalDecodeModelLib table = new LocalDecodeModelLib(mi);
        assertEquals(LocalDecodeModelLib.decode_mode_hard, table.getDecodeModel("/m/a.rmvb"));
        assertEquals(LocalDecodeModelLib.decode_mode_closed, table.getDecodeModel("/m/a.asf"));
        assertFalse(table.checkIsMedia("/m/a.asf"));
        assertFalse(table.checkIsMedia("/m/a.avi"));
        assertTrue(table.checkIsMedia("/m/a.xyz"));
        main.resume();
        // After restore, avi is software again and xyz is gone, and the table built before the
        // restore already reports xyz as not media.
        tap(mi, R.id.mobo_setting_decode_restore_to_default);
        assertEquals(soft, mode(list, "avi"));
        assertNull(row(list, "xyz"));
        assertFalse(table.checkIsMedia("/m/a.xyz"));
        close(main);
    }

    @Test
    public void excludedAndAutoPlayFoldersAreChosenInTheirDialogs() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        // Two seeded folders, which is why the do-not-scan dialog lists two rows.
        String movies = library(mi, "Movies").absPath, camera = library(mi, "Camera").absPath;
        open(mi, "Setting");

        mi.findViewById(R.id.mobo_setting_button_donotscan).performClick();
        ListView folders = dialogList(mi, SettingDoNotScan.class);
        assertEquals(2, folders.getCount());
        pick(folders, camera);
        // Both dialogs use the do-not-scan list and sure-button ids; the sure button dismisses the
        // fragment tagged "dialog".
        dialogButton(mi, R.id.mobo_setting_donotscan_btn_sure);
        assertEquals(java.util.Arrays.asList(camera), MainInterface.mSettingItem.getEvacuantFolderList());
        assertNull(mi.fragmentManager.findFragmentByTag("dialog"));

        mi.findViewById(R.id.mobo_setting_layout_setautoPlayAfterBoot).performClick();
        folders = dialogList(mi, SettingPlayAutomatically.class);
        assertEquals(1, folders.getCount());
        pick(folders, movies);
        dialogButton(mi, R.id.mobo_setting_donotscan_btn_sure);
        // The auto-play choice is stored as a map from folder path to true.
        assertEquals(true, ((Map<?, ?>) new DataSaveLib(mi, "name_of_auto_play_after_boot_list").readData()).get(movies));
        close(main);
    }

    @Test
    public void clearedPlayRecordsAndLibraryStayCleared() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        LocalFolderData movies = library(mi, "Movies");
        open(mi, "Setting");
        mi.findViewById(R.id.mobo_setting_btn_clear_playback).performClick();
        // The toast is checked right after the click, before any lifecycle step.
        assertEquals(mi.getString(R.string.clear_successed), ShadowToast.getTextOfLatestToast());
        // Stopping first means the DataSaveLib reads below see the cleared history, and the seeded
        // video's lastEndTime of 60 reads back as 0.
        main.pause().stop();
        assertTrue(((Map<?, ?>) new DataSaveLib(mi, "name_of_local_player_history").readData()).isEmpty());
        LocalFolderData stored = (LocalFolderData) ((Map<?, ?>) new DataSaveLib(mi, "name_of_local_media_library")
                .readData()).get("Movies");
        assertEquals(0, stored.getChildrenList().get(0).lastEndTime);

        main.start().resume();
        // An excluded folder is added so the check below shows that clearing the library also
        // empties the exclusion list.
        MainInterface.mSettingItem.getEvacuantFolderList().add(movies.absPath);
        mi.findViewById(R.id.mobo_setting_btn_clearmedialib).performClick();
        main.pause().stop();
        assertTrue(((Map<?, ?>) new DataSaveLib(mi, "name_of_local_media_library").readData()).isEmpty());
        assertTrue(MainInterface.mSettingItem.getEvacuantFolderList().isEmpty());
        main.start().resume();
        close(main);
    }

    @Test
    public void languageChoiceRestartsTheAppInItsLocale() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        open(mi, "Setting");
        mi.findViewById(R.id.mobo_setting_button_languagesetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language screen sets this menu style while it is shown.
        assertEquals(MainInterface.SETTING_LANGUAGE_OK, mi.menuStyle);
        ListView languages = (ListView) mi.findViewById(R.id.mobo_setting_language_listview);
        // Ticking row 0 and then tapping row 1 must untick row 0, so only one language stays
        // chosen.
        CheckBox system = (CheckBox) languages.getChildAt(0).findViewById(R.id.mobo_setting_language_item_check);
        system.performClick();
        assertTrue(system.isChecked());
        languages.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) languages.getChildAt(0).findViewById(R.id.mobo_setting_language_item_check)).isChecked());
        try {
            // This menu item applies the choice: row 1 gives simplified Chinese, an intent to
            // LoadingActivity and a finishing activity.
            shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_more);
            assertEquals(Locale.SIMPLIFIED_CHINESE, mi.getResources().getConfiguration().locale);
            Intent restart = shadowOf(mi).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(mi.isFinishing());
            close(main);
            main = startMain(null); // the restarted app: its side menu reads in the chosen language
            // Entry 3 is the settings entry, the same order StartTest checks against
            // TagLib.tagArray.
            assertEquals("设置", ((ListView) main.get().findViewById(R.id.left_menu_entries)).getItemAtPosition(3));
            assertEquals("全选", ((TextView) main.get().findViewById(R.id.local_right_select_all)).getText().toString());
            RuntimeEnvironment.setQualifiers("+land"); // the player's turn: the system's locale comes back, then the chosen one
            RuntimeEnvironment.getApplication().onConfigurationChanged(mi.getResources().getConfiguration());
            assertEquals("播放器", main.get().getString(R.string.player_setting_player));
        } finally {
            // The reset sits in finally so later tests start in the default language even when an
            // assertion above fails.
            SharedPreverenceLib.saveSetting(mi, "language_choice", 0);
        }
        close(main);
    }

    /** A folder of the library as a scan leaves it: one 4 MB video, played for a minute. */
    private static LocalFolderData library(MainInterface mi, String name) throws Exception {
        // setLength(4 << 20) sizes the file at 4,194,304 bytes without writing them; the history
        // entry, stamped now, gives clear-playback something to clear.
        File video = new File(Environment.getExternalStorageDirectory(), name + "/trip.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(4 << 20);
        }
        LocalVideoData data = new LocalVideoData();
        data.absPath = video.getPath();
        data.name = "trip";
        data.fileSize = video.length();
        data.isNew = false;
        data.lastEndTime = 60;
        LocalFolderData folder = new LocalFolderData();
        folder.absPath = video.getParent();
        folder.name = name;
        folder.add(data);
        // The folder is keyed by its name, which is how the clear test reads "Movies" back.
        LocalVideoDataLib.getInstance(mi).getLocalData().put(name, folder);
        LocalVideoDataLib.getInstance(mi).getHistoryMap().put(data.absPath, System.currentTimeMillis());
        return folder;
    }

    private static ListView dialogList(MainInterface mi, Class<? extends DialogFragment> type) {
        // Idling lets the fragment transaction show the dialog before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) mi.fragmentManager.findFragmentByTag("dialog");
        assertEquals(type, dialog.getClass());
        return (ListView) dialog.getDialog().findViewById(R.id.mobo_setting_donotscan_listview);
    }

    private static void dialogButton(MainInterface mi, int id) {
        ((DialogFragment) mi.fragmentManager.findFragmentByTag("dialog")).getDialog().findViewById(id).performClick();
        // Idling runs the work the click posted, such as the dismissal checked by the callers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a folder and sees its box ticked. */
    private static void pick(ListView list, String path) {
        // After the click the list is laid out again so the child read for the checkbox shows the
        // new state.
        for (int i = 0; i < list.getCount(); i++) {
            if (path.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                relayout(list);
                assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.mobo_setting_donotscan_item_check)).isChecked());
            }
        }
    }

    private static void tap(MainInterface mi, int id) {
        mi.findViewById(id).performClick();
        // Every decode button changes the table, so the list is laid out again before the next row
        // lookup.
        relayout((ListView) mi.findViewById(R.id.mobo_setting_decode_listview));
    }

    private static void tick(ListView list, String ext) {
        row(list, ext).performClick();
    }

    /** Types an extension into the dialog of the action bar's "add" item; answers the toast. */
    private static String add(MainInterface mi, String ext) {
        // The latest dialog is reused only while it is still showing and is the add dialog;
        // otherwise the menu item opens a fresh one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.isShowing() || dialog.findViewById(R.id.dialog_add_new_format) == null) {
            shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_add_meida);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.dialog_add_new_format)).setText(ext);
        dialog.findViewById(R.id.set_p_ok).performClick();
        relayout((ListView) mi.findViewById(R.id.mobo_setting_decode_listview));
        // Answers the latest toast, which carries the add result: success, repeat or illegal.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String mode(ListView list, String ext) {
        return ((TextView) row(list, ext).findViewById(R.id.mobo_setting_decodemode_itme_mode)).getText().toString();
    }

    /** The row of an extension as the list shows it (scrolled to), or null when the list has none. */
    private static View row(ListView list, String ext) {
        // Adapter items are entries keyed by extension; after scrolling, the child index is
        // offset, so for i = 12 with the first visible row at 10, child 2 is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ext.equals(((Map.Entry<?, ?>) list.getAdapter().getItem(i)).getKey())) {
                list.setSelection(i);
                relayout(list);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static void relayout(ListView list) {
        // Pending posts run first, then measure and layout at the list's current size rebuild the
        // children for the adapter's data without waiting for a real frame.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
