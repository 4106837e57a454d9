package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerDevice.pick;
import static com.talrolio.moboplayer.android.nil.PlayerDevice.run;
import static com.talrolio.moboplayer.android.nil.PlayerDevice.surfaces;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void settingsFromThePlayerChangeOptionsAndHandBackOffsetAndSubtitle() throws Exception {
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        File a = PlayerDevice.video("a.mp4", 600);
        File srt = new File(a.getParent(), "other.srt");
        Files.write(srt.toPath(), "1\r\n00:00:00,000 --> 00:10:00,000\r\nHi\r\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        ActivityController<PlayerActivity> controller = player(main, a);
        PlayerActivity player = controller.get();

        player.findViewById(R.id.player_setting).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class, opened.intent).setup();
        PlayerSettingActivity panel = settings.get();
        assertTrue(panel.player_setting_player_item_layout.isShown());
        boolean next = MainInterface.mSettingItem.isPlayNextAutomatic();
        ((CheckBox) panel.findViewById(R.id.player_setting_play_next)).performClick();
        assertEquals(!next, MainInterface.mSettingItem.isPlayNextAutomatic());
        ((EditText) panel.findViewById(R.id.player_setting_skip)).setText("30");

        panel.findViewById(R.id.player_setting_title_subtitle).performClick();
        assertTrue(panel.player_setting_subtitle_item_layout.isShown());
        assertFalse(panel.player_setting_player_item_layout.isShown());
        panel.findViewById(R.id.player_setting_text_size).performClick();
        pick(2);
        assertEquals(24, MainInterface.mSettingItem.subtitleTextSize);
        // A subtitle file from the picker, and the offset one second earlier.
        panel.findViewById(R.id.player_setting_local_subtitle).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(panel).getNextStartedActivityForResult();
        ActivityController<ActivityFileList> picker = Robolectric.buildActivity(ActivityFileList.class, picking.intent).setup();
        tap(picker.get(), "Movies");
        tap(picker.get(), "other.srt");
        shadowOf(panel).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        panel.findViewById(R.id.subtitle_adjust_prev).performClick();
        assertEquals(String.format(panel.getString(R.string.player_setting_adjust_subtitle), "-1"),
                ((Button) panel.findViewById(R.id.subtitle_adjust_ok)).getText().toString());

        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(panel.isFinishing());
        assertEquals(30, MainInterface.mSettingItem.getSkipInterval());
        shadowOf(player).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
        settings.destroy();
        assertEquals(-1f, player.subtitleAdjustAmount, 0);
        LocalSubtitle added = player.currentLocalVideoData.initSubList().get(player.currentLocalVideoData.subtitleSelectedIndex);
        assertEquals(srt.getPath(), added.title);

        controller.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    static ActivityController<PlayerActivity> player(ActivityController<MainInterface> main, File video) throws Exception {
        main.get().startPlay(0, video.getPath(), null, null, -1);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        run(200);
        surfaces(controller.get().getWindow().getDecorView());
        waitFor(() -> controller.get().mMoboVideoView.isPlaying());
        return controller;
    }

    /** Taps the row of the file or folder with that name in the picker's list. */
    private static void tap(ActivityFileList picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.list_file_listview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((ActivityFileList.FileItem) row.getTag()).path.endsWith("/" + name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
