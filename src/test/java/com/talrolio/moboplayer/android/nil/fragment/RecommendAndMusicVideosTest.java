/*
 * Opens the recommendation screen and the music-video channel from the side menu against the stub
 * server, and checks what they list and what a tap starts. A tap starts either a package download
 * through MoboDownloadManager or the player's intent with an SD or HD address. The download
 * manager is one shared instance, so it is released before each test, ahead of startMain, and
 * again after close. That keeps one test's downloads out of another's downloaded list. recommend
 * waits for both tabs' adapters to reach their expected counts before any test reads rows.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.data.RecommendData;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;

import org.junit.After;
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

import stubserver.StatsServer;
import stubserver.StubServer;

/** Recommended apps and games, and the partner's music videos. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAndMusicVideosTest {
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void open() throws Exception {
        StubServer.reset();
        MoboDownloadManager.getInstance(RuntimeEnvironment.getApplication()).release();
        phone();
        main = startMain(null);
        mi = main.get();
    }

    @After
    public void end() {
        close(main);
        MoboDownloadManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * games and apps are the expected row counts of tab 0 and tab 1. The adapters are checked for
     * null before getCount because they may not exist yet when the screen first shows.
     */
    private RecommendFragment recommend(int games, int apps) throws Exception {
        menu(mi, "Recommend");
        RecommendFragment f = waitShown(mi, RecommendFragment.class,
                mi.getResources().getStringArray(R.array.recommend_title_array)[0]); // the games tab, in the device's language
        waitFor(() -> f.adapterArray[0] != null && f.adapterArray[0].getCount() == games
                && f.adapterArray[1] != null && f.adapterArray[1].getCount() == apps);
        return f;
    }

    /**
     * Reads the name from each row view's tag, a RecommendData. Only rows laid out as children are
     * read, not every adapter item.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((RecommendData) list.getChildAt(i).getTag()).appName);
        return names;
    }

    /** English lists: games on the first tab, apps on the second; a tap downloads the package. */
    @Test
    public void englishListsAndDownload() throws Exception {
        RecommendFragment f = recommend(2, 2);
        // containsAll checks the names and not their order.
        assertTrue(names(f.listArray[0]).containsAll(List.of("Runner Kid", "Match Park")));
        assertTrue(names(f.listArray[1]).containsAll(List.of("Video Editor", "Subtitle Helper")));
        tapRow(f.listArray[0], "Runner Kid");
        MoboDownloadManager manager = MoboDownloadManager.getInstance(mi);
        // One download finishes. The stub server counting one fetch of the apk shows that the tap
        // started it exactly once.
        waitFor(() -> manager.getDownloadedList().size() == 1);
        MoboDownloadData apk = manager.getDownloadedList().get(0);
        assertEquals("http://download.videoapp.example/apps/runner.apk", apk.getDownloadUrl());
        assertEquals(1, StubServer.downloadCount("download.videoapp.example/apps/runner.apk"));
    }

    /** A Chinese system reads the Chinese lists. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLists() throws Exception {
        // Under the zh-rCN qualifier the same screen loads other lists: two games and three apps.
        RecommendFragment f = recommend(2, 3);
        assertTrue(names(f.listArray[0]).contains("跑酷少年"));
        assertTrue(names(f.listArray[1]).containsAll(List.of("视频剪辑", "字幕助手", "文件管理")));
    }

    /** Music videos, ten a page with more on a pull up; SD and HD buttons play, a missing HD address is refused. */
    @Test
    public void musicVideosPlayAndLoadMore() throws Exception {
        menu(mi, "Xingyuefang");
        ChannelXingyuefangVideos mvs = waitShown(mi, ChannelXingyuefangVideos.class, "新歌首发");
        // Opening the channel records a start_xingyuefang hit on the stats server.
        assertTrue(StatsServer.hits().toString().contains("start_xingyuefang"));
        PullToRefreshListView pull = (PullToRefreshListView) mvs.getView().findViewById(R.id.mobo_channel_videos_list);
        ListView list = pull.getRefreshableView();
        // The first page holds ten items.
        assertEquals(10, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        first.findViewById(R.id.channel_play_sd_bottom).performClick();
        // Each play button of the first row opens the player with its own address; playerStarted
        // also checks that no second start is queued.
        assertEquals("http://www.xingyuefang.example/media/mv1-sd.mp4", playerStarted(mi).getStringExtra("key_video_path"));
        first.findViewById(R.id.channel_play_hd_bottom).performClick();
        assertEquals("http://www.xingyuefang.example/media/mv1-hd.mp4", playerStarted(mi).getStringExtra("key_video_path"));

        // scrollToBottom brings the last row wholly into view. A further upward drag on the
        // pull-to-refresh wrapper then asks for the next page, which brings the count from 10 to
        // 13.
        scrollToBottom(list);
        drag(pull, -300);
        waitFor(() -> list.getAdapter().getCount() == 13);
        scrollToBottom(list);
        // After scrolling to the new end, the last child is the thirteenth item. Its topic says it
        // has no HD, and its HD button shows the invalid-address toast instead of starting the
        // player.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("无高清", ((android.widget.TextView) last.findViewById(R.id.channel_topic_text)).getText().toString());
        last.findViewById(R.id.channel_play_hd_bottom).performClick();
        assertEquals(mi.getString(R.string.streaming_url_invalid), toast());
        assertNull(shadowOf(mi).getNextStartedActivity());
    }
}
