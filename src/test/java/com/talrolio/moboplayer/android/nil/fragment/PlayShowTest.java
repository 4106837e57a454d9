/*
 * Drives the play button of a show's detail page against the stub server and checks what opens:
 * the device player's intent, the web player's intent, the source and episode dialogs, or a toast.
 * Each test gets a reset stub server and a fresh main activity on a device with a battery, opened
 * before the test and closed after it. The server itself starts once per class. Most tests reach a
 * detail page through openDetail and read the started activity's intent, or build the player
 * activity from it. One test drives the streaming download manager directly, with a listener that
 * starts a second buffer from its own onBuffering callback.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.elapse;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.media;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.pick;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.player;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.quit;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.tick;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerActivity;
import com.talrolio.moboplayer.android.nil.PlayerDevice;
import com.talrolio.moboplayer.android.nil.PlayerOnlineActivity;
import com.talrolio.moboplayer.android.nil.PlayerTestSupport;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager;
import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager.MoboDownloadListener;
import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager.StreamingDownloadData;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.utils.PlayHistoryUtil;
import com.talrolio.moboplayer.android.nil.view.SelectPlayDialog;
import com.talrolio.moboplayer.android.nil.view.SelectSourceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import start.DeviceSurfaceView;
import stubserver.StubServer;

/** Playing a show from its detail page: the source and address dialogs, the page parser, the web player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSurfaceView.class, PlayerDevice.DeviceAudioManager.class})
public class PlayShowTest {
    // Built in open and closed in end; mi is its activity, which every test of the instance
    // shares.
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void open() throws Exception {
        // The stub server is reset and the battery state is set before startMain, so the activity
        // is created already seeing a phone.
        StubServer.reset();
        phone();
        main = startMain(null);
        mi = main.get();
    }

    @After
    public void end() {
        close(main);
    }

    // Checks the dialog's exact class, then measures and lays its list out at 480 by 800 so that
    // its rows exist as child views. Without a layout the list has no children, and click, which
    // searches child views, would find nothing.
    private static ListView rows(Dialog dialog, Class<?> kind, int listId) {
        assertEquals(kind, dialog.getClass());
        ListView list = (ListView) dialog.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    // Unlike playerStarted, this takes the next started activity without checking that no other
    // follows it, and it expects the web player class rather than PlayerActivity.
    private Intent webPlayerStarted() throws Exception {
        waitFor(() -> shadowOf(mi).peekNextStartedActivity() != null);
        Intent started = shadowOf(mi).getNextStartedActivity();
        assertEquals(PlayerOnlineActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** One source with one address: the parser finds the page's stream and the player opens once; the history keeps the show. */
    @Test
    public void oneAddressPlaysItsStream() throws Exception {
        VideoDetailFragment detail = openDetail(mi, "快乐假期");
        detail.playButton.performClick();
        // playerStarted fails if a second start is queued, so the play button must open the player
        // exactly once.
        Intent player = playerStarted(mi);
        // The parsed video travels as a serializable extra; its videoUri is the stream found on
        // the page, and the path extra must be the same string.
        OnlineVideoData online = (OnlineVideoData) player.getSerializableExtra("key_video_data_of_online");
        assertEquals("http://www.videosite.example/media/1002-1.mp4", online.videoUri);
        assertEquals("快乐假期 正片", online.title);
        assertEquals(online.videoUri, player.getStringExtra("key_video_path"));
        // After playing, the history's first item carries the show's id, 1002.
        assertEquals("1002", PlayHistoryUtil.getInstance(mi).getPlayHistoryItems().getFirst().videoId);
    }

    /** The page's stream plays in the player (the device's player opens its buffered copy), its time moving. */
    @Test
    public void theShowsStreamPlays() throws Exception {
        // This is PlayerTestSupport's phone, distinct from the one open already called.
        PlayerTestSupport.phone(); // the device's player and storage
        openDetail(mi, "City Chase").playButton.performClick();
        waitFor(() -> shadowOf(mi).peekNextStartedActivity() != null);
        ActivityController<PlayerActivity> player = player(mi);
        elapse(3);
        tick(player.get());
        // The label is compared as a string. With the mm:ss form, "00:03" and any later time such
        // as "00:10" or "01:00" sort at or after "00:03", so any time of three seconds or more
        // passes.
        assertTrue(((TextView) player.get().findViewById(R.id.player_used_time)).getText().toString().compareTo("00:03") >= 0);
        quit(player);
    }

    /** A failed open's retry buffers the stream again for the same view: the earlier buffer stops and reports no more. */
    @Test
    public void aNewBufferEndsTheViewsEarlierOne() throws Exception {
        // Both buffers fetch the same address into different files in the cache directory, each
        // with its packet temp file beside it.
        String url = "http://www.videosite.example/media/1004-1.mp4";
        File first = new File(mi.getCacheDir(), "first.mkv"), second = new File(mi.getCacheDir(), "second.mkv");
        // Collects the save path of every download any callback reports; it is synchronized
        // because the test thread reads it while the downloads report.
        Set<String> reported = Collections.synchronizedSet(new HashSet<>());
        StreamingDownloadManager manager = StreamingDownloadManager.getInstance(mi);
        // Makes the retry happen once: the same listener is handed to the second buffer, so its
        // own onBuffering calls would otherwise start further buffers.
        AtomicBoolean retried = new AtomicBoolean();
        MoboDownloadListener view = new MoboDownloadListener() {
            public void onDownloadProgressChanged(StreamingDownloadData data, int currentTime) {
                reported.add(data.fileSavePath);
            }

            public void onDownloadFinished(StreamingDownloadData data) {
                reported.add(data.fileSavePath);
            }

            public void onDownloadFailed(StreamingDownloadData data) {
                reported.add(data.fileSavePath);
            }

            public void onBuffering() { // the retry comes before the first copy's connection opens
                if (retried.compareAndSet(false, true)) {
                    manager.startBuffer(url, second.getPath(), second + ".pkts.tmp", 0, 10, this);
                }
            }
        };
        // The first buffer; its onBuffering callback starts the second one for the same view.
        manager.startBuffer(url, first.getPath(), first + ".pkts.tmp", 0, 10, view);
        // Waits for the second file to exist and for its download data, looked up by address and
        // save path, to be marked finished.
        waitFor(() -> second.exists() && manager.getDownloadDataOfUrl(url, second.getPath()).finished);
        // Only the second path was ever reported, so the first buffer sent no progress, finish or
        // failure after the retry. The manager also keeps no data for the first path.
        assertEquals(Collections.singleton(second.getPath()), reported);
        assertNull(manager.getDownloadDataOfUrl(url, first.getPath()));
    }

    /** A page naming an SD and an HD source: the player's definition button shows SD and switches to HD, which plays. */
    @Test
    public void theDefinitionSwitches() throws Exception {
        PlayerTestSupport.phone();
        openDetail(mi, "Star Voyage").playButton.performClick();
        waitFor(() -> shadowOf(mi).peekNextStartedActivity() != null);
        ActivityController<PlayerActivity> player = player(mi);
        Button definition = player.get().findViewById(R.id.player_definition);
        assertEquals(View.VISIBLE, definition.getVisibility());
        // The expected label comes from the app's own strings, so the check follows the device's
        // language.
        assertEquals(mi.getString(R.string.player_online_video_sd), definition.getText().toString());
        // Keeps the SD media player so that the wait below can tell when a new one replaces it.
        MediaPlayer sd = media();
        definition.performClick();
        // Picks index 1 of the offered definitions; the next assertion shows that it is HD.
        pick(1);
        assertEquals(mi.getString(R.string.player_online_video_hd), definition.getText().toString());
        // HD plays in a new media player, and the stub server saw exactly one download of the HD
        // file.
        waitFor(() -> media() != sd && media().isPlaying());
        assertEquals(1, StubServer.downloadCount("www.videosite.example/media/1003-1-hd.mp4"));
        quit(player);
    }

    /** Several sources: a site, then one of its episodes; an episode page without a stream goes to the web player. */
    @Test
    public void sourcesAndAddressesAreChosen() throws Exception {
        VideoDetailFragment detail = openDetail(mi, "宫廷往事");
        detail.playButton.performClick();
        // Two sources give a choice, so the first dialog lists the sites.
        ListView sites = rows(ShadowDialog.getLatestDialog(), SelectSourceDialog.class, R.id.select_source_dialog_listview);
        assertEquals(2, sites.getCount());
        click(sites, "示例视频站");
        ListView episodes = rows(ShadowDialog.getLatestDialog(), SelectPlayDialog.class, R.id.select_play_dialog_listview);
        assertEquals(3, episodes.getCount());
        click(episodes, "第2集");
        // Episode 2's page has a stream, so the device player opens with it.
        OnlineVideoData online = (OnlineVideoData) playerStarted(mi).getSerializableExtra("key_video_data_of_online");
        assertEquals("http://www.videosite.example/media/1005-2.mp4", online.videoUri);

        // The episode list still shows after the player starts, so it can be tapped again. Episode
        // 3's page has no stream, so the web player gets the page address and the show's name.
        click(episodes, "第3集");
        Intent web = webPlayerStarted();
        assertEquals("http://www.videosite.example/play/1005-3.html", web.getStringExtra("key_url"));
        assertEquals("宫廷往事", web.getStringExtra("key_video_name"));

        // A second press of play reopens the source dialog. The backup site's page also goes to
        // the web player.
        detail.playButton.performClick();
        click(rows(ShadowDialog.getLatestDialog(), SelectSourceDialog.class, R.id.select_source_dialog_listview), "备用站");
        web = webPlayerStarted();
        assertEquals("http://www.videosite.example/play/1005-b1.html", web.getStringExtra("key_url"));
        assertEquals("宫廷往事", web.getStringExtra("key_video_name"));
        // Nothing else was started by either path.
        assertNull(shadowOf(mi).getNextStartedActivity());
    }

    /** A single page without a stream opens in the web player under the show's name; a show without sources says so. */
    @Test
    public void pageWithoutStreamAndShowWithoutSource() throws Exception {
        // One source with one page and no stream skips both dialogs.
        openDetail(mi, "少年勇者").playButton.performClick();
        Intent web = webPlayerStarted();
        assertEquals("http://www.videosite.example/play/1010-1.html", web.getStringExtra("key_url"));
        assertEquals("少年勇者", web.getStringExtra("key_video_name"));

        // A second detail page opened in the same activity. With no sources only a toast shows,
        // and no activity starts.
        openDetail(mi, "Lost Tapes").playButton.performClick();
        assertEquals("无可用播放地址", toast());
        assertNull(shadowOf(mi).getNextStartedActivity());
    }
}
