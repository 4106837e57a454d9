/*
 * Exercises the online channel and search screens of MainInterface against the test server, which
 * StubServer.reset() restores before each test so paging starts fresh. @Before opens MainInterface
 * and @After closes it; the OnlineTestSupport helpers drive the fragments and wait for the
 * server's answers to show. The tests cover a channel's video grid with paging, pull to refresh
 * and the tag filter, the filter tags' text size on a dense screen, going back before a channel's
 * first page arrives, and action-bar search with a changed keyword.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.video.VideoBrief;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Channels with their video grids and filter, and the online search. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsAndSearchTest {
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void open() throws Exception {
        StubServer.reset();
        main = startMain(null);
        mi = main.get();
    }

    @After
    public void end() {
        close(main);
    }

    /**
     * ChannelVideos and OnlineSearch both lay out their results under mobo_channel_videos_grid, so
     * one helper serves both; getView() is dereferenced, so call it only on a fragment that is
     * shown.
     */
    private static PullToRefreshGridView grid(BaseFragment f) {
        return (PullToRefreshGridView) f.getView().findViewById(R.id.mobo_channel_videos_grid);
    }

    /** Channel grid, a channel's videos to the last page, pull to refresh, and the tag filter from the action bar. */
    @Test
    public void channelVideosPagedRefreshedAndFiltered() throws Exception {
        menu(mi, "Channel_Classification");
        // waitShown returns the fragment once its view shows the given text, so the channel grid
        // below already holds the server's channels.
        ChannelClassification channels = waitShown(mi, ChannelClassification.class, "电影");
        GridView channelGrid = (GridView) channels.getView().findViewById(R.id.mobo_channel_grid);
        assertEquals(4, channelGrid.getAdapter().getCount());
        tapRow(channelGrid, "电影");
        ChannelVideos videos = waitShown(mi, ChannelVideos.class, "长城守卫");
        GridView grid = grid(videos).getRefreshableView();
        assertEquals(5, grid.getAdapter().getCount());
        // Scrolling to the end asks for the next page; there is none, so the grid stays at 5 and
        // the screen shows the toast awaited next.
        scrollToEnd(grid);
        waitFor(() -> "已经没有更多了。。。".equals(toast()));
        // Dragging 300 pixels pulls to refresh; the wait ends when the pull-to-refresh header,
        // child 0, is hidden again, and the count must still be 5, so a refresh replaces the items
        // instead of appending them.
        drag(grid(videos), 300);
        waitFor(() -> grid(videos).getChildAt(0).getVisibility() == View.GONE);
        assertEquals(5, grid.getAdapter().getCount());

        // The filter action is offered in the action bar while ChannelVideos is shown.
        assertTrue(hasMenuItem(mi, MainInterface.menu_item_id_filter));
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_filter);
        View panel = videos.getView().findViewById(R.id.mobo_channel_videos_selection_panel);
        assertNotNull(find(panel, "不限"));
        click(panel, "喜剧");
        click(panel, "美国");
        videos.getView().findViewById(R.id.mobo_channel_videos_btn_sure).performClick();
        // Picking two tags and confirming reloads the grid with results narrowed to one video; the
        // panel then hides and a line summing up the chosen tags appears.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Lost Tapes", ((VideoBrief) grid.getAdapter().getItem(0)).name);
        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(find(videos.getView(), "  类型：喜剧  地区：美国"));
        tapRow(grid, "Lost Tapes");
        // Tapping a video opens its detail, with the video's id passed in the fragment arguments
        // under "videoId".
        assertEquals("1012", waitShown(mi, VideoDetailFragment.class, null).getArguments().getString("videoId"));
    }

    /** On a screen denser than baseline the filter tags take the text size of the dimension, not that size again as sp. */
    @Test
    @Config(qualifiers = "hdpi")
    public void filterTagsKeepTheirTextSizeOnADenseScreen() throws Exception {
        menu(mi, "Channel_Classification");
        tapRow((GridView) waitShown(mi, ChannelClassification.class, "电影").getView().findViewById(R.id.mobo_channel_grid), "电影");
        ChannelVideos videos = waitShown(mi, ChannelVideos.class, "长城守卫");
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_filter);
        TextView tag = (TextView) find(videos.getView().findViewById(R.id.mobo_channel_videos_selection_panel), "喜剧");
        // On hdpi one dp is 1.5 px, so a 12dp dimension is 18 px; the tag must report exactly that
        // pixel size, while taking 18 again as sp would give 27 px and fail here.
        assertEquals(mi.getResources().getDimensionPixelSize(R.dimen.text_size_5), tag.getTextSize(), 0.01f);
    }

    /** Back pressed before a channel's first videos arrive: the channel list shows and the late answer is dropped. */
    @Test
    public void leavingAChannelBeforeItsVideosArrive() throws Exception {
        menu(mi, "Channel_Classification");
        ChannelClassification channels = waitShown(mi, ChannelClassification.class, "电影");
        GridView channelGrid = (GridView) channels.getView().findViewById(R.id.mobo_channel_grid);
        // Clicking and then executing pending transactions shows ChannelVideos at once, before any
        // answer can arrive, so back is pressed while its first request is still outstanding.
        channelGrid.performItemClick(find(channelGrid, "电影"), 0, 0);
        mi.fragmentManager.executePendingTransactions();
        assertTrue(shown(mi) instanceof ChannelVideos);
        mi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The latest dialog, shown while the request is pending, must be dismissed by going back;
        // getLatestDialog() is dereferenced, so one must have been shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Back must return to the same ChannelClassification instance, and the late answer must
        // not replace it.
        assertEquals(channels, shown(mi));
    }

    /** A search from the action bar, read to its end; a new keyword reloads in place from page 1. */
    @Test
    public void searchFromTheActionBar() throws Exception {
        mi.getToIndexPage();
        waitShown(mi, HotClassification.class, "经典必看");
        search(mi, "长城");
        OnlineSearch results = waitShown(mi, OnlineSearch.class, "长城守卫");
        GridView grid = grid(results).getRefreshableView();
        assertEquals(1, grid.getAdapter().getCount());
        scrollToEnd(grid);
        waitFor(() -> "已经没有更多了。。。".equals(toast()));

        // The second search must reuse the same OnlineSearch instance reloaded from page 1: the
        // grid holds exactly the two results for the new keyword, not those two added to the
        // earlier one.
        search(mi, "Tom Hart");
        waitFor(() -> find(results.getView(), "City Chase") != null);
        assertEquals(results, shown(mi));
        assertNotNull(find(results.getView(), "关键字：Tom Hart"));
        assertEquals(2, grid.getAdapter().getCount());
        tapRow(grid, "City Chase");
        assertEquals("1004", waitShown(mi, VideoDetailFragment.class, null).getArguments().getString("videoId"));
    }
}
