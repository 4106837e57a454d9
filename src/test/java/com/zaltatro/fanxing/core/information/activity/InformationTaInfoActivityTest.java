/*
 * Checks another user's profile page. Its counts, live state and photos load from the server, and
 * its links start the board, the photo list, the live room and the login screen. Logged out,
 * follow leads to login. Logged in as a different user, follow and unfollow change the button and
 * the follower count that a newly opened page shows.
 */
package com.zaltatro.fanxing.core.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.nextName;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.user.activity.FxTestSupport;
import com.zaltatro.fanxing.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationTaInfoActivityTest {

    private static InformationTaInfoActivity open(String userId) throws Exception {
        final InformationTaInfoActivity a = Robolectric.buildActivity(InformationTaInfoActivity.class,
                new Intent().putExtra("user_id", userId)).setup().get();
        // userInfo is set when the profile arrives, so the text views are filled once this
        // returns.
        waitFor(() -> a.userInfo != null);
        return a;
    }

    private static String text(InformationTaInfoActivity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherProfileFollowsAfterLoginAndOpensBoardPhotosAndRoom() throws Exception {
        FxTestSupport.loggedOut();
        final InformationTaInfoActivity a = open("100002");
        waitFor(() -> a.photoView3.getDrawable() != null);
        // Name, user id, followers, following, message count and live state are joined with spaces
        // and checked in one comparison.
        assertEquals("主播小美 100002 24 1 1 直播中", text(a, R.id.nickname) + " " + text(a, R.id.username) + " "
                + text(a, R.id.follower_count) + " " + text(a, R.id.following_count) + " " + text(a, R.id.msg_count)
                + " " + text(a, R.id.live_state));
        assertEquals(View.VISIBLE, a.roomView.getVisibility());
        a.followButton.performClick();
        // Following needs a login, so while logged out the button starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextName(a));

        a.findViewById(R.id.ta_msg).performClick();
        Intent board = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        // The board opens for the same uid as the profile.
        assertEquals(InformationLeaveMessageActivity.class.getName() + " 100002",
                board.getComponent().getClassName() + " " + board.getStringExtra("uid"));
        a.findViewById(R.id.common_information_photos_container).performClick();
        assertEquals(PhotoListActivity.class.getName(), nextName(a));
        a.roomView.performClick();
        Intent room = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        // The live room is started by class name, with roomId 1001 for this user.
        assertEquals("com.zaltatro.fanxing.core.liveroom.activity.LiveRoomActivity 1001",
                room.getComponent().getClassName() + " " + room.getStringExtra("roomId"));

        FxTestSupport.loggedIn("abao", "star456");
        final InformationTaInfoActivity b = open("100002");
        assertEquals("关注", b.followButton.getText().toString());
        b.followButton.performClick();
        // The button is off while the request runs, so waiting for it to be enabled with the flag
        // set avoids a half-finished state.
        waitFor(() -> b.isFollowing && b.followButton.isEnabled());
        assertEquals("关注成功 已关注", ShadowToast.getTextOfLatestToast() + " " + b.followButton.getText());
        // A page opened afterwards reads the count from the server: 24 becomes 25 after following,
        // and back to 24 after unfollowing.
        assertEquals("25", text(open("100002"), R.id.follower_count));
        b.followButton.performClick();
        waitFor(() -> !b.isFollowing && b.followButton.isEnabled());
        assertEquals("取消关注成功 关注", ShadowToast.getTextOfLatestToast() + " " + b.followButton.getText());
        assertEquals("24", text(open("100002"), R.id.follower_count));
        // A star who is not live, without a room shown as live.
        assertEquals("未开播", text(open("100003"), R.id.live_state));
    }
}
