/*
 * Tests the settings panel that PlayerActivity opens and what the panel stores. Each test builds
 * PlayerSettingActivity from an intent, either the one the player started for result or one made
 * by the panel helper. Robolectric does not deliver results between activities built this way, so
 * the test hands the panel's result back to the player, and the picker's result back to the panel,
 * with receiveResult. A choice made in the panel appears in MainInterface.mSettingItem at once,
 * and the later assertions show it stored in SharedPreverenceLib after the panel ends. The panel's
 * pop-up lists are driven with PlayerDevice.pick and its choice dialogs with choose. The audio
 * manager shadow from PlayerDevice is active in every test.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerDevice.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The player's settings panel, opened from the phone player, and what it stores. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerDevice.DeviceAudioManager.class)
public class PlayerSettingActivityTest {
    /**
     * Runs once for the class, before any activity is started.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void settingsFromThePlayerChangeOptionsAndHandBackOffsetAndSubtitle() throws Exception {
        // A battery that reports must be in place before MainInterface starts, because the app
        // takes a device without one for a TV.
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        File a = PlayerDevice.video("a.mp4", 600);
        File srt = new File(a.getParent(), "other.srt");
        // A subtitle file with one cue that runs from 0:00 to 10:00, written next to the video so
        // the picker can reach it in the same folder.
        Files.write(srt.toPath(), "1\r\n00:00:00,000 --> 00:10:00,000\r\nHi\r\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        ActivityController<PlayerActivity> controller = player(main, a);
        PlayerActivity player = controller.get();

        player.findViewById(R.id.player_setting).performClick();
        // The setting button starts the panel for result, and the recorded intent is kept so the
        // panel's answer can be delivered against it later.
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class, opened.intent).setup();
        PlayerSettingActivity panel = settings.get();
        // The panel opens on its player page.
        assertTrue(panel.player_setting_player_item_layout.isShown());
        // The flag is read first, so the check holds whatever value earlier tests left behind.
        boolean next = MainInterface.mSettingItem.isPlayNextAutomatic();
        ((CheckBox) panel.findViewById(R.id.player_setting_play_next)).performClick();
        // The checkbox changes the shared setting at once, not when the panel closes.
        assertEquals(!next, MainInterface.mSettingItem.isPlayNextAutomatic());
        ((EditText) panel.findViewById(R.id.player_setting_skip)).setText("30");

        // The subtitle tab swaps the two pages, so only one is shown at a time.
        panel.findViewById(R.id.player_setting_title_subtitle).performClick();
        assertTrue(panel.player_setting_subtitle_item_layout.isShown());
        assertFalse(panel.player_setting_player_item_layout.isShown());
        panel.findViewById(R.id.player_setting_text_size).performClick();
        pick(2);
        // Item 2 of the size list gives 24; the next test shows that item 3 gives 30.
        assertEquals(24, MainInterface.mSettingItem.subtitleTextSize);
        // A subtitle file from the picker, and the offset one second earlier.
        panel.findViewById(R.id.player_setting_local_subtitle).performClick();
        // The local subtitle button starts the file picker for result.
        ShadowActivity.IntentForResult picking = shadowOf(panel).getNextStartedActivityForResult();
        ActivityController<ActivityFileList> picker = Robolectric.buildActivity(ActivityFileList.class, picking.intent).setup();
        // The first tap opens the Movies folder and the second picks the file, which sets the
        // picker's result.
        tap(picker.get(), "Movies");
        tap(picker.get(), "other.srt");
        shadowOf(panel).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        panel.findViewById(R.id.player_setting_local_subtitle).performClick(); // backing out keeps that file
        // The picker is opened a second time and left without choosing anything.
        picking = shadowOf(panel).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(ActivityFileList.class, picking.intent).setup();
        while (!picker.get().isFinishing()) picker.get().findViewById(R.id.list_file_back).performClick();
        shadowOf(panel).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        // The offset starts at 0, so one press of the earlier button makes it −1 second and the
        // label reads "-1".
        panel.findViewById(R.id.subtitle_adjust_prev).performClick();
        assertEquals(String.format(panel.getString(R.string.player_setting_adjust_subtitle), "-1"),
                ((Button) panel.findViewById(R.id.subtitle_adjust_ok)).getText().toString());

        // Back ends the panel, and only then is the typed skip interval taken, as the next checks
        // show.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(panel.isFinishing());
        assertEquals(30, MainInterface.mSettingItem.getSkipInterval());
        // The panel's result carries the offset and the chosen subtitle back to the player.
        shadowOf(player).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
        settings.destroy();
        // The player now shifts subtitles by −1.0 s.
        assertEquals(-1f, player.subtitleAdjustAmount, 0);
        // The picked file was added to the video's subtitle list and selected, with its path as
        // the title.
        LocalSubtitle added = player.currentLocalVideoData.initSubList().get(player.currentLocalVideoData.subtitleSelectedIndex);
        assertEquals(srt.getPath(), added.title);

        controller.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    /**
     * The panel stores each choice under the key its readers use: the subtitle size and colour for
     * all files, the character set per file (the player reads "&lt;path&gt;_characterSetIndex"), the
     * decoder threads and the resume policy; it reads them back when opened again, and takes the
     * offset the player sends as a float.
     */
    @Test
    public void choicesAreStoredUnderTheKeysTheirReadersUse() throws Exception {
        // The player sends 2.7 s as a float, and the panel shows "+2": the fraction is dropped,
        // not rounded up.
        ActivityController<PlayerSettingActivity> settings = panel("/sdcard/Movies/a.mp4", 2.7f);
        PlayerSettingActivity panel = settings.get();
        assertEquals(String.format(panel.getString(R.string.player_setting_adjust_subtitle), "+2"),
                ((Button) panel.findViewById(R.id.subtitle_adjust_ok)).getText().toString());
        panel.findViewById(R.id.player_setting_text_size).performClick();
        pick(3);
        panel.findViewById(R.id.player_setting_text_color).performClick();
        pick(1);
        panel.findViewById(R.id.player_setting_character_set).performClick();
        pick(2);
        // Item 3 of the size list gives 30, item 1 of the colour list gives opaque yellow
        // 0xFFFFFF00, and item 2 of the character set list gives "GBK".
        assertEquals(30, MainInterface.mSettingItem.subtitleTextSize);
        assertEquals(0xFFFFFF00, MainInterface.mSettingItem.subtitleTextColor);
        assertEquals("GBK", MainInterface.mSettingItem.subtitleCharcterSet);
        panel.findViewById(R.id.player_setting_cpu_core).performClick();
        // Position 0 of the core dialog is stored as 1 under selectCPUCount.
        choose(0);
        panel.findViewById(R.id.player_setting_restore_progress).performClick();
        // Position 2 of the resume dialog is stored as 2, which differs from the default of 1 used
        // when reading it back.
        choose(2);
        settings.pause().stop().destroy();
        // The stored values are read after the panel is destroyed, once it is closed.
        assertEquals(3, SharedPreverenceLib.getByKey("textSizeIndex", 0));
        assertEquals(1, SharedPreverenceLib.getByKey("textColorIndex", 0));
        // The character set key is the video's path followed by "_characterSetIndex", so each file
        // keeps its own choice.
        assertEquals(2, SharedPreverenceLib.getByKey("/sdcard/Movies/a.mp4_characterSetIndex", 0));
        assertEquals(1, SharedPreverenceLib.getByKey("selectCPUCount", 0));
        assertEquals(2, SharedPreverenceLib.getByKey("default_player_seek_type", 1));

        // A new panel reads the stored choices back and shows their labels.
        panel = panel("/sdcard/Movies/a.mp4", 0).get();
        assertEquals("Extra large", panel.player_setting_text_size.getText().toString());
        assertEquals("Yellow", panel.player_setting_text_color.getText().toString());
        assertEquals("GBK", panel.player_setting_character_set.getText().toString());
        // Another file has no character set stored, so the panel shows "Auto".
        assertEquals("Auto", panel("/sdcard/Movies/b.mp4", 0).get().player_setting_character_set.getText().toString());
    }

    /** The skip interval is taken from 1 to 9999 seconds only. */
    @Test
    public void skipIntervalIsTakenFrom1To9999() throws Exception {
        // "9999" is accepted first; "0", "10000" and "ten" are each rejected and leave it
        // unchanged, so every pass expects 9999, and the order of the inputs matters.
        for (String typed : new String[] {"9999", "0", "10000", "ten"}) {
            PlayerSettingActivity panel = panel("/sdcard/Movies/a.mp4", 0).get();
            ((EditText) panel.findViewById(R.id.player_setting_skip)).setText(typed);
            // The interval is taken when back ends the panel.
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(9999, MainInterface.mSettingItem.getSkipInterval());
        }
    }

    /** The panel as the player opens it. */
    private static ActivityController<PlayerSettingActivity> panel(String video, float offset) {
        // The offset goes in as a float extra, the type the panel reads.
        return Robolectric.buildActivity(PlayerSettingActivity.class, new Intent()
                .putExtra(PlayerSettingActivity.key_of_video_path, video)
                .putExtra(PlayerSettingActivity.key_of_video_name, "a")
                .putExtra(PlayerSettingActivity.key_of_subtitle_adjust_amount, offset)).setup();
    }

    /** Chooses the item at position in the choice dialog shown last. */
    private static void choose(int position) {
        // The list of the dialog opened most recently.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sort_item_list);
        // The row is built from the adapter instead of being taken from the list's laid-out
        // children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ActivityController<PlayerActivity> player(ActivityController<MainInterface> main, File video) throws Exception {
        // Index 0 with one path and no list plays that single file.
        main.get().startPlay(0, video.getPath(), null, null, -1);
        // The player is built from the intent MainInterface started.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        PlayerDevice.plays(controller.get().mMoboVideoView, controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Taps the row of the file or folder with that name in the picker's list. */
    static void tap(ActivityFileList picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.list_file_listview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The path must end in "/" followed by the name, so "Movies" does not match a folder
            // such as "MyMovies"; each row's tag must be a FileItem.
            if (((ActivityFileList.FileItem) row.getTag()).path.endsWith("/" + name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The test fails here if no row has that name.
        throw new AssertionError(name + " not listed");
    }
}
