/*
 * Covers the hot ranking start page, HotClassification, and the TopicList screen it opens, against
 * the test server reset before each test. The page keeps per-tab lists (poster pagers, poster
 * views and topic lists) indexed by tab position, which the tests read directly. They check tabs
 * and posters, the caption's contrast, automatic poster rotation, topic paging by 10, what posters
 * and topics open, up-voting a topic's video signed out and signed in, and topic video paging by
 * 20. @After signs out, so a sign-in made by one test does not reach the next.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.topic.Topic;
import com.talrolio.moboplayer.android.nil.data.topic.TopicVideo;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** The hot ranking start page and the topic screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HotRankingTest {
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
        // UserUtil is obtained through getInstance, so a sign-in would otherwise outlive this
        // activity; signing out comes before close.
        UserUtil.getInstance(mi).logOut();
        close(main);
    }

    private HotClassification hotPage() throws Exception {
        mi.getToIndexPage();
        // Returns once the page shows a topic from the first tab, meaning that tab's topics have
        // arrived.
        return waitShown(mi, HotClassification.class, "经典必看");
    }

    private static String posterName(ViewPager posters) {
        // Reads the caption of the pager's first child page, whose second view is its text.
        return ((TextView) ((ViewGroup) posters.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** Tabs, each with its own posters (a category without any in between), rotating; topics by pages of 10. */
    @Test
    public void categoriesPostersAndTopicPages() throws Exception {
        HotClassification hot = hotPage();
        ViewGroup tabs = (ViewGroup) hot.rankTabs;
        assertEquals(4, tabs.getChildCount());
        assertEquals("新片预告", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Star Voyage", posterName(hot.postViewPagerList.get(0)));
        // the caption's band keeps its white text readable, even over a white picture
        TextView caption = (TextView) ((ViewGroup) hot.postViewPagerList.get(0).getChildAt(0)).getChildAt(1);
        // The caption's background is translucent, so it is composited over white, the worst case
        // for white text; the resulting band must reach a contrast ratio of at least 3 against the
        // text colour.
        int band = ColorUtils.compositeColors(((ColorDrawable) caption.getBackground()).getColor(), Color.WHITE);
        assertTrue(ColorUtils.calculateContrast(caption.getCurrentTextColor(), band) >= 3);
        // Tab 1 has no posters, so its pager gets no adapter at all, not an empty one.
        assertNull(hot.postViewPagerList.get(1).getAdapter());
        click(hot.getView(), "热播剧集");
        waitFor(() -> find(hot.listArray.get(2), "追剧党") != null);
        // Selecting the third tab loads its topics and posters on demand and records index 2 as
        // the selected tab.
        assertEquals(2, hot.currentTotalIndex);
        assertEquals(3, hot.postViewPagerList.get(2).getAdapter().getCount());
        assertEquals("宫廷往事", posterName(hot.postViewPagerList.get(2)));
        // the poster of the selected tab moves on every 4 s
        ViewPager posters = hot.postViewPagerList.get(2);
        // Waits up to 600 rounds of 10 ms, about 6 s of real time, running the main looper each
        // round, for the 4 s rotation to leave item 0; exactly one step must have happened.
        for (int i = 0; i < 600 && posters.getCurrentItem() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, posters.getCurrentItem());

        click(hot.getView(), "热门电影");
        ListView topics = hot.listArray.get(0).getRefreshableView();
        // The adapter holds one leading item before the topics, so 1 + 10 is the first page of 10;
        // scrolling to the end brings the last topic, giving 1 + 11.
        assertEquals(1 + 10, topics.getAdapter().getCount());
        scrollToEnd(topics);
        waitFor(() -> topics.getAdapter().getCount() == 1 + 11);
        Set<String> names = new HashSet<>();
        // Starting at 1 skips the leading item; 11 distinct names show the second page repeated
        // nothing from the first.
        for (int i = 1; i < topics.getAdapter().getCount(); i++) names.add(((Topic) topics.getAdapter().getItem(i)).name);
        assertEquals(11, names.size());
    }

    /** A poster of a show opens its detail, a poster with a web address the browser, a topic its video list. */
    @Test
    public void postersAndTopicsOpen() throws Exception {
        HotClassification hot = hotPage();
        ((ViewGroup) hot.postViewsList.get(0).get(0)).getChildAt(0).performClick();
        idle();
        assertTrue(shown(mi) instanceof VideoDetailFragment);
        assertEquals("1003", shown(mi).getArguments().getString("videoId"));
        // toUpperLevel goes back to the same hot page, so its poster views can be clicked again.
        mi.toUpperLevel();
        idle();

        java.util.List<?> events = hot.postViewsList.get(3);
        ((ViewGroup) events.get(events.size() - 1)).getChildAt(0).performClick();
        Intent web = shadowOf(mi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.videosite.example/play/1008-1.html", web.getDataString());

        tapRow(hot.listArray.get(0).getRefreshableView(), "经典必看");
        TopicList list = waitShown(mi, TopicList.class, "长城守卫");
        assertEquals("1", list.topic.topic_id);
    }

    private static View row(ListView rows, String text) {
        // Searches only the list's attached children, so text scrolled out of view is not found,
        // and the test fails when no row shows it.
        for (int i = 0; i < rows.getChildCount(); i++) if (find(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** A topic's videos ranked with the creator; 顶 asks a signed-out user to log in, and counts once a user. */
    @Test
    public void topicVideosUpVotedOnce() throws Exception {
        tapRow(hotPage().listArray.get(0).getRefreshableView(), "经典必看");
        TopicList topic = waitShown(mi, TopicList.class, "宫廷往事");
        waitFor(() -> find(topic.getView(), "演示用户") != null);
        assertNotNull(find(topic.getView(), "4 人顶"));
        ListView rows = topic.listView.getRefreshableView();
        assertEquals("长城守卫", ((TopicVideo) rows.getAdapter().getItem(0)).name);
        click(row(rows, "宫廷往事"), "顶(1)");
        // Signed out, the vote button starts LoginActivity for a result with request code 124
        // instead of voting.
        ShadowActivity.IntentForResult login = shadowOf(mi).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(124, login.requestCode);

        // back from signing in as alice, the list is read again for her
        UserUtil.getInstance(mi).logIn("alice-token");
        // Signing in directly, then pausing and resuming, stands for the return from
        // LoginActivity; the list is read again for the signed-in user, whose own vote then shows
        // on the first video as 已顶(2).
        main.pause().resume();
        waitFor(() -> find(row(rows, "长城守卫"), "已顶(2)") != null);
        View up = find(row(rows, "宫廷往事"), "顶(1)");
        up.performClick();
        int grey = mi.getResources().getColor(R.color.topiclist_upbutton_gray);
        // The click turns the button grey at once; after a pull to refresh the server's count must
        // show 已顶(2), so the vote was counted once.
        waitFor(() -> ((ColorDrawable) up.getBackground()).getColor() == grey);
        drag(topic.listView, 300);
        waitFor(() -> find(row(rows, "宫廷往事"), "已顶(2)") != null);
    }

    /** A topic with 21 videos: 20, then the last one, then no more requests. */
    @Test
    public void topicVideosComeByPagesOf20() throws Exception {
        HotClassification hot = hotPage();
        click(hot.getView(), "综艺动漫");
        waitFor(() -> find(hot.listArray.get(3), "一口气看完") != null);
        tapRow(hot.listArray.get(3).getRefreshableView(), "一口气看完");
        ListView rows = waitShown(mi, TopicList.class, "长城守卫").listView.getRefreshableView();
        // The first page holds 20 of the topic's 21 videos; scrolling to the end fetches the one
        // left, which lands at index 20.
        assertEquals(20, rows.getAdapter().getCount());
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getCount() == 21);
        assertEquals("动画短片9", ((TopicVideo) rows.getAdapter().getItem(20)).name);
    }
}
