package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerDevice.pick;
import static com.talrolio.moboplayer.android.nil.PlayerDevice.press;
import static com.talrolio.moboplayer.android.nil.PlayerDevice.run;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The TV player, as MainInterface opens it on a TV box, driven by the remote. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi") // a 1920x1080 TV screen
public class TvPlayerActivityTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void remotePlaysPausesSeeksPicksFromTheListAndKeepsEachFilesDelay() throws Exception {
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_UNKNOWN);
        File a = PlayerDevice.video("a.mp4", 600), b = PlayerDevice.video("b.mp4", 600);
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        assertTrue(Global.isTv);
        main.get().startPlay(0, null, null, PlayerDevice.list(a, b), -1);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TvPlayerActivity> controller = Robolectric.buildActivity(TvPlayerActivity.class, started).setup();
        TvPlayerActivity tv = controller.get();
        plays(tv, "a");

        press(tv, KeyEvent.KEYCODE_ENTER); // bars shown, nothing focused: pause
        assertEquals(1, tv.player_state);
        press(tv, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.mMoboVideoView.isPlaying());
        int at = tv.currentTime;
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Global.formatTime(at + 60) + "[+00:01:00]", tv.tv_player_center_text.getText().toString());
        assertEquals(at + 60, tv.mMoboVideoView.getCurrentPosition() / 1000);
        press(tv, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Global.formatTime(at) + "[-00:01:00]", tv.tv_player_center_text.getText().toString());
        jump(tv, "2", 120);
        jump(tv, "20", 120); // past the end: refused
        assertEquals(tv.getString(R.string.tv_player_seek_time_invalidate), ShadowToast.getTextOfLatestToast());

        // The passthrough button answers the remote (a system property: Robolectric lets the app
        // set it); the file is opened again for the new audio output.
        tv.tv_player_stereo.requestFocus();
        press(tv, KeyEvent.KEYCODE_ENTER);
        assertEquals(tv.getString(R.string.tv_audio_passthrough_open_successed), ShadowToast.getTextOfLatestToast());
        plays(tv, "a");

        // Subtitle menu: Delay, +2 s, kept for this file.
        tv.tv_player_subtitle.requestFocus();
        press(tv, KeyEvent.KEYCODE_ENTER);
        pick(4);
        pick(8);
        assertEquals(2f, tv.subtitleAdjustAmount, 0);
        assertEquals("8", SharedPreverenceLib.getByKey(a.getPath() + "_subtitle_delay_index", 6).toString());

        // The playlist: right enters it at the playing file, down moves on, enter plays; each
        // file has its own delay.
        tv.tv_play_list.requestFocus();
        press(tv, KeyEvent.KEYCODE_ENTER);
        assertTrue(tv.tv_player_playlist.isShown());
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, tv.tv_player_playlist.getSelectedItemPosition());
        press(tv, KeyEvent.KEYCODE_ENTER);
        plays(tv, "b");
        assertEquals(0f, tv.subtitleAdjustAmount, 0);
        tv.tv_player_prev.performClick();
        plays(tv, "a");
        assertEquals(2f, tv.subtitleAdjustAmount, 0);

        // The bar's 16 buttons all fit the screen and take the remote's focus.
        ViewGroup bar = (ViewGroup) tv.tv_play_list.getParent();
        assertEquals(16, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            assertTrue(button.getWidth() > 0 && button.getRight() <= bar.getWidth() && button.requestFocus());
        }

        controller.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    /** Jump to a time: the dialog's minutes field, then OK. */
    private static void jump(TvPlayerActivity tv, String minutes, int seconds) throws Exception {
        tv.tv_player_jump_to.requestFocus();
        press(tv, KeyEvent.KEYCODE_ENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_seek_to_minute)).setText(minutes);
        dialog.findViewById(R.id.tv_seek_to_ok).performClick();
        run(50);
        assertEquals(seconds, tv.mMoboVideoView.getCurrentPosition() / 1000);
    }

    /** The file plays (see PlayerDevice.plays), and the player's clock has learnt its length. */
    private static void plays(TvPlayerActivity tv, String name) throws Exception {
        PlayerDevice.plays(tv.mMoboVideoView, tv.tv_player_view_layout);
        waitFor(() -> name.equals(tv.tv_player_video_name.getText().toString()) && tv.duration > 0);
    }
}
