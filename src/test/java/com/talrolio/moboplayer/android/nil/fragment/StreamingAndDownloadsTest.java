/*
 * Robolectric tests that drive the main activity through its menu into the streaming screen and
 * the downloads screen, with a stub server answering the network calls. Before each test the stub
 * server is reset and the download manager singleton is released, and after each test the activity
 * is closed and the manager released again, so queued or finished downloads never carry from one
 * test into the next. Tests act through the fragments' view fields, then call idle() or waitFor()
 * until the screen shows the result of the background work.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** Network streams typed by the user, and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class StreamingAndDownloadsTest {
    /**
     * The URL queued in the follow-the-download test; the same host and path, without the scheme,
     * is the key later handed to StubServer.fileSize.
     */
    private static final String CLIP = "http://download.videoapp.example/files/clip.mp4";
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        // Static, so the stub server is started once for the whole class; only its state is reset
        // per test.
        server();
    }

    @Before
    public void open() throws Exception {
        StubServer.reset();
        // the download queue as a fresh install has it
        MoboDownloadManager.getInstance(RuntimeEnvironment.getApplication()).release();
        phone();
        main = startMain(null);
        mi = main.get();
    }

    @After
    public void end() {
        close(main);
        // Released again after closing, because the manager is a process-wide singleton that would
        // otherwise keep this test's tasks for the next class run in the same process.
        MoboDownloadManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * A row counts as ticked only when its state mark is both visible and drawn from
     * check_box_bg_2, so a visible mark with another background reads as unticked; the row is a
     * child index of the list view, not an adapter position.
     */
    private static boolean checked(ListView list, int row) {
        View mark = list.getChildAt(row).findViewById(R.id.stream_item_state);
        return mark.getVisibility() == View.VISIBLE
                && shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.check_box_bg_2;
    }

    /**
     * Idling after the click lets the toast or the started player activity appear before the
     * caller asserts on them.
     */
    private void play(StreamingFragment streaming, String url) {
        streaming.streaming_input.setText(url);
        streaming.streaming_play.performClick();
        idle();
    }

    /** A typed URL plays (a bare prefix does not) and stays in the history; the history is edited and deleted. */
    @Test
    public void streamPlayedKeptAndDeleted() throws Exception {
        menu(mi, "Streaming");
        StreamingFragment streaming = waitShown(mi, StreamingFragment.class, "rtsp://");
        // A bare scheme prefix is refused: the invalid-URL toast shows and no activity is started.
        play(streaming, "http://");
        assertEquals(mi.getString(R.string.streaming_url_invalid), toast());
        assertNull(shadowOf(mi).getNextStartedActivity());
        // Tapping a prefix row only copies it into the input box, as the next assertion shows.
        tapRow(streaming.streaming_history_list, "mms://");
        assertEquals("mms://", streaming.streaming_input.getText().toString());
        String live = "http://www.videosite.example/media/live.mp4";
        play(streaming, live);
        // The player receives the stream address in the "key_video_path" extra.
        assertEquals(live, playerStarted(mi).getStringExtra("key_video_path"));

        // kept when the screen closes and opens again
        menu(mi, "Downloads");
        // Leaving for Downloads and coming back, then finding the live URL on the screen, shows
        // the history outlived the screen.
        menu(mi, "Streaming");
        StreamingFragment again = waitShown(mi, StreamingFragment.class, live);
        ListView history = again.streaming_history_list;
        // A stored full URL plays straight from its row, unlike the prefix row tapped earlier.
        tapRow(history, live);
        assertEquals(live, playerStarted(mi).getStringExtra("key_video_path"));

        // In edit mode a tap on a row toggles its tick instead of playing it.
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_edit);
        assertEquals(View.VISIBLE, again.streaming_history_edit_layout.getVisibility());
        tapRow(history, live);
        // Row 3 is the live URL, since three rows sit ahead of it in the history.
        assertTrue(checked(history, 3));
        again.streaming_history_edit_select_inverse.performClick();
        idle();
        assertFalse(checked(history, 3));
        again.streaming_history_edit_select_all.performClick();
        idle();
        assertTrue(checked(history, 3));
        again.streaming_history_edit_delete.performClick();
        idle();
        // Select-all then delete drops the history from 4 rows to 3, so the three rows ahead of
        // the live URL stay.
        assertEquals(3, history.getAdapter().getCount());
        // a stream added now starts unchecked
        play(again, "rtsp://www.videosite.example/live");
        playerStarted(mi);
        assertEquals(4, history.getAdapter().getCount());
        assertFalse(checked(history, 3));
        again.streaming_history_edit_delete.performClick(); // only ticked entries go
        idle();
        // Nothing was ticked, so the count stays at 4.
        assertEquals(4, history.getAdapter().getCount());
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** A download shows live in the first tab, stops and resumes by a tap, moves to the second tab, plays there, and is deleted. */
    @Test
    public void downloadFollowedStoppedResumedPlayedAndDeleted() throws Exception {
        menu(mi, "Downloads");
        DonloadsFragment downloads = waitShown(mi, DonloadsFragment.class, mi.getString(R.string.indicator_title_downloaded));
        // With the download queue released in open(), this notify view is visible before any task
        // is added.
        assertEquals(View.VISIBLE, downloads.download_notify.getVisibility());
        // the player's download button and a tap on a recommended app queue a file this way
        MoboDownloadManager.getInstance(mi).addDownloadTask(CLIP);
        ListView downloading = downloads.downloadingListView;
        // The pattern matches 1% to 99% ("45%" matches, "0%" and "100%" do not), so the download
        // is caught while it is running, which the pause below needs.
        waitFor(() -> downloading.getChildCount() == 1
                && text(downloading.getChildAt(0), R.id.download_item_percent).getText().toString().matches("[1-9][0-9]?%"));
        View row = downloading.getChildAt(0);
        assertEquals("clip.mp4", text(row, R.id.download_item_name).getText().toString());
        assertEquals(mi.getString(R.string.download_state_downloading), text(row, R.id.download_item_state).getText().toString());
        // A tap on a running download pauses it; the state label switches to the paused text.
        row.performClick();
        String paused = mi.getString(R.string.download_state_paused);
        waitFor(() -> paused.equals(text(downloading.getChildAt(0), R.id.download_item_state).getText().toString()));
        String stoppedAt = text(downloading.getChildAt(0), R.id.download_item_percent).getText().toString();
        // After 300 ms and an idle, an unchanged percentage shows the transfer itself stopped, not
        // only its label.
        Thread.sleep(300);
        idle();
        assertEquals(stoppedAt, text(downloading.getChildAt(0), R.id.download_item_percent).getText().toString());

        // The second tap resumes the download.
        downloading.getChildAt(0).performClick();
        ListView downloaded = downloads.downloadedListView;
        // Polls for up to about 5 s (500 × 10 ms) until the finished download reaches the second
        // list; the loop does not fail by itself, the assertions after it do.
        for (int i = 0; i < 500 && downloaded.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // A finished download leaves the first tab.
        assertEquals(0, downloading.getAdapter().getCount());
        // The pager switches to the second tab so the downloaded list shows rows that can be
        // clicked.
        downloads.download_pager_list.setCurrentItem(1);
        idle();
        MoboDownloadData done = MoboDownloadManager.getInstance(mi).getDownloadedList().get(0);
        File file = new File(done.getFileSavePath());
        // The saved file has the stub server's full size for that host and path, so the whole file
        // was written.
        assertEquals(StubServer.fileSize("download.videoapp.example/files/clip.mp4"), file.length());
        downloaded.getChildAt(0).performClick();
        // From the second tab the player gets the local file path, not the URL.
        assertEquals(file.getPath(), playerStarted(mi).getStringExtra("key_video_path"));

        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_edit);
        assertEquals(View.VISIBLE, downloads.download_edit_layout.getVisibility());
        downloads.download_edit_select_all.performClick();
        downloads.download_edit_delete.performClick();
        idle();
        // Deleting closes edit mode, empties both the list and the manager's record, and removes
        // the file from storage.
        assertEquals(View.GONE, downloads.download_edit_layout.getVisibility());
        assertEquals(0, downloaded.getAdapter().getCount());
        assertTrue(MoboDownloadManager.getInstance(mi).getDownloadedList().isEmpty());
        assertFalse(file.exists());
    }

    /** A long press on a download asks, then deletes it with its file. */
    @Test
    public void downloadDeletedByLongPress() throws Exception {
        String url = "http://download.videoapp.example/files/sample-1mb.bin";
        // The task is queued through the manager before the downloads screen is opened, and the
        // test waits until the manager lists it as finished.
        MoboDownloadManager.getInstance(mi).addDownloadTask(url);
        waitFor(() -> MoboDownloadManager.getInstance(mi).getDownloadedList().size() == 1);
        menu(mi, "Downloads");
        DonloadsFragment downloads = waitShown(mi, DonloadsFragment.class, mi.getString(R.string.indicator_title_downloaded));
        downloads.download_pager_list.setCurrentItem(1);
        idle();
        File file = new File(MoboDownloadManager.getInstance(mi).getDownloadedList().get(0).getFileSavePath());
        assertTrue(file.exists());
        downloads.downloadedListView.getChildAt(0).performLongClick();
        // The long press opens a confirmation dialog; its OK button is looked up in the latest
        // dialog shown.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok);
        assertNotEquals(null, dialog);
        dialog.performClick();
        idle();
        assertEquals(0, downloads.downloadedListView.getAdapter().getCount());
        assertTrue(MoboDownloadManager.getInstance(mi).getDownloadedList().isEmpty());
        assertFalse(file.exists());
    }

    /** A long press that was cancelled leaves its download alone when another one is deleted. */
    @Test
    public void cancelledLongPressKeepsItsDownload() throws Exception {
        MoboDownloadManager manager = MoboDownloadManager.getInstance(mi);
        manager.addDownloadTask("http://download.videoapp.example/files/sample-1mb.bin");
        manager.addDownloadTask("http://download.videoapp.example/version_1.1.apk");
        waitFor(() -> manager.getDownloadedList().size() == 2);
        menu(mi, "Downloads");
        DonloadsFragment downloads = waitShown(mi, DonloadsFragment.class, mi.getString(R.string.indicator_title_downloaded));
        downloads.download_pager_list.setCurrentItem(1);
        idle();
        ListView downloaded = downloads.downloadedListView;
        // The kept file is read from row 0's tag, so the test does not depend on which of the two
        // downloads finished first.
        File kept = new File(((MoboDownloadData) downloaded.getChildAt(0).getTag()).getFileSavePath());
        downloaded.getChildAt(0).performLongClick();
        // Cancelling the first long press must not leave that row marked for the delete confirmed
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_cancel).performClick();
        idle();
        downloaded.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        idle();
        // Only the row confirmed for deletion goes; the cancelled one and its file remain.
        assertEquals(1, downloaded.getAdapter().getCount());
        assertEquals(1, manager.getDownloadedList().size());
        assertTrue(kept.exists());
    }
}
