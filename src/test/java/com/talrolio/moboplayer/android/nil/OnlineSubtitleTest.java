/*
 * Checks the online subtitle search in the player's settings. The first test writes a local file
 * whose bytes are exactly those StubServer gives for KNOWN, so its size and content hash match the
 * server's entry. It opens settings from a player, searches, picks the first result, and checks
 * that the file is saved beside the video and becomes the player's selected subtitle. The second
 * builds the settings panel directly for a file the server lacks and for an http path. Each search
 * must end with the spinner hidden, the button enabled again and no dialog shown.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;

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

import stubserver.StubServer;

/** Subtitles found on the subtitle server by the video's hash and size, from the player's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerDevice.DeviceAudioManager.class)
public class OnlineSubtitleTest {
    /** A file the subtitle server knows: the site's video, as a user who downloaded it has it. */
    private static final String KNOWN = "www.videosite.example/media/1001-backup.mp4";

    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void theChosenSubtitleIsDownloadedBesideTheVideoAndAddedToThePlayer() throws Exception {
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        File video = PlayerDevice.video("1001-backup.mp4", 600);
        // The file is filled byte by byte from StubServer's description of KNOWN, so it has the
        // server's size and content.
        byte[] bytes = new byte[(int) StubServer.fileSize(KNOWN)];
        for (int i = 0; i < bytes.length; i++) bytes[i] = StubServer.fileByte(KNOWN, i);
        Files.write(video.toPath(), bytes);
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        ActivityController<PlayerActivity> controller = PlayerSettingActivityTest.player(main, video);
        PlayerActivity player = controller.get();
        player.findViewById(R.id.player_setting).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class, opened.intent).setup();
        PlayerSettingActivity panel = settings.get();

        panel.findViewById(R.id.player_setting_title_subtitle).performClick();
        // The search field starts with the file name without its extension.
        assertEquals("1001-backup", ((EditText) panel.findViewById(R.id.player_setting_line_subtitle_edittext)).getText().toString());
        panel.findViewById(R.id.player_setting_line_subtitle_button).performClick();
        // The spinner is shown as soon as the search starts; the results dialog arrives
        // asynchronously.
        assertEquals(View.VISIBLE, panel.loading.getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, found.getCount());
        // Each result row joins the subtitle's file name and its language with CRLF.
        assertEquals("1001-backup.en.srt\r\nEnglish", found.getItemAtPosition(0));
        assertTrue(panel.player_setting_line_subtitle_button.isEnabled());
        assertEquals(View.GONE, panel.loading.getVisibility());
        // Choosing a row downloads it under its listed name into the video's folder;
        // addedSubtitlePath is set once the file is written.
        found.performItemClick(null, 0, 0);
        File srt = new File(video.getParent(), "1001-backup.en.srt");
        waitFor(() -> srt.getPath().equals(panel.addedSubtitlePath));
        assertTrue(new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8).contains("Where are we going?"));

        // Back finishes the panel, and its result is delivered to the player's pending request so
        // the player adds the new subtitle.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(player).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
        settings.destroy();
        LocalSubtitle added = player.currentLocalVideoData.initSubList().get(player.currentLocalVideoData.subtitleSelectedIndex);
        assertEquals(srt.getPath(), added.title);

        controller.pause().stop().destroy();
        PlayerTestSupport.close(main);
    }

    /** A file the server does not know, and a stream (no file to hash): the search ends, ready to try again. */
    @Test
    public void noResultAndAFailedSearchEndTheSpinner() throws Exception {
        File unknown = PlayerDevice.video("unknown.mp4", 600);
        // A local file unknown to the server, then an http path with no local file to hash; both
        // must end the search the same way.
        for (String path : new String[] {unknown.getPath(), "http://" + KNOWN}) {
            ActivityController<PlayerSettingActivity> settings = Robolectric.buildActivity(PlayerSettingActivity.class,
                    new Intent().putExtra(PlayerSettingActivity.key_of_video_path, path)
                            .putExtra(PlayerSettingActivity.key_of_video_name, "video")).setup();
            PlayerSettingActivity panel = settings.get();
            panel.findViewById(R.id.player_setting_line_subtitle_button).performClick();
            assertEquals(View.VISIBLE, panel.loading.getVisibility());
            // The button is re-enabled when the search ends, so this wait marks its end.
            waitFor(() -> panel.player_setting_line_subtitle_button.isEnabled());
            assertEquals(View.GONE, panel.loading.getVisibility());
            assertNull(ShadowDialog.getLatestDialog());
            settings.destroy();
        }
    }
}
