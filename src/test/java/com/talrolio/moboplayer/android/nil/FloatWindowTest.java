/*
 * Tests the float window using PlayerTestSupport's static helpers for the library, the media
 * player and the window list. setUp calls phone(). floats() counts as a float window any window
 * added to the app that holds a top_close view. The first test sends a player's result into
 * MainInterface and then works the window's controls. The second leaves the player with a Home
 * broadcast and returns. The third opens windows from the library and plays a folder in one window
 * to its end.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.DeviceSurfaceView;

/** The float window: from the player, its controls, back to full screen; several from the library; the next file in it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSurfaceView.class, PlayerDevice.DeviceAudioManager.class})
public class FloatWindowTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Before
    public void device() {
        phone();
    }

    /** The float windows on screen. */
    private static List<View> floats() {
        List<View> found = new ArrayList<>();
        for (View v : windows(RuntimeEnvironment.getApplication())) {
            if (v.findViewById(R.id.top_close) != null) found.add(v);
        }
        return found;
    }

    /** The player's button hands the file to a float window, which moves, resizes, pauses, seeks, minimises and restores, goes back to full screen and closes. */
    @Test
    public void floatWindowFromThePlayerButton() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        LocalVideoData a = entry(video("Movies/a.mp4", 60000));
        ActivityController<PlayerActivity> player = library(mi, 0, a);
        // The minisize button finishes the player with key_show_float_window set. The test
        // delivers that result to MainInterface by hand, and MainInterface then opens the window.
        player.get().player_minisize.performClick();
        assertTrue(player.get().isFinishing());
        Intent result = shadowOf(player.get()).getResultIntent();
        assertTrue(result.getBooleanExtra(PlayerActivityBase.key_show_float_window, false));
        player.pause().stop().destroy();
        shadowOf(mi).receiveResult(new Intent(mi, PlayerActivity.class), Activity.RESULT_OK, result);
        // The window and its playback start asynchronously, so both are awaited together.
        waitFor(() -> floats().size() == 1 && media().isPlaying());
        View window = floats().get(0);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();

        int x = at.x, width = at.width;
        // A drag from (50,50) to (150,90) moves the window 100 to the right, so its x must grow by
        // exactly that.
        drag(window, 50, 50, 150, 90);
        assertEquals(x + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        window.findViewById(R.id.top_increase).performClick();
        assertTrue(((WindowManager.LayoutParams) window.getLayoutParams()).width > width);
        window.findViewById(R.id.bottom_play).performClick();
        assertFalse(media().isPlaying());
        window.findViewById(R.id.bottom_play).performClick();
        assertTrue(media().isPlaying());
        SeekBar progress = window.findViewById(R.id.bottom_progress);
        progress.setProgress(50);
        // setProgress alone is not a user drag, so onStopTrackingTouch is called by hand. Progress
        // 50 on the 60000 file must land at 30 s, half of it.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        idle();
        assertEquals(30, media().getCurrentPosition() / 1000);

        // The logo button hides the window and adds a separate ImageView window to MainInterface;
        // the last ImageView found is tapped to bring the window back.
        window.findViewById(R.id.top_logo).performClick();
        assertEquals(View.GONE, window.getVisibility());
        View logo = null;
        for (View v : windows(mi)) if (v instanceof ImageView) logo = v;
        logo.performClick();
        waitFor(() -> window.getVisibility() == View.VISIBLE && media().isPlaying());

        // The entrance button starts the full-screen player from MainInterface, with a list whose
        // first entry is the window's file.
        window.findViewById(R.id.top_entrance).performClick();
        Intent full = shadowOf(mi).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(a.absPath, ((List<LocalVideoData>) full.getSerializableExtra(PlayerActivityBase.key_video_data_of_local)).get(0).absPath);
        window.findViewById(R.id.top_close).performClick();
        idle();
        assertTrue(floats().isEmpty());
        // Closing removes the window and clears MainInterface's mWindowCreateLib.
        assertNull(mi.mWindowCreateLib);
        close(main);
    }

    /** Home moves playback to a float window at the same point; back in the player it goes on full screen. */
    @Test
    public void homeKeyMovesPlaybackToAFloatWindowAndBack() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        ActivityController<PlayerActivity> player = library(main.get(), 0, entry(video("Movies/a.mp4", 60000)));
        PlayerActivity pa = player.get();
        playTo(20);
        tick(pa);
        // A CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey" is how the player hears the Home
        // key.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        player.pause().stop();
        waitFor(() -> floats().size() == 1 && media().isPlaying());
        // The window resumes at the player's saved lastEndTime, in whole seconds of the media
        // position.
        assertEquals(pa.currentLocalVideoData.lastEndTime, media().getCurrentPosition() / 1000);

        floats().get(0).findViewById(R.id.top_entrance).performClick();
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), front.getComponent().getClassName());
        // The player returns to the front by the normal lifecycle calls; its float window must
        // then be gone and full-screen play must continue at the same second, at least 20.
        player.restart().start().resume();
        int at = pa.currentLocalVideoData.lastEndTime;
        waitFor(() -> floats().isEmpty() && pa.mMoboVideoView.isPlaying() && media().isPlaying());
        assertTrue(at >= 20 && media().getCurrentPosition() / 1000 == at);
        quit(player);
        close(main);
    }

    /** The library's "play in float windows" opens one window a file; with windows open a folder plays in one, file after file. */
    @Test
    public void severalWindowsFromTheLibraryAndTheNextFileInAWindow() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        ArrayList<LocalVideoData> three = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) three.add(entry(video("Movies/" + name + ".mp4", 60000)));
        // The true flag asks for float windows, one per file: three here.
        mi.multiplePlay(three, true);
        waitFor(() -> floats().size() == 3);
        java.util.Set<String> places = new java.util.HashSet<>();
        for (View v : floats()) {
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) v.getLayoutParams();
            places.add(at.x + "," + at.y);
        }
        // Three distinct x,y pairs mean no window sits on top of another.
        assertEquals(3, places.size()); // stacked down the screen, then in a new column
        assertTrue(mi.isPlayingByFloat());

        ArrayList<LocalVideoData> folder = new ArrayList<>();
        folder.add(entry(video("Shows/d.mp4", 10000)));
        folder.add(entry(video("Shows/e.mp4", 10000)));
        // The library passes 0 as the last argument when float play is on and -1 otherwise. With
        // windows open, the three close and one window plays the folder from d.
        mi.startPlay(0, null, null, folder, mi.isPlayingByFloat() ? 0 : -1); // as the library plays a tapped file
        waitFor(() -> floats().size() == 1 && media().isPlaying() && shadowOf(media()).getDataSource()
                .equals(org.robolectric.shadows.util.DataSource.toDataSource(folder.get(0).absPath)));
        // Playing d to second 9 of its 10000 lets it end, and the same window moves on to e; after
        // e ends the window closes.
        playTo(9);
        waitFor(() -> media().isPlaying() && shadowOf(media()).getDataSource()
                .equals(org.robolectric.shadows.util.DataSource.toDataSource(folder.get(1).absPath)));
        playTo(9);
        waitFor(() -> floats().isEmpty());
        close(main);
    }
}
