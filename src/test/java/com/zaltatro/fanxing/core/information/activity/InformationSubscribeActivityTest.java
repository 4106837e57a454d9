/*
 * Opens the subscriptions of user 100001 and cancels them one by one with each row's action
 * button, until the no-data view shows. Rows are read as children of the inner ListView, and the
 * first subscription is child 1.
 */
package com.zaltatro.fanxing.core.information.activity;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationSubscribeActivityTest {

    @Test
    public void subscriptionsListAndCancelOneByOne() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final InformationSubscribeActivity a = Robolectric.buildActivity(InformationSubscribeActivity.class,
                new Intent().putExtra("uid", "100001")).setup().get();
        waitFor(() -> a.listView.getVisibility() == View.VISIBLE);
        final ListView list = (ListView) a.listView.getChildAt(0);
        // Rows are laid out only after the adapter fills, so the test waits until more than two
        // children exist.
        waitFor(() -> list.getChildCount() > 2);
        View first = list.getChildAt(1);
        assertEquals("主播小美 直播中", ((TextView) first.findViewById(R.id.info_item_name)).getText() + " "
                + ((TextView) first.findViewById(R.id.info_item_state)).getText());
        first.findViewById(R.id.info_item_action).performClick();
        // Cancelling removes the row and hides the waiting dialog when the call ends, leaving one
        // subscription.
        waitFor(() -> a.subscribeAdapter.getCount() == 1 && !a.waitingDialog.isShowing());
        assertEquals("主播阿宝", a.subscribeAdapter.getItem(0).nickName);

        // The list is laid out again after the change, so the test waits until child 1 has an
        // action button before tapping it.
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.info_item_action) != null);
        list.getChildAt(1).findViewById(R.id.info_item_action).performClick();
        waitFor(() -> a.noDataView.getVisibility() == View.VISIBLE);
    }
}
