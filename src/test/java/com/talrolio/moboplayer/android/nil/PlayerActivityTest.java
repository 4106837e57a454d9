/*
 * Drives the full-screen PlayerActivity end to end under Robolectric. Each test starts
 * MainInterface and reaches the player through a library list, an outside intent, a playlist file,
 * an online video or a hidden file. It then acts on the player's views, keys, popups and dialogs,
 * and checks media position, layout sizes, stored preferences and toasts. Shared helpers come from
 * the static PlayerTestSupport import; the private helpers at the end drive the loop popup and the
 * A-B dialog and check the video view's size. Every test closes MainInterface last, after its
 * player has been quit or destroyed.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.LocalAudioInfo;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.PlayerParametersLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;
import com.yixia.vparser.model.Video;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.DeviceSurfaceView;

/** The full-screen player's jobs, each from MainInterface as the user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSurfaceView.class, PlayerDevice.DeviceAudioManager.class})
public class PlayerActivityTest {
    // Runs once for the class, before any test, so all tests share the one server that
    // PlayerTestSupport starts.
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    // Runs before each test, so each one begins from the phone setup and not from whatever the
    // previous test left.
    @Before
    public void device() {
        phone();
    }

    /** A file opened from another app plays in landscape with its controls, clock and battery; its folder is the list. */
    @Test
    public void playsAFileOpenedFromOutsideWithItsFolderAsTheList() throws Exception {
        // Two files share one folder: only a is opened, and b is there so that the list built from
        // the folder has 2 entries.
        File a = video("Movies/a.mp4", 60000);
        video("Movies/b.mp4", 60000);
        // An ACTION_VIEW intent carrying a file Uri, the way another app hands a file over.
        ActivityController<MainInterface> main = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(a)));
        ActivityController<PlayerActivity> player = player(main.get());
        PlayerActivity pa = player.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, pa.getRequestedOrientation());
        assertEquals(2, pa.playList.size());
        // playingIndex points into playList at the opened file, which need not be position 0 of
        // the folder list.
        assertEquals(a.getPath(), pa.playList.get(pa.playingIndex).absPath);
        // The controls start hidden; a single tap on the center layout shows the bottom bar with
        // its pause button.
        assertFalse(pa.player_bottom_layout.isShown());
        tap(pa.player_center_layout, 1);
        assertTrue(pa.player_bottom_layout.isShown() && pa.player_pause.isShown());
        assertEquals("a", pa.player_video_name.getText().toString());
        // The seek bar counts seconds: a 60000 ms video gives a max of 60.
        assertEquals(60, pa.player_seek_bar.getMax());
        // The clock is filled in later, so the test polls until it reads as two pairs of digits.
        waitFor(() -> pa.player_time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(pa.player_battery_layout.isShown());
        pa.player_playlist_img.performClick();
        idle();
        assertEquals(2, pa.player_playlist.getCount());
        battery(60);
        // The level bar's width is a fraction of the background's intrinsic width, truncated by
        // the int cast: at 60, a 100 px background gives 60 px.
        assertEquals((int) (0.6f * pa.player_battery_bg.getDrawable().getIntrinsicWidth()),
                pa.player_battery_value.getLayoutParams().width);
        // The player is quit before MainInterface is closed.
        quit(player);
        close(main);
    }

    /**
     * Where a file starts: 1 resumes the stored point with more than 3 s left, the point kept every second; 0 never
     * resumes; 2 asks (paused) when more than 1 s was played, to start over or resume, and can remember the answer.
     */
    @Test
    public void resumesAtTheStoredPointOrAsks() throws Exception {
        // Stored points in seconds, one per file index, for 60 s files. For example, file 1 at 57
        // leaves 3 s, which is not more than 3, so it starts at 0; file 2 at 56 leaves 4 s, so it
        // resumes at 56.
        int[] stored = {30, 57, 56, 30, 1, 30, 20};
        LocalVideoData[] list = new LocalVideoData[stored.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = entry(video("Movies/" + i + ".mp4", 60000));
            list[i].lastEndTime = stored[i];
        }
        // No intent, so the player opens from the library list at index 0, and file 0 resumes at
        // its stored 30 s.
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, list);
        PlayerActivity pa = player.get();
        assertEquals(30, media().getCurrentPosition() / 1000);
        // Five seconds of play followed by a tick let the once-a-second save move lastEndTime from
        // 30 to at least 35.
        elapse(5);
        tick(pa);
        assertTrue(pa.currentLocalVideoData.lastEndTime >= 35);
        assertEquals(0, startAt(pa, 1, 1));
        assertEquals(56, startAt(pa, 2, 1));
        // Under policy 0, file 3 starts at 0 although it has 30 s stored.
        assertEquals(0, startAt(pa, 3, 0));
        // Under policy 2, file 4 has played only 1 s, which is not more than 1 s, so no dialog is
        // made and it starts at 0; the null dialog field confirms this.
        assertEquals(0, startAt(pa, 4, 2));
        assertNull(pa.mNormalDialogLib);

        // File 5 has 30 s stored and policy 2 is still saved, so the player asks; the wait matches
        // the dialog by its "progress" tag.
        pa.player_playlist.performItemClick(null, 5, 5);
        waitFor(() -> pa.mNormalDialogLib != null && "progress".equals(pa.mNormalDialogLib.getTag()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(pa.getString(R.string.player_play_progress_dialog_msg),
                ((TextView) ask.findViewById(R.id.normal_content)).getText().toString());
        // Playback stays paused while the question is open.
        assertFalse(pa.mMoboVideoView.isPlaying());
        // OK starts over at 0. With the checkbox unchecked nothing is remembered, so the policy
        // read back is still 2 even though the default passed is 1.
        ask.findViewById(R.id.normal_ok).performClick();
        playing(pa);
        assertEquals(0, media().getCurrentPosition() / 1000);
        assertEquals("2", SharedPreverenceLib.getByKey("default_player_seek_type", 1).toString());

        // File 6 has 20 s stored. Checking the box and pressing cancel resumes at 20 and saves
        // policy 1; the default of 2 passed to getByKey shows that the "1" comes from the store.
        pa.player_playlist.performItemClick(null, 6, 6);
        waitFor(() -> pa.mNormalDialogLib != null);
        ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.normal_checkbox)).setChecked(true);
        ask.findViewById(R.id.normal_cancel).performClick();
        playing(pa);
        assertEquals(20, media().getCurrentPosition() / 1000);
        assertEquals("1", SharedPreverenceLib.getByKey("default_player_seek_type", 2).toString());
        quit(player);
        close(main);
    }

    /** The second a file of the playlist starts at under the given resume policy. */
    private static int startAt(PlayerActivity pa, int index, int policy) throws Exception {
        // The policy is saved before the click, so the newly chosen file reads it when it starts.
        SharedPreverenceLib.saveSetting(pa, "default_player_seek_type", policy);
        pa.player_playlist.performItemClick(null, index, index);
        playing(pa);
        // Integer division truncates milliseconds to whole seconds, for example 56400 ms gives 56.
        return media().getCurrentPosition() / 1000;
    }

    /** Pause and play by button and by double tap; seek by bar, drag, quick-seek strip and volume keys; volume and light by drags. */
    @Test
    public void pausesSeeksAndAdjustsByTouchAndKeys() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is set before the player opens, so the check below can show the player
        // kept it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(video("Movies/a.mp4", 600000)));
        PlayerActivity pa = player.get();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // the device's, kept on the first open
        pa.player_pause.performClick();
        assertFalse(media().isPlaying());
        pa.player_pause.performClick();
        assertTrue(media().isPlaying());
        // A double tap pauses; the button press that follows resumes playback for the seek checks.
        tap(pa.player_center_layout, 2);
        assertFalse(media().isPlaying());
        pa.player_pause.performClick();

        // The progress is in seconds of the 600 s file. setProgress alone does not end a drag, so
        // the test calls the stop-tracking callback by hand and the seek runs there.
        pa.player_seek_bar.setProgress(100);
        shadowOf(pa.player_seek_bar).getOnSeekBarChangeListener().onStopTrackingTouch(pa.player_seek_bar);
        idle();
        assertEquals(100, media().getCurrentPosition() / 1000);
        // A tick refreshes currentTime from the player after the seek.
        tick(pa);
        assertTrue(pa.currentTime >= 100);

        // A mostly horizontal drag (x 100 to 300, y moving only 10 px) seeks forward beyond the
        // 100 s reached by the bar.
        drag(pa.player_center_layout, 100, 200, 300, 210);
        assertTrue(media().getCurrentPosition() > 100000);

        // The controls are shown again so that the exchange image is clickable; it reveals the
        // quick-seek strip.
        tap(pa.player_center_layout, 1);
        pa.player_exchange_image_1.performClick();
        assertTrue(pa.player_seek_image.isShown());
        // A down and up in the middle of the strip; the resulting second is the strip's percent of
        // 600 s, so a progress of 50 lands on 300.
        touch(pa.player_seek_image, MotionEvent.ACTION_DOWN, pa.player_seek_image.getWidth() / 2, 5);
        touch(pa.player_seek_image, MotionEvent.ACTION_UP, pa.player_seek_image.getWidth() / 2, 5);
        idle();
        assertEquals(pa.player_seek_image.getCurrentProgress() * 600 / 100, media().getCurrentPosition() / 1000);

        // With volume-key seeking on, a volume-down key-up moves playback at least one skip
        // interval past the second read by the tick just before.
        MainInterface.mSettingItem.setPlayer_setting_volume_key_progress(true);
        tick(pa);
        int at = pa.currentTime;
        pa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertTrue(media().getCurrentPosition() / 1000 >= at + MainInterface.mSettingItem.getSkipInterval());

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Dragging up near the right edge (5 px in, y 300 to 100) raises the music volume; the
        // same drag near the left edge raises the window brightness above the player's light
        // value.
        int width = pa.getWindowManager().getDefaultDisplay().getWidth();
        drag(pa.player_center_layout, width - 5, 300, width - 5, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        float light = pa.light;
        drag(pa.player_center_layout, 5, 300, 5, 100);
        assertTrue(pa.getWindow().getAttributes().screenBrightness > light);
        quit(player);
        close(main);
    }

    /** Another app takes the sound for good: the player pauses. */
    @Test
    public void pausesWhenAnotherAppTakesTheSound() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(video("Movies/a.mp4", 60000)));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener the player registered with its last focus request receives AUDIOFOCUS_LOSS,
        // the permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(media().isPlaying());
        // After the pause, player_state reads 1.
        assertEquals(1, player.get().player_state);
        quit(player);
        close(main);
    }

    /** Scale modes from the resize list, the custom ratio with its checks and the gesture axis; pinch; rotate; lock twice. */
    @Test
    public void scalesZoomsRotatesAndLocks() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        File a = video("Movies/a.mp4", 600000);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(a));
        PlayerActivity pa = player.get();
        // The controls must be shown for the resize button to be clickable; each resize click
        // opens a popup that pick then chooses from.
        tap(pa.player_center_layout, 1);
        pa.player_resize.performClick();
        // Item 4 sets the video view to 426x320 and item 0 sets it to 1280x720; the checks read
        // layout params, not measured sizes.
        pick(4);
        assertSize(pa, 426, 320);
        pa.player_resize.performClick();
        pick(0);
        assertSize(pa, 1280, 720);

        pa.player_resize.performClick();
        // Item 5 opens the custom ratio dialog and pauses playback until the ratio is accepted.
        pick(5);
        assertFalse(media().isPlaying());
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.user_scale_edittext_1)).setText("0");
        custom.findViewById(R.id.user_scale_ok).performClick();
        assertEquals(pa.getString(R.string.player_invalid_width), ShadowToast.getTextOfLatestToast());
        assertTrue(custom.isShowing());
        ((EditText) custom.findViewById(R.id.user_scale_edittext_1)).setText("2");
        ((EditText) custom.findViewById(R.id.user_scale_edittext_2)).setText("1");
        // A 2:1 ratio gives 470x235, half as high as wide. It is stored per file under the path
        // followed by "-width-", and playback resumes.
        custom.findViewById(R.id.user_scale_ok).performClick();
        assertSize(pa, 470, 235);
        assertEquals("2", SharedPreverenceLib.getByKey(a.getPath() + "-width-", 0).toString());
        assertTrue(media().isPlaying());

        pa.player_resize.performClick();
        // Item 6 opens the gesture choice; list item 1 is stored per file under the path followed
        // by "-gesture_index-".
        pick(6);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sort_item_list)).performItemClick(null, 1, 1);
        assertEquals("1", SharedPreverenceLib.getByKey(a.getPath() + "-gesture_index-", 2).toString());
        // With choice 1 saved, the pinch keeps the width at 470 and only grows the height past
        // 235.
        pinch(pa.player_center_layout);
        assertEquals(470, pa.mMoboVideoView.getLayoutParams().width);
        assertTrue(pa.mMoboVideoView.getLayoutParams().height > 235);

        // Rotating asks for sensor portrait, and the loop-mode button is hidden in that
        // orientation.
        pa.player_rorate_screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, pa.getRequestedOrientation());
        assertEquals(View.GONE, pa.player_play_mode.getVisibility());

        // Done twice so that locking is shown to work again after an unlock. The menu key toggles
        // the lock overlay, and a second lets the window change and the toast happen.
        for (int i = 0; i < 2; i++) {
            pa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            elapse(1);
            assertTrue(windows(pa).contains(pa.lockLayout));
            assertEquals(pa.getString(R.string.player_is_locked), ShadowToast.getTextOfLatestToast());
            // The overlay is held before unlocking, so the check afterwards tests that very view
            // and not whatever lockLayout then holds.
            View overlay = pa.lockLayout;
            pa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            elapse(1);
            assertFalse(pa.stateLocked || windows(pa).contains(overlay));
        }
        quit(player);
        close(main);
    }

    /**
     * Loop modes from their list (kept for the file) at a file's end: list the first after the last (chosen in the
     * playlist panel), A-B (with its checks) from A at B, single the same file, random one of the list, off the next and
     * nothing after the last; with auto-next off an end stops.
     */
    @Test
    public void loopsThroughTheListAndBetweenTwoPoints() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        File a = video("Movies/a.mp4", 60000);
        // a runs 60 s while b and c run 10 s, so their ends come within a few elapsed seconds.
        LocalVideoData[] list = {entry(a), entry(video("Movies/b.mp4", 10000)), entry(video("Movies/c.mp4", 10000))};
        ActivityController<PlayerActivity> player = library(main.get(), 0, list);
        PlayerActivity pa = player.get();
        tap(pa.player_center_layout, 1);
        // List loop: c, the last file, is chosen from the playlist panel, and 11 s carries it past
        // its 10 s end, back to a.
        loop(pa, PlayerActivityBase.loop_mode_list);
        assertEquals(pa.getString(R.string.tv_player_loop_list), ShadowToast.getTextOfLatestToast());
        pa.player_playlist_img.performClick();
        assertTrue(pa.player_playlist.isShown());
        pa.player_playlist.performItemClick(null, 2, 2);
        playing(pa);
        assertEquals(list[2].absPath, pa.currentVideoPath);
        elapse(11);
        playing(pa);
        assertEquals(a.getPath(), pa.currentVideoPath);

        // The A-B mode is picked again before each range, because a refused range shows its own
        // toast: 2 to 59 and 6 to 2 are refused, and 2 to 6 is accepted.
        loop(pa, PlayerActivityBase.loop_mode_AB);
        abRange(2, 59);
        assertEquals(pa.getString(R.string.tv_player_seek_time_invalidate), ShadowToast.getTextOfLatestToast());
        loop(pa, PlayerActivityBase.loop_mode_AB);
        abRange(6, 2);
        assertEquals(pa.getString(R.string.tv_player_loop_invalidate_time), ShadowToast.getTextOfLatestToast());
        loop(pa, PlayerActivityBase.loop_mode_AB);
        abRange(2, 6);
        // Reaching B at 6 s and ticking sends playback back to A at 2 s.
        playTo(6);
        tick(pa);
        assertEquals(2, media().getCurrentPosition() / 1000);

        pa.player_playlist.performItemClick(null, 1, 1);
        playing(pa);
        // Single loop on b: its end at 9 of 10 s restarts b, seen as index 1 playing again under 2
        // s.
        loop(pa, PlayerActivityBase.loop_mode_single);
        playTo(9);
        tick(pa);
        waitFor(() -> pa.playingIndex == 1 && media().isPlaying() && media().getCurrentPosition() < 2000);
        // Random loop: the end restarts some file of the 3, so only the index range is checked.
        loop(pa, PlayerActivityBase.loop_mode_random);
        playTo(9);
        tick(pa);
        waitFor(() -> media().isPlaying() && media().getCurrentPosition() < 2000);
        assertTrue(pa.playingIndex >= 0 && pa.playingIndex < 3);
        // With the loop off, b's end moves on to c; c's end, the last in the list, finishes the
        // activity.
        loop(pa, PlayerActivityBase.loop_mode_off);
        pa.player_playlist.performItemClick(null, 1, 1);
        playing(pa);
        playTo(9);
        tick(pa);
        waitFor(() -> pa.playingIndex == 2 && media().isPlaying());
        playTo(9);
        tick(pa);
        waitFor(pa::isFinishing);
        // The player is already finishing, so its controller is run down directly instead of
        // through quit.
        player.pause().stop().destroy();

        // With auto-next off, a new player for the same list opens a with the A-B mode it kept,
        // and reaching 59 s ends it.
        MainInterface.mSettingItem.setPlayNextAutomatic(false);
        ActivityController<PlayerActivity> again = library(main.get(), 0, list);
        assertEquals(PlayerActivityBase.loop_mode_AB, again.get().play_recyle_mode);
        playTo(59);
        tick(again.get());
        waitFor(again.get()::isFinishing);
        again.pause().stop().destroy();
        close(main);
    }

    /** A same-name subtitle is found and listed; one is chosen, one added in the settings with charset and offset; a sound track is chosen. */
    @Test
    public void findsChoosesAndAddsSubtitlesAndPicksASoundTrack() throws Exception {
        File a = video("Movies/a.mp4", 60000);
        // a.srt shares a's base name, so the player finds it on its own; other.ass, 16 zero bytes,
        // only arrives through the settings screen.
        Files.write(new File(a.getParentFile(), "a.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nHello\n".getBytes());
        File other = new File(a.getParentFile(), "other.ass");
        Files.write(other.toPath(), new byte[16]);
        LocalVideoData entry = entry(a);
        // Two audio tracks, eng and chi, on a's entry, so track index 1 exists to be picked.
        for (String language : new String[]{"eng", "chi"}) {
            LocalAudioInfo track = new LocalAudioInfo();
            track.title = "aac";
            track.lanuage = language;
            entry.addSoundTrack(track);
        }
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry, entry(video("Movies/b.mp4", 60000)));
        PlayerActivity pa = player.get();
        // Subtitle lookup finishes later, so the test waits for the subtitle button to appear.
        waitFor(() -> pa.player_subtitle.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("a.srt"), pa.currentLocalVideoData.getSubtitleTitleList());
        pa.player_subtitle.performClick();
        // Picking item 0 turns the only subtitle off, giving a state list of [false].
        pick(0);
        assertEquals(Arrays.asList(false), pa.currentLocalVideoData.getSubtitleStateList());
        pa.player_sound_track.performClick();
        pick(1);
        assertEquals(1, pa.currentLocalVideoData.soundTrackSelectedIndex);

        pa.player_setting.performClick();
        // The settings activity is built from the intent the player started, and results are
        // handed back by hand in both directions.
        Intent open = shadowOf(pa).getNextStartedActivity();
        ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class, open).setup();
        PlayerSettingActivity ps = settings.get();
        ps.findViewById(R.id.player_setting_character_set).performClick();
        pick(2);
        // Two presses of adjust-next take the subtitle offset to 2.
        ps.findViewById(R.id.subtitle_adjust_next).performClick();
        ps.findViewById(R.id.subtitle_adjust_next).performClick();
        ps.findViewById(R.id.player_setting_local_subtitle).performClick();
        // The file picker's answer is delivered as a result carrying other.ass's path.
        shadowOf(ps).receiveResult(shadowOf(ps).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PlayerSettingActivity.key_of_select_local_subtitle, other.getPath()));
        ps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settings.pause().stop().destroy();
        // The settings' result intent reaches the player, which then adds other.ass and keeps the
        // offset of 2.
        shadowOf(pa).receiveResult(open, Activity.RESULT_OK, shadowOf(ps).getResultIntent());
        waitFor(() -> pa.currentLocalVideoData.getSubtitleTitleList().contains("other.ass"));
        assertEquals(2, pa.currentLocalVideoData.subtitleAdjustAmount);
        String[] charsets = pa.getResources().getStringArray(R.array.encode_style);
        // Switching to b shows charset 0, and switching back to a restores charset 2 and offset 2,
        // so both are kept per file.
        pa.player_playlist.performItemClick(null, 1, 1);
        playing(pa);
        assertEquals(charsets[0], MainInterface.mSettingItem.subtitleCharcterSet);
        pa.player_playlist.performItemClick(null, 0, 0);
        playing(pa);
        assertEquals(charsets[2], MainInterface.mSettingItem.subtitleCharcterSet);
        assertEquals(2f, pa.subtitleAdjustAmount, 0f);
        quit(player);
        close(main);
    }

    /**
     * Soft decoding reaches the native stand-in, whose open fails: the player retries the file with
     * the mode it had and plays on. A soft-only format shows the priority choice and, failing again,
     * the failure message, and the player ends.
     */
    @Test
    public void switchesDecodeModeAndPriority() throws Exception {
        SharedPreverenceLib.saveSetting(RuntimeEnvironment.getApplication(), "selectCPUCount", 1); // chosen in the settings
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(video("Movies/a.mp4", 60000)));
        PlayerActivity pa = player.get();
        // An mp4 starts in hard mode with the priority button hidden.
        assertEquals(pa.getString(R.string.player_decode_hard), pa.player_decode_mode.getText().toString());
        assertEquals(View.GONE, pa.player_decode_decode_priority.getVisibility());
        // The player count before switching; picking soft (item 1) must open a new player that
        // plays, and the mode reads hard again.
        int opened = players.size();
        pa.player_decode_mode.performClick();
        pick(1);
        waitFor(() -> players.size() > opened && media().isPlaying());
        assertEquals(MoboVideoView.decode_mode_hard, pa.mMoboVideoView.getDecodeMode());
        assertEquals(pa.getString(R.string.player_decode_hard), pa.player_decode_mode.getText().toString());
        quit(player);

        File soft = video("Movies/b.avi", 60000);
        // An .avi list handed straight to startPlay; for this format the priority button is shown.
        main.get().startPlay(0, null, null, new ArrayList<>(Arrays.asList(entry(soft))), -1);
        ActivityController<PlayerActivity> second = opened(main.get());
        PlayerActivity pb = second.get();
        assertEquals(View.VISIBLE, pb.player_decode_decode_priority.getVisibility());
        pb.player_decode_decode_priority.performClick();
        pick(0);
        // Picking item 0 stores priority 0 on the entry; the file then fails, the player finishes,
        // and the toast names the path.
        assertEquals(0, pb.currentLocalVideoData.decodePriority);
        waitFor(pb::isFinishing);
        assertTrue(Arrays.asList(PlayerParametersLib.getInstance().getParameters().split(",")).contains("cpuCount:1")); // the decoder's threads, as chosen
        assertEquals(String.format(pb.getString(R.string.player_play_failed), soft.getPath()), ShadowToast.getTextOfLatestToast());
        second.pause().stop().destroy();
        close(main);
    }

    /**
     * The screenshot button asks the native frame grabber (the stand-in saves none, so the dialog
     * names the file with no picture); an online video goes to the download manager.
     */
    @Test
    public void takesScreenshotsAndDownloads() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        File a = video("Movies/a.mp4", 60000);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(a));
        PlayerActivity pa = player.get();
        // The download button is hidden for a local file.
        assertEquals(View.GONE, pa.player_download.getVisibility());
        pa.player_screen_shot.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.screen_shot_save_path) != null);
        Dialog shot = ShadowDialog.getLatestDialog();
        // The dialog names the path Global derives from the file path and index 0; its picture's
        // bitmap is null.
        assertEquals(String.format(pa.getString(R.string.player_has_saved), Global.getScreenShotPathOf(a.getPath(), 0)),
                ((TextView) shot.findViewById(R.id.screen_shot_save_path)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) shot.findViewById(R.id.screen_shot_image)).getDrawable()).getBitmap());
        shot.cancel();
        quit(player);

        Video parsed = new Video(); // as the page parser gives it
        parsed.title = "Show";
        parsed.videoUri = parsed.videoUriSD = "http://www.videosite.example/media/show-sd.mp4";
        // The online entry is built from the parsed video and passed as an intent extra, which
        // shows the download button.
        OnlineVideoData online = new OnlineVideoData(parsed);
        main.get().startActivity(new Intent(main.get(), PlayerActivity.class)
                .putExtra(PlayerActivityBase.key_video_data_of_online, online));
        ActivityController<PlayerActivity> web = opened(main.get());
        PlayerActivity pw = web.get();
        assertEquals(View.VISIBLE, pw.player_download.getVisibility());
        pw.player_download.performClick();
        MoboDownloadManager downloads = MoboDownloadManager.getInstance(pw);
        // The task may already have moved to the downloaded list, so the test waits for either
        // list and checks the first entry of whichever holds it.
        waitFor(() -> !downloads.getDownloadingList().isEmpty() || !downloads.getDownloadedList().isEmpty());
        assertEquals(online.videoUri, (downloads.getDownloadingList().isEmpty() ? downloads.getDownloadedList()
                : downloads.getDownloadingList()).get(0).getDownloadUrl());
        downloads.removeDownloadTask(online.videoUri.hashCode()); // the manager outlives the test
        downloads.release();
        quit(web);
        close(main);
    }

    /** A hidden file asks for the password, plays, and is hidden again when the player ends. */
    @Test
    public void playsAHiddenFileWithItsPassword() throws Exception {
        File clip = video("Movies/secret.mp4", 60000);
        // encryptFile returns the hidden file's path, which is then opened from outside; the
        // password is 1234.
        String hidden = MboEncryptLib.getInstance(RuntimeEnvironment.getApplication()).encryptFile(clip.getPath(), true);
        SharedPreverenceLib.saveSetting(RuntimeEnvironment.getApplication(), "localPassword", "1234");
        ActivityController<MainInterface> main = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(hidden))));
        ActivityController<PlayerActivity> player = opened(main.get());
        PlayerActivity pa = player.get();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_protection_answer)).setText("4321");
        ask.findViewById(R.id.password_protection_ok).performClick();
        assertEquals(pa.getString(R.string.local_encrypt_password_protection_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(players.isEmpty());
        ((EditText) ask.findViewById(R.id.password_protection_answer)).setText("1234");
        ask.findViewById(R.id.password_protection_ok).performClick();
        // The right answer brings the clip back at its own path and plays it; quitting hides it
        // again and leaves only the hidden file.
        playing(pa);
        assertTrue(clip.exists());
        assertEquals(clip.getPath(), pa.currentVideoPath);
        quit(player);
        assertFalse(clip.exists());
        assertTrue(new File(hidden).exists());
        close(main);
    }

    /** A playlist file on the device becomes the player's list; one on the server is an online stream. */
    @Test
    public void playsAPlaylistFileAsAList() throws Exception {
        File a = video("Movies/a.mp4", 60000), b = video("Movies/b.mp4", 60000);
        File list = new File(a.getParentFile(), "mine.m3u");
        // An m3u with its header line and two absolute paths becomes a two-entry list in file
        // order, starting at a.
        Files.write(list.toPath(), Arrays.asList("#EXTM3U", a.getPath(), b.getPath()));
        ActivityController<MainInterface> main = startMain(null);
        main.get().startPlay(0, list.getPath(), null, null, -1);
        ActivityController<PlayerActivity> player = player(main.get());
        PlayerActivity pa = player.get();
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(pa.playList));
        assertEquals(a.getPath(), pa.currentVideoPath);
        pa.player_playlist_img.performClick();
        idle();
        assertEquals(2, pa.player_playlist.getCount());
        quit(player);

        // On the server it is an online stream (the player checks for those first).
        String remote = "http://www.videosite.example/media/festival.m3u8";
        // An http m3u8 address gives a one-entry list holding the address itself.
        main.get().startPlay(0, remote, null, null, -1);
        ActivityController<PlayerActivity> web = opened(main.get());
        assertEquals(Arrays.asList(remote), paths(web.get().playList));
        quit(web);
        close(main);
    }

    // Keeps the list's order, so an equality check against a list of paths also checks order.
    private static List<String> paths(List<LocalVideoData> list) {
        List<String> paths = new ArrayList<>();
        for (LocalVideoData data : list) paths.add(data.absPath);
        return paths;
    }

    // Opens the loop-mode popup and picks the position equal to the mode constant, so each
    // loop_mode value is also its position in that popup.
    private static void loop(PlayerActivity pa, int mode) {
        pa.player_play_mode.performClick();
        pick(mode);
    }

    // Types A and B seconds into the latest dialog and confirms; it checks nothing itself, and
    // callers read the toast or position afterwards.
    private static void abRange(int from, int to) {
        Dialog range = ShadowDialog.getLatestDialog();
        ((EditText) range.findViewById(R.id.tv_loop_partly_second)).setText(String.valueOf(from));
        ((EditText) range.findViewById(R.id.tv_loop_partly_second_2)).setText(String.valueOf(to));
        range.findViewById(R.id.tv_loop_partly_ok).performClick();
        idle();
    }

    // Compares layout params, the size the player set, not the measured size.
    private static void assertSize(PlayerActivity pa, int width, int height) {
        assertEquals(width, pa.mMoboVideoView.getLayoutParams().width);
        assertEquals(height, pa.mMoboVideoView.getLayoutParams().height);
    }
}
