package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerActivity;
import com.talrolio.moboplayer.android.nil.PlayerDevice;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.TagLib;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Steps of the online screens' tests: the side menu, the action bar, touch gestures, what a screen shows. */
final class OnlineTestSupport {
    private OnlineTestSupport() {
    }

    /** The device a phone: it has a battery (without one MainInterface takes it for a TV and plays on the TV player). */
    static void phone() {
        PlayerDevice.battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    static Fragment shown(MainInterface mi) {
        return mi.fragmentManager.findFragmentById(R.id.content_layout);
    }

    /** Waits until the content area shows a fragment of the class and its first data (a view with text). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitShown(MainInterface mi, Class<T> c, String text) throws Exception {
        waitFor(() -> c.isInstance(shown(mi)) && shown(mi).getView() != null
                && (text == null || find(shown(mi).getView(), text) != null));
        return (T) shown(mi);
    }

    /** A show's detail page as a user finds it: the hot ranking start page, a search, a tap. */
    static VideoDetailFragment openDetail(MainInterface mi, String name) throws Exception {
        mi.getToIndexPage();
        waitShown(mi, HotClassification.class, "经典必看");
        search(mi, name);
        OnlineSearch results = waitShown(mi, OnlineSearch.class, name);
        tapRow(((PullToRefreshGridView) results.getView().findViewById(R.id.mobo_channel_videos_grid)).getRefreshableView(), name);
        VideoDetailFragment detail = waitShown(mi, VideoDetailFragment.class, null);
        waitFor(() -> detail.contentLayout.getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the side-menu entry of a TagLib tag. */
    static void menu(MainInterface mi, String tag) {
        ListView entries = (ListView) mi.findViewById(R.id.left_menu_entries);
        int i = Arrays.asList(TagLib.tagArray).indexOf(tag);
        mi.showMenu();
        entries.performItemClick(null, i, i);
        idle();
    }

    /** Submits a query in the action bar's search box, as a user types it. */
    static void search(MainInterface mi, String query) {
        RoboMenu menu = new RoboMenu(mi);
        mi.onCreateOptionsMenu(menu);
        SearchView box = (SearchView) menu.getItem(0).getActionView();
        box.setQuery(query, true);
        idle();
    }

    /** True when the action bar built for the current menu style has an item of that id. */
    static boolean hasMenuItem(MainInterface mi, int id) {
        RoboMenu menu = new RoboMenu(mi);
        mi.onCreateOptionsMenu(menu);
        return menu.findItem(id) != null;
    }

    /** The first visible view under root whose text equals text, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        idle();
    }

    /** Taps the list row that shows text. */
    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A finger drag over v by dy pixels (held still before lifting, so no fling), and the list settling. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // a list takes a drag that starts on one of its rows: the top one, or for an upward drag the last one
        View from = v instanceof AbsListView && dy < 0 ? ((AbsListView) v).getChildAt(((AbsListView) v).getChildCount() - 1) : null;
        float x = v.getWidth() / 2f, y = from == null ? 5 : from.getTop() + from.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scrolls a list up, most of a screen at a time, until it reaches its end: a pull-to-refresh
     * list reports that once, when it stops with its last rows in view.
     */
    static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 10; i++) {
            drag(list, -list.getHeight() * 0.7f);
            if (list.getLastVisiblePosition() >= list.getCount() - 2) return;
        }
    }

    /** Scrolls a list up until its last row is wholly in view. */
    static void scrollToBottom(AbsListView list) {
        for (int i = 0; i < 20 && (list.getLastVisiblePosition() < list.getCount() - 1
                || list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight() - list.getPaddingBottom()); i++)
            drag(list, -list.getHeight() * 0.5f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The player as MainInterface.startPlay opens it, checked to be started only once. */
    static Intent playerStarted(MainInterface mi) throws Exception {
        waitFor(() -> shadowOf(mi).peekNextStartedActivity() != null);
        Intent started = shadowOf(mi).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(mi).getNextStartedActivity());
        return started;
    }
}
