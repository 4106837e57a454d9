/*
 * Runs the hand-off from the phone player to a second display under Robolectric. With no external
 * display, the player hides its multi-screen button. Once a 1280x720 external display is added,
 * the button starts DualControllerActivity with the playing index. The service that activity binds
 * puts a TvPresentation on that display. The first test then drives the controller against the
 * presentation (notification play/pause, skip, resize, drag-seek) and a settings round trip that
 * swaps the subtitle file, charset and offset; the second opens a playlist file straight on the
 * controller. services() must run before any activity is built, and noServices() undoes its system
 * property afterwards.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerDevice.pick;
import static com.talrolio.moboplayer.android.nil.PlayerDevice.run;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualControllerActivity;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualSupportUtil;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.TvPresentation;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone player hands its file to a second display (HDMI) and becomes its remote control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerDevice.DeviceAudioManager.class)
public class DualDisplayTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /** Bound services run for real; the process-wide DualSupportUtil starts afresh with this test's app. */
    @Before
    public void services() {
        System.setProperty("robolectric.bindRealServices", "true");
        // Nulling the static instance makes DualSupportUtil build a new one for this test's
        // application rather than reuse one from an earlier test.
        ReflectionHelpers.setStaticField(DualSupportUtil.class, "mInstance", null);
    }

    @After
    public void noServices() {
        // Clearing the property keeps real binding from carrying over into test classes run later
        // in the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void phoneHandsThePlayingFileToTheSecondDisplayAndControlsIt() throws Exception {
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        File a = PlayerDevice.video("a.mp4", 600), b = PlayerDevice.video("b.mp4", 600);
        // One cue from 0 to 10 minutes means "Hello" is due at any position the presentation
        // reaches, so the subtitle check does not depend on timing.
        Files.write(new File(b.getParent(), "b.srt").toPath(),
                "1\r\n00:00:00,000 --> 00:10:00,000\r\nHello\r\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        ActivityController<PlayerActivity> alone = phone(main, a, b);
        // Without an external display the multi-screen button is GONE. This player is torn down
        // before the display is added, so the next phone() call sees the new display.
        assertEquals(View.GONE, alone.get().findViewById(R.id.player_multi_screen).getVisibility());
        alone.pause().stop().destroy();

        // At Robolectric's default mdpi density these dp sizes equal pixels, which is why the
        // resize check later expects exactly 1280 by 720; hdmi is the id the presentation's
        // display must carry.
        int hdmi = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        ActivityController<PlayerActivity> controllerOfPhone = phone(main, a, b);
        PlayerActivity phone = controllerOfPhone.get();
        ((ListView) phone.findViewById(R.id.player_playlist)).performItemClick(null, 1, 1);
        PlayerDevice.plays(phone.mMoboVideoView, phone.getWindow().getDecorView());
        assertEquals(b.getPath(), phone.currentVideoPath);
        phone.findViewById(R.id.player_multi_screen).performClick();
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default of 0 means a missing extra fails this check instead of passing as the first
        // index.
        assertEquals(1, handed.getIntExtra("playingIndex", 0));

        // The controller binds the service, which shows the presentation on the HDMI display.
        ActivityController<DualControllerActivity> controller = Robolectric.buildActivity(DualControllerActivity.class, handed).setup();
        DualControllerActivity dual = controller.get();
        // The presentation is set only after the service binds and shows it, so the private field
        // is polled rather than read at once.
        waitFor(() -> ReflectionHelpers.getField(dual, "mPresentation") != null);
        TvPresentation presentation = ReflectionHelpers.getField(dual, "mPresentation");
        assertEquals(hdmi, presentation.getDisplay().getDisplayId());
        PlayerDevice.plays(presentation.getmMoboVideoView(), presentation.getWindow().getDecorView());
        // The controller shows the name without its extension: "b" for b.mp4.
        assertEquals("b", ((TextView) dual.findViewById(R.id.player_video_name)).getText().toString());
        waitFor(() -> "Hello".equals(presentation.getSubtitileView().getText().toString()));

        // Play/pause from the notification.
        NotificationManager notifications = (NotificationManager) dual.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's first action is play/pause; sending its PendingIntent and then
        // calling run(100) lets the command reach the controller.
        shadowOf(notifications).getNotification(DualSupportUtil.NOTIFICATION_ID).actions[0].actionIntent.send();
        run(100);
        assertEquals(DualControllerActivity.state_pause, dual.player_state);
        // The notification is read again because pausing rebuilds it, and its first action must
        // now be titled widi_play.
        Notification.Action action = shadowOf(notifications).getNotification(DualSupportUtil.NOTIFICATION_ID).actions[0];
        assertEquals(dual.getString(R.string.widi_play), action.title.toString());
        // The on-screen pause button toggles the state back, so the presentation's video view
        // plays again.
        dual.findViewById(R.id.player_pause).performClick();
        assertTrue(presentation.getmMoboVideoView().isPlaying());

        // Skip forward, fill the second display, drag back.
        dual.findViewById(R.id.player_seek_next).performClick();
        run(50);
        int skipped = presentation.getmMoboVideoView().getCurrentPosition();
        // The skip must move the position to at least 80000 from near the start; the exact step is
        // not pinned.
        assertTrue(skipped >= 80000);
        dual.findViewById(R.id.player_resize).performClick();
        // pick(2) chooses the third entry of the size list, which must be the fill mode for the
        // 1280x720 checks to hold.
        pick(2);
        assertEquals(1280, presentation.getmMoboVideoView().getLayoutParams().width);
        assertEquals(720, presentation.getmMoboVideoView().getLayoutParams().height);
        // Dragging 80 pixels to the left across the controller's centre seeks backward, so the
        // position ends below the skipped one.
        drag(dual.findViewById(R.id.player_center_layout), -80);
        run(50);
        assertTrue(presentation.getmMoboVideoView().getCurrentPosition() < skipped);

        // Settings: a subtitle file from the picker, read in the chosen Big5, and an offset go there and back.
        File other = new File(b.getParent(), "b.other.srt");
        // The text is written in Big5, so it reads back correctly only if the player decodes it
        // with the charset chosen by pick(4) below.
        Files.write(other.toPath(), "1\r\n00:00:00,000 --> 00:10:00,000\r\n字幕\r\n".getBytes("Big5"));
        dual.findViewById(R.id.player_setting).performClick();
        ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class,
                shadowOf(dual).getNextStartedActivity()).setup();
        PlayerSettingActivity panel = settings.get();
        panel.findViewById(R.id.player_setting_local_subtitle).performClick();
        Intent picking = shadowOf(panel).getNextStartedActivity();
        ActivityController<ActivityFileList> picker = Robolectric.buildActivity(ActivityFileList.class, picking).setup();
        // The videos lie in the Movies folder, so the picker first opens that folder, then taps
        // the new subtitle file.
        PlayerSettingActivityTest.tap(picker.get(), "Movies");
        PlayerSettingActivityTest.tap(picker.get(), other.getName());
        // The picker's result is delivered to the panel by hand, as the system would on return.
        shadowOf(panel).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        // One tap on subtitle_adjust_next sets the offset that must come back as 1 when settings
        // are opened again.
        panel.findViewById(R.id.subtitle_adjust_next).performClick();
        panel.findViewById(R.id.player_setting_character_set).performClick();
        pick(4);
        // Back finishes the panel with its result intent, which is then delivered to the
        // controller's pending startActivityForResult.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(dual).receiveResult(shadowOf(dual).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(panel).getResultIntent());
        settings.destroy();
        LocalVideoData playing = ReflectionHelpers.getField(dual, "currentLocalVideoData");
        // The playing video's selected subtitle entry must now be the picked file.
        assertEquals(other.getPath(), playing.initSubList().get(playing.subtitleSelectedIndex).title);
        waitFor(() -> "字幕".equals(presentation.getSubtitileView().getText().toString()));
        dual.findViewById(R.id.player_setting).performClick();
        // Reopening settings passes the stored offset in the intent, proving the offset of 1
        // survived the round trip.
        assertEquals(1f, shadowOf(dual).getNextStartedActivity().getFloatExtra(PlayerSettingActivity.key_of_subtitle_adjust_amount, 0), 0);

        controller.pause().stop().destroy();
        controllerOfPhone.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    /** A playlist file handed to the second display lists each of its files once. */
    @Test
    public void playlistFileOnTheSecondDisplayListsEachFileOnce() throws Exception {
        File a = PlayerDevice.video("a.mp4", 600), b = PlayerDevice.video("b.mp4", 600);
        File list = new File(a.getParent(), "list.m3u");
        // An m3u playlist with the two video paths, one per line.
        Files.write(list.toPath(), (a.getPath() + "\n" + b.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        // The playlist path goes straight to the controller as key_video_path, without the phone
        // player.
        Intent handed = new Intent(main.get(), DualControllerActivity.class).putExtra("key_video_path", list.getPath());
        ActivityController<DualControllerActivity> controller = Robolectric.buildActivity(DualControllerActivity.class, handed).setup();
        DualControllerActivity dual = controller.get();
        waitFor(() -> ReflectionHelpers.getField(dual, "mPresentation") != null);
        // Two entries, one per file in the playlist, with none repeated.
        assertEquals(2, ((AdapterView<?>) dual.findViewById(R.id.player_playlist)).getAdapter().getCount());
        controller.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    /**
     * Asks MainInterface to play the files from index 0, checks that PlayerActivity was the
     * activity started, builds it from that intent and waits until its video view plays.
     */
    private static ActivityController<PlayerActivity> phone(ActivityController<MainInterface> main, File... files) throws Exception {
        main.get().startPlay(0, null, null, PlayerDevice.list(files), -1);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PlayerActivity> phone = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        PlayerDevice.plays(phone.get().mMoboVideoView, phone.get().getWindow().getDecorView());
        return phone;
    }

    /** A finger dragged sideways across the middle of the view. */
    private static void drag(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // All four events share downtime t and are 50 ms apart, so the view sees one gesture: down
        // at the centre, a move halfway, a move to the full dx, then up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
