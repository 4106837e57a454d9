/*
 * Robolectric tests of a show's detail page, opened from the main activity with the stub server
 * answering its requests. Before each test the stub server is reset, LoadingActivity is set up
 * once and the main activity is started; after each test the user is logged out so a login never
 * carries into the next test. Each test first acts while logged out to see the login screen asked
 * for, then logs in with a demo token and repeats, waiting for the toasts and labels that change
 * once the server replies.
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

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.activity.LoadingActivity;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.comment.Comment;
import com.talrolio.moboplayer.android.nil.data.topic.TopicBrief;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A show's detail page: its facts, votes, favourite, sharing, tags and comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void open() throws Exception {
        StubServer.reset();
        Robolectric.buildActivity(LoadingActivity.class).setup(); // reads the online switch for tags and comments
        main = startMain(null);
        mi = main.get();
    }

    @After
    public void end() {
        UserUtil.getInstance(mi).logOut();
        close(main);
    }

    private void assertAsksLogin() {
        // Takes the next activity started for a result, so each call matches one login request:
        // LoginActivity with request code 124.
        ShadowActivity.IntentForResult login = shadowOf(mi).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(124, login.requestCode);
    }

    /** Facts, one up or down vote per user (login first), favourite once, share the poster. */
    @Test
    public void detailVotesFavouriteAndShare() throws Exception {
        VideoDetailFragment detail = openDetail(mi, "长城守卫");
        assertEquals("长城守卫", mi.getSupportActionBar().getTitle().toString());
        // Each fact line, the last one included, ends with a newline.
        assertEquals("上映日期：2013\n演员：李明 张华\n导演：王导\n地区：中国\n", detail.videoInfo.getText().toString());
        assertEquals("顶 12", detail.upButton.getText().toString());
        detail.upButton.performClick();
        assertAsksLogin();
        detail.addFavouriteButton.performClick();
        assertAsksLogin();

        UserUtil.getInstance(mi).logIn("demo-token");
        detail.upButton.performClick();
        waitFor(() -> "操作成功".equals(toast()));
        // A logged-in up vote raises the count from 12 to 13.
        assertEquals("顶 13", detail.upButton.getText().toString());
        detail.downButton.performClick();
        waitFor(() -> "你已经顶过或踩过此节目了".equals(toast()));
        // The down vote is refused because this user already voted up, so the down label keeps its
        // count of 2.
        assertEquals("2 踩", detail.downButton.getText().toString());
        detail.addFavouriteButton.performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        detail.addFavouriteButton.performClick();
        // A second favourite of the same show is refused with its own toast.
        waitFor(() -> "收藏失败：已经收藏过了".equals(toast()));

        detail.shareButton.performClick();
        Intent share = shadowOf(mi).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Tags tab: vote a tag once; add tags through the tag screen (search, attach a found one, create one). */
    @Test
    public void tagsVotedAndAdded() throws Exception {
        VideoDetailFragment detail = openDetail(mi, "快乐假期");
        View tags = detail.tagsLayout;
        // The tags fill in after the server replies, so the test waits for a known tag before
        // acting.
        waitFor(() -> find(tags, "周末轻松看") != null);
        detail.addTagButton.performClick();
        assertAsksLogin();

        UserUtil.getInstance(mi).logIn("demo-token");
        click(tags, "顶(1)");
        // The tag's vote label moves from 1 to 2 after the server accepts the vote.
        waitFor(() -> find(tags, "顶(2)") != null);
        click(tags, "顶(2)");
        assertEquals("你已经顶过此标签", toast());

        detail.addTagButton.performClick();
        // The tag screen is recognised by a tag it lists.
        AddTopicFragment add = waitShown(mi, AddTopicFragment.class, "经典必看");
        add.inputEdit.setText("科幻");
        add.searchButton.performClick();
        // A search offers to create a new tag titled with the typed text.
        waitFor(() -> add.newTopicLayout.getVisibility() == View.VISIBLE);
        assertEquals("科幻", add.newTopicTitleText.getText().toString());
        ListView found = add.searchResultListView;
        waitFor(() -> found.getChildCount() == 1 && find(found, "科幻迷") != null);
        // The search results hold the one matching tag; voting on it changes its button to the
        // voted label.
        click(found, "Up");
        waitFor(() -> find(found, "已顶") != null);

        add.inputEdit.setText("周末电影");
        add.searchButton.performClick();
        waitFor(() -> find(add.newTopicLayout, "周末电影") != null);
        // A search for "周末电影" offers it as a new tag, and the new-tag button creates it.
        add.newTopicButton.performClick();
        waitFor(() -> "添加成功".equals(toast()));

        mi.toUpperLevel();
        VideoDetailFragment back = waitShown(mi, VideoDetailFragment.class, "周末轻松看");
        ListView list = back.tagsListView.getRefreshableView();
        // Back on the detail page the tag list reaches 6 entries, among them the original tag, the
        // one voted in the search and the one created.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) names.add(((TopicBrief) list.getAdapter().getItem(i)).topic);
        assertTrue(names.containsAll(Arrays.asList("周末轻松看", "科幻迷", "周末电影")));
    }

    /** Comments tab: newest first; a comment of 1 to 300 characters is posted by a signed-in user. */
    @Test
    public void commentsListedAndPosted() throws Exception {
        VideoDetailFragment detail = openDetail(mi, "长城守卫");
        detail.commentButton.performClick();
        ListView comments = detail.commentsListView.getRefreshableView();
        // The comments tab loads two comments, the newest first.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        assertEquals("值得一看。", ((Comment) comments.getAdapter().getItem(0)).content);
        detail.commentInput.setText("好看");
        detail.commitCommentButton.performClick();
        assertAsksLogin();

        UserUtil.getInstance(mi).logIn("demo-token");
        detail.commentInput.setText("");
        detail.commitCommentButton.performClick();
        assertEquals("请输入评论", toast());
        char[] tooLong = new char[301];
        Arrays.fill(tooLong, '好');
        detail.commentInput.setText(new String(tooLong));
        detail.commitCommentButton.performClick();
        // An empty comment and one of 301 characters are refused by toast before anything is
        // posted; each '好' counts as one character.
        assertEquals("评论文字不能超过300字符", toast());
        detail.commentInput.setText("好看");
        detail.commitCommentButton.performClick();
        // A posted comment is added at the top of the list, bringing it to 3 entries.
        waitFor(() -> comments.getAdapter().getCount() == 3);
        Comment mine = (Comment) comments.getAdapter().getItem(0);
        assertEquals("演示用户：好看", mine.nickname + "：" + mine.content);
        assertEquals("", detail.commentInput.getText().toString());
        // After posting, the input box is cleared and the comment area stays open.
        assertTrue(detail.commentLayout.getVisibility() == View.VISIBLE);
    }
}
