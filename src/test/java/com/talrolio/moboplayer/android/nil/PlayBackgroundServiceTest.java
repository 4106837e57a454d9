/*
 * Covers background play through PlayBackgroundService. Robolectric only records started services,
 * so the test builds the service itself and passes each recorded start intent to onStartCommand.
 * The notification is inflated from its content RemoteViews in shown(); tap() clicks a button
 * there and delivers the resulting service intent. The first test goes from Home in the player to
 * the service and back. The second drives the service directly and lets a short file end.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.service.PlayBackgroundService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import start.DeviceSurfaceView;

/** Background play: Home with the setting on hands the list to the service, whose notification buttons act on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSurfaceView.class, PlayerDevice.DeviceAudioManager.class})
public class PlayBackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Before
    public void device() {
        phone();
    }

    /**
     * The sound of a file plays through the native player's side stream, which the stand-in does
     * not open: the notification shows the file, play/pause finds nothing playing, next moves on,
     * close ends it; back in the player the file the service reached plays.
     */
    @Test
    public void homePlaysInTheBackgroundWithNotificationButtons() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        // The static background-play setting is turned on before Home, so the player hands its
        // list to the service instead of a float window.
        MainInterface.mSettingItem.player_setting_play_background = true;
        LocalVideoData a = entry(video("Music/a.mp4", 60000)), b = entry(video("Music/b.mp4", 60000));
        ActivityController<PlayerActivity> player = library(main.get(), 0, a, b);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        player.pause().stop();
        // The player's own media player stops once it hands over.
        assertFalse(media().isPlaying());
        Intent started = shadowOf(app).getNextStartedService();
        // The first service start must carry command_play_init; -1 as the default fails the check
        // if the command is missing.
        assertEquals(PlayBackgroundService.command_play_init, started.getIntExtra(PlayBackgroundService.key_command, -1));
        ServiceController<PlayBackgroundService> service = Robolectric.buildService(PlayBackgroundService.class, started).create();
        service.get().onStartCommand(started, 0, 1);
        assertEquals("a", text(R.id.n_p_bg_name));

        tap(R.id.n_p_bg_play, service);
        assertEquals("a", text(R.id.n_p_bg_name));
        tap(R.id.n_p_bg_next, service);
        assertEquals("b", text(R.id.n_p_bg_name));
        assertEquals(1, service.get().getCurrentPlayIndex());
        tap(R.id.n_p_bg_close, service);
        assertEquals(0, notification().length);

        // players holds every media player created so far; only those created after resuming are
        // checked, and each must load b, where the service stopped.
        int opened = players.size();
        player.restart().start().resume();
        waitFor(() -> players.size() > opened && media().isPlaying());
        for (int i = opened; i < players.size(); i++) {
            assertEquals(DataSource.toDataSource(b.absPath), shadowOf(players.get(i)).getDataSource());
        }
        // Returning to the player stops the background service.
        assertEquals(PlayBackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        quit(player);
        close(main);
    }

    /** A file that plays to its end in the background gives way to the next one of the list. */
    @Test
    public void theEndOfAFileMovesOnToTheNext() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        LocalVideoData a = entry(video("Music/c.mp4", 1000)), b = entry(video("Music/d.mp4", 60000));
        // c lasts 1000 and d 60000, so c ends quickly and the service must move to d, index 1.
        Intent init = new Intent(app, PlayBackgroundService.class).putExtra("playingIndex", 0)
                .putExtra("key_video_data_of_local", new ArrayList<>(Arrays.asList(a, b)))
                .putExtra(PlayBackgroundService.key_command, PlayBackgroundService.command_play_init);
        ServiceController<PlayBackgroundService> service = Robolectric.buildService(PlayBackgroundService.class, init).create();
        service.get().onStartCommand(init, 0, 1);
        // command_play_start begins playback after init, using a later start id.
        service.get().onStartCommand(new Intent(app, PlayBackgroundService.class)
                .putExtra(PlayBackgroundService.key_command, PlayBackgroundService.command_play_start), 0, 2);
        waitFor(() -> notification().length == 1 && "d".equals(text(R.id.n_p_bg_name)));
        assertEquals(1, service.get().getCurrentPlayIndex());
        service.destroy();
        close(main);
    }

    private StatusBarNotification[] notification() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private View shown() {
        // Inflates a fresh view from the first active notification each call, so the text read
        // reflects the latest rebuild.
        return notification()[0].getNotification().contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    /** A tap on a button of the notification, whose intent the system hands to the service. */
    private void tap(int id, ServiceController<PlayBackgroundService> service) {
        // Clicking the button's PendingIntent is recorded as a service start; that intent is
        // handed to onStartCommand, and idle() lets the service's posted work run.
        shown().findViewById(id).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        service.get().onStartCommand(command, 0, 2);
        idle();
    }
}
