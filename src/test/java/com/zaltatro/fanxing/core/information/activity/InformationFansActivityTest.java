/*
 * Opens the fans and following lists for the uid in the Intent, and waits on view visibility
 * because loading finishes later. The fans list is paged: the first load shows 20, pulling one way
 * adds the rest, and pulling the other way reloads from the start. A uid the server doesn't know
 * shows the refresh view and a toast. A user who follows no one shows the no-data view.
 */
package com.zaltatro.fanxing.core.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.next;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.pull;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationFansActivityTest {

    private static <T extends android.app.Activity> T open(Class<T> type, String uid) {
        // setup() takes the activity through create, start and resume, so loading has begun by the
        // time this returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("uid", uid)).setup().get();
    }

    @Test
    public void fansAndFollowingPageBothWaysAndShowEachState() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final InformationFansActivity fans = open(InformationFansActivity.class, "100002");
        waitFor(() -> fans.listView.getVisibility() == View.VISIBLE);
        assertEquals(20, fans.adapter.getCount());
        assertEquals("小明", fans.adapter.getItem(0).nickName);

        pull(fans.listView, false);
        // Pulling with false adds the last 4 fans (24 in all) and leaves page at 3. Pulling with
        // true goes back to the first 20.
        waitFor(() -> fans.adapter.getCount() == 24);
        assertEquals(3, fans.page);
        pull(fans.listView, true);
        waitFor(() -> fans.adapter.getCount() == 20);

        ((ListView) fans.listView.getChildAt(0)).performItemClick(null, 1, 0);
        // Clicking position 1 of the inner list opens the profile with user_id 100001.
        InformationTaInfoActivity profile = next(fans);
        assertEquals("100001", profile.getIntent().getStringExtra("user_id"));

        final InformationFansActivity unknown = open(InformationFansActivity.class, "1");
        waitFor(() -> unknown.refreshView.getVisibility() == View.VISIBLE);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        ((TextView) unknown.findViewById(R.id.refresh_text)).performClick();
        // Tapping the refresh text retries at once, showing the loading view.
        assertEquals(View.VISIBLE, unknown.loadingView.getVisibility());

        final InformationFollowActivity following = open(InformationFollowActivity.class, "100001");
        waitFor(() -> following.listView.getVisibility() == View.VISIBLE);
        assertEquals("主播小美", following.adapter.getItem(0).nickName);
        assertEquals("主播阿宝", following.adapter.getItem(1).nickName);
        final InformationFollowActivity none = open(InformationFollowActivity.class, "100003");
        waitFor(() -> none.noDataView.getVisibility() == View.VISIBLE);
    }
}
