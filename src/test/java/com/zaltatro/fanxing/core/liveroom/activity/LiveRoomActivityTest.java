/*
 * Runs the live room screen end to end under Robolectric against the stub server. Each test opens
 * room 1001 the way the app does and waits until the viewer has joined the room's chat. It then
 * drives chat, broadcasts, fly-screens, gifts, the audience list, fan rankings, seats or emoji
 * panels through the activity's views and fragments. Peers are extra logged-in viewers whose chat
 * goes through the same server, so lines relayed by the socket can be checked from both sides.
 * Overlays and notice layouts are watched by listeners attached before the action, because they
 * change or clear after it.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.protocol.gift.SendGiftCallback;
import com.zaltatro.fanxing.core.protocol.gift.SendGiftProtocol;
import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;
import com.zaltatro.fanxing.user.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.FanxingRoomApi;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomActivityTest {

    /**
     * Set by open() and torn down in leave(). It stays null only if a test never opened the room.
     */
    private ActivityController<LiveRoomActivity> room;

    /**
     * Every peer a test creates is listed here, so leave() can close them all.
     */
    private final List<FxTestSupport.Peer> peers = new ArrayList<>();

    /** Opens the room as LiveRoomCallbackList.openRoom does, and waits until it has joined its chat. */
    private LiveRoomActivity open(final String roomId) throws Exception {
        // openRoom starts the activity on the application. The started intent is taken from the
        // shadow, so the activity gets exactly the extras openRoom set. setup() then runs it
        // through create, start, resume and visible.
        LiveRoomCallbackList.openRoom(RuntimeEnvironment.getApplication(), roomId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        room = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        final LiveRoomActivity activity = room.get();
        // The loading state hides first. Then the server must list the viewer in the room, or
        // socket messages sent right after could be missed.
        waitFor(() -> activity.findViewById(R.id.liveroom_state).getVisibility() == View.GONE);
        waitFor(() -> FanxingRoomApi.inRoom(roomId).contains(viewerId()));
        return activity;
    }

    /** Who the app is in the room: the user, or the guest. */
    private static String viewerId() {
        String userId = UserConfig.getInstance().getUserId();
        // When no user is logged in, the guest identity held by the session is the one in the
        // room.
        return userId != null ? userId : LiveRoomSession.currentUser.id;
    }

    /** Another viewer in the room, logged in as userName. */
    private FxTestSupport.Peer peer(String userName) throws Exception {
        FxTestSupport.Peer peer = new FxTestSupport.Peer(userName);
        peers.add(peer);
        return peer;
    }

    @SuppressWarnings("unchecked")
    static <T> T fragment(LiveRoomActivity activity, Class<T> type) {
        // Returns the first fragment of the given type. It throws AssertionError when there is
        // none, so a missing fragment fails the test by name and not with a cast or null error.
        for (Object f : activity.fragmentManager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Every text the view shows from now on (overlays clear theirs when their animation ends). */
    static List<String> shown(TextView view) {
        // Only changes made after this call are recorded, one entry per change. A value an overlay
        // clears when its animation ends is recorded as well, so a text shown only briefly can
        // still be asserted.
        final List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static String lastScript(WebView page) {
        // The chat pages are read through the last URL the shadow saw loaded. A page that loaded
        // nothing gives "", so contains() checks return false and not a NullPointerException.
        String url = shadowOf(page).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    @Before
    public void freshServer() {
        // The server is reset for each test, so coins, rooms and mutes changed by one test do not
        // carry into the next.
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void leave() throws Exception {
        // Peers are closed first, then the room is paused, stopped and destroyed in lifecycle
        // order.
        for (FxTestSupport.Peer peer : peers) {
            peer.close();
        }
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void roomPlaysTheVideoAndShowsChatRelayedBySocketPrivateOnlyForMe() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final LiveRoomActivity activity = open("1001");
        final LiveRoomVideoFragment video = (LiveRoomVideoFragment) activity.fragmentManager.findFragmentById(R.id.liveroom_video_container);
        // Playback starts asynchronously once the video fragment has the session's room info.
        waitFor(() -> video.player.isPlaying());
        assertEquals(LiveRoomSession.roomInfo.liveData.streamUrl, video.currentUrl);
        assertEquals(View.GONE, activity.findViewById(R.id.video_state).getVisibility());

        FxTestSupport.Peer peer = peer("xiaomei");
        WebView publicPage = (WebView) fragment(activity, LiveRoomPublicChatFragment.class).getView().findViewById(R.id.chat_webview);
        WebView privatePage = (WebView) fragment(activity, LiveRoomPrivateChatFragment.class).getView().findViewById(R.id.chat_webview);
        // Waits for the star's nickname on the public page before any peer line is sent.
        waitFor(() -> lastScript(publicPage).contains("主播小美"));
        // A chat with a receiver id is private. Sent to the user's own id, it must reach only the
        // private page.
        peer.chat("悄悄告诉你", UserConfig.getInstance().getUserId());
        waitFor(() -> lastScript(privatePage).contains("悄悄告诉你"));
        // The page gets the line as JSON inside a script string, so its quotes are escaped twice.
        // The receiver is shown from the viewer's side.
        assertTrue(lastScript(privatePage).contains("receivername\\\":\\\"你"));
        assertFalse(lastScript(publicPage).contains("悄悄告诉你"));
        // A secret line to someone else does not reach me: after the next public line the private
        // page still shows the one for me.
        peer.chat("送给玲玲的悄悄话", FanxingRoomApi.userId("lingling"));
        // This public line works as a marker. Once it shows, the earlier line to lingling has been
        // handled, and the private page must still hold the line meant for the user.
        peer.chat("大家好", null);
        waitFor(() -> lastScript(publicPage).contains("大家好"));
        assertTrue(lastScript(privatePage).contains("悄悄告诉你"));

        // My own line goes out through the input bar and comes back through the socket.
        ((EditText) activity.findViewById(R.id.input_edit)).setText("主播好美");
        activity.findViewById(R.id.input_send_btn).performClick();
        waitFor(() -> lastScript(publicPage).contains("主播好美"));
        // The peer's received log shows the user's own line was relayed to the other viewers too.
        assertTrue(peer.received.stream().anyMatch(line -> line.contains("主播好美")));
    }

    @Test
    public void broadcastAndFlyScreenAskLoginThenShowThroughTheSocketAndAreRefusedWhenCoinsAreShort() throws Exception {
        // The context returned here is reused for the logins later in the test.
        Context context = FxTestSupport.loggedOut();
        final LiveRoomActivity activity = open("1001");
        // The text is 52 characters, ten characters five times plus two. The broadcast field keeps
        // only the first 50.
        EditText text = write(activity, R.id.liveroom_broadcast_btn, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十超出");
        assertEquals(50, text.length());
        // A broadcast sent while logged out must open the login screen instead of sending.
        activity.findViewById(R.id.send_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logged in, the room is joined again as the user, and the broadcast goes out.
        LoginManager.login(context, "fxdemo", "demo123", null);
        waitFor(() -> FanxingRoomApi.inRoom("1001").contains(FanxingRoomApi.userId("fxdemo")));
        write(activity, R.id.liveroom_broadcast_btn, "今晚的歌真好听");
        activity.findViewById(R.id.send_btn).performClick();
        final TextView banner = (TextView) activity.findViewById(R.id.broadcast_text);
        // The page closes on the server's answer, which may come after the socket's message.
        waitFor(() -> banner.getText().toString().contains("今晚的歌真好听(来自主播小美直播间)")
                && activity.findViewById(R.id.breadcast_edit) == null);

        // The same 52-character text shows that the fly-screen field caps at 40.
        assertEquals(40, write(activity, R.id.liveroom_flyscreen_btn, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十超出").length());
        // The watcher is attached before the send, because the overlay clears its text when its
        // animation ends.
        final List<String> flyScreens = shown((TextView) activity.findViewById(R.id.single_fly_screen_text));
        write(activity, R.id.liveroom_flyscreen_btn, "飞一个");
        activity.findViewById(R.id.send_btn).performClick();
        // The fly-screen text is prefixed with the sender's nickname. Waiting for the page to
        // close keeps the coin check after the server's answer.
        waitFor(() -> flyScreens.contains("小明：飞一个") && activity.findViewById(R.id.breadcast_edit) == null);
        // 5000 starting coins, less 500 for the broadcast and 100 for the fly-screen, leaves 4400.
        assertEquals(5000 - 500 - 100, FanxingRoomApi.coins("fxdemo"));

        // 300 star coins are too few for a broadcast: the server's answer is shown.
        LoginManager.login(context, "xiaomei", "star123", null);
        // Login completes asynchronously, so the test waits until the stored user name has
        // switched.
        waitFor(() -> "xiaomei".equals(UserConfig.getInstance().getUserName()));
        write(activity, R.id.liveroom_broadcast_btn, "没钱了");
        activity.findViewById(R.id.send_btn).performClick();
        waitFor(() -> "星币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // A refused broadcast leaves the 300 coins as they were.
        assertEquals(300, FanxingRoomApi.coins("xiaomei"));
    }

    @Test
    public void giftsFromTheStoreTabsShowAsNoticesAndAnimationsThroughTheSocket() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final LiveRoomActivity activity = open("1001");
        // Both layouts are watched before the send. Notices are views added to the content layout,
        // and effects are views added to the gift layout.
        final List<String> notices = added((ViewGroup) activity.findViewById(R.id.content_layout));
        final List<String> effects = added((ViewGroup) activity.findViewById(R.id.play_gift_layout));
        activity.findViewById(R.id.liveroom_gift_btn).performClick();
        final GridView mall = (GridView) activity.findViewById(R.id.gift_mall_grid);
        final GridView warehouse = (GridView) activity.findViewById(R.id.gift_warehouse_grid);
        // The mall is ready once all 60 gifts are loaded.
        waitFor(() -> mall.getAdapter().getCount() == 60);
        TextView tab = (TextView) activity.findViewById(R.id.gift_type_text);
        assertEquals("礼物商城", tab.getText().toString());

        // Out of the warehouse: a rose, then the lucky star, which wins two more.
        tab.performClick();
        assertEquals("我的仓库", tab.getText().toString());
        assertEquals(View.VISIBLE, warehouse.getVisibility());
        assertEquals(View.GONE, mall.getVisibility());
        assertEquals("玫瑰", ((GiftWarehouseEntity) warehouse.getAdapter().getItem(0)).giftName);
        // Selects the first warehouse item, the rose, then sends it.
        warehouse.performItemClick(null, 0, 0);
        activity.findViewById(R.id.gift_send_btn).performClick();
        waitFor(() -> notices.contains("1个玫瑰") && !effects.isEmpty());
        assertTrue(notices.contains("主播小美"));
        // The warehouse reloads after a send. Its first item must drop to a count of 4 before the
        // next pick, or a reload could reset the choice.
        waitFor(() -> ((GiftWarehouseEntity) warehouse.getAdapter().getItem(0)).num == 4);
        warehouse.performItemClick(null, 1, 1);
        activity.findViewById(R.id.gift_send_btn).performClick();
        waitFor(() -> notices.contains("恭喜小明从幸运礼物里获得2个幸运星"));
        // The warehouse reloads after the gift (2 - 1 + 2); a reload resets the choice, so it ends first.
        waitFor(() -> ((GiftWarehouseEntity) warehouse.getAdapter().getItem(1)).num == 3);

        // Bought in the mall: a sports car (3000 star coins) is also hinted in every room.
        tab.performClick();
        // Picks the eleventh mall item, the sports car.
        mall.performItemClick(null, 10, 10);
        activity.findViewById(R.id.gift_send_btn).performClick();
        final TextView banner = (TextView) activity.findViewById(R.id.broadcast_text);
        waitFor(() -> notices.contains("1个跑车") && banner.getText().toString().equals("小明送给主播小美1个跑车"));
        // 5000 less 3000 leaves 2000, so the warehouse gifts cost no coins.
        assertEquals(2000, FanxingRoomApi.coins("fxdemo"));
        final TextView coins = (TextView) activity.findViewById(R.id.gift_coin_text);
        waitFor(() -> "星币: 2000".equals(coins.getText().toString()));
        // A second sports car needs 3000 coins with only 2000 left, so the server's refusal is
        // shown as a toast.
        activity.findViewById(R.id.gift_send_btn).performClick();
        waitFor(() -> "星币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void audienceRowsOfferProfilePrivateChatAndToManagersMuteAndKick() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final LiveRoomActivity activity = open("1001");
        final FxTestSupport.Peer star = peer("xiaomei");
        final FxTestSupport.Peer viewer = peer("lingling");
        final ListView list = (ListView) activity.findViewById(R.id.audience_list);
        // Three viewers are in the room: the user and the two peers.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View starRow = list.getAdapter().getView(1, null, list);
        assertEquals("主播小美", ((TextView) starRow.findViewById(R.id.audience_username)).getText().toString());
        // The kick button on the star's row is invisible.
        assertEquals(View.INVISIBLE, starRow.findViewById(R.id.audience_kicking_btn).getVisibility());
        View viewerRow = list.getAdapter().getView(2, null, list);
        // Clicking the row opens its popup. The row is built again with getView, because the view
        // made before the click does not reflect the changed state.
        viewerRow.findViewById(R.id.audience_item).performClick();
        viewerRow = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, viewerRow.findViewById(R.id.audience_popwindow).getVisibility());
        assertEquals(View.VISIBLE, viewerRow.findViewById(R.id.audience_gag_btn).getVisibility());

        // Muted, the viewer's chat reaches nobody.
        viewerRow.findViewById(R.id.audience_gag_btn).performClick();
        waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        // The mute result must be the toast the activity keeps in muteTip.
        assertSame(ShadowToast.getLatestToast(), activity.muteTip);
        // The muted line is sent before the star's line. Once the star has its own line back, a
        // relayed muted line would have arrived first, so its absence shows it was dropped.
        viewer.chat("我还能说话吗", null);
        star.chat("欢迎大家", null);
        waitFor(() -> star.received.stream().anyMatch(line -> line.contains("欢迎大家")));
        assertFalse(star.received.stream().anyMatch(line -> line.contains("我还能说话吗")));

        // The star's row built earlier still has its buttons bound to the star. Its chat button
        // turns on the private switch and moves the pager to page 1.
        starRow.findViewById(R.id.audience_chat_btn).performClick();
        final CompoundButton privateSwitch = (CompoundButton) activity.findViewById(R.id.input_private_switch);
        waitFor(privateSwitch::isChecked);
        assertEquals("悄悄话: 主播小美", privateSwitch.getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.liveroom_pager)).getCurrentItem());
        starRow.findViewById(R.id.audience_archives_btn).performClick();
        // The profile screen gets the star's server user id in the "user_id" extra.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanxingRoomApi.userId("xiaomei"), profile.getStringExtra("user_id"));

        // Kicked, the viewer leaves the list and cannot come back.
        viewerRow.findViewById(R.id.audience_kicking_btn).performClick();
        waitFor(() -> "已踢出房间".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);
    }

    @Test
    public void fansRankingsWithRetryGiftDynamicsAndWeeklyGiftRankByPage() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final LiveRoomActivity activity = open("1001");
        final LiveRoomFansFragment fans = fragment(activity, LiveRoomFansFragment.class);
        activity.findViewById(R.id.fans_tab_thirty).performClick();
        // The thirty-day tab loads two fans, the user first.
        waitFor(() -> fans.thirtyFansAdapter.getCount() == 2);
        assertEquals("小明", fans.thirtyFansAdapter.getItem(0).nickName);
        assertEquals("5200", fans.thirtyFansAdapter.getItem(0).total);
        // The API address is swapped for a local one so that the super-fans request fails and the
        // retry view shows.
        String api = ApiConfig.API_URL;
        ApiConfig.API_URL = "http://127.0.0.1:9/mfx/json";
        activity.findViewById(R.id.fans_tab_super).performClick();
        final View superRetry = activity.findViewById(R.id.super_fans_refresh);
        waitFor(() -> superRetry.getVisibility() == View.VISIBLE);
        // The address is restored before retry is tapped, so the retried request succeeds and the
        // list shows.
        ApiConfig.API_URL = api;
        superRetry.findViewById(R.id.refresh_text).performClick();
        waitFor(() -> activity.findViewById(R.id.super_fans_list).getVisibility() == View.VISIBLE);
        assertEquals("12000", fans.superFansAdapter.getItem(0).total);

        // A one-element array lets the anonymous callback record success for the waitFor outside
        // it.
        final boolean[] sent = new boolean[1];
        // The gift is sent directly through the protocol, so the gift dynamics list has an entry
        // to show.
        new SendGiftProtocol(activity).send("1001", null, 2, 3, false, new SendGiftCallback() {
            @Override
            public void onSuccess() {
                sent[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> sent[0]);
        activity.findViewById(R.id.liveroom_dynamic_btn).performClick();
        // Pending fragment transactions are run now, so the dynamics fragment's views exist before
        // they are looked up.
        activity.fragmentManager.executePendingTransactions();
        waitFor(() -> activity.findViewById(R.id.gift_dynamic_list).getVisibility() == View.VISIBLE);
        assertEquals("小明", fragment(activity, LiveRoomGiftDynamicFragment.class).giftAdapter.getItem(0).senderName);
        // The back key closes the dynamics page before the weekly chart is opened.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.fragmentManager.executePendingTransactions();

        // 60 gifts on the week's charts: a first page of 50, two to a row, then the last 10.
        activity.findViewById(R.id.liveroom_week_btn).performClick();
        activity.fragmentManager.executePendingTransactions();
        final LiveRoomWeekGiftDynamicFragment week = fragment(activity, LiveRoomWeekGiftDynamicFragment.class);
        // The first page of 50 gifts at two to a row gives 25 rows.
        waitFor(() -> week.adapter.getCount() == 25 && week.chartTextView.getVisibility() == View.VISIBLE);
        assertTrue(week.hasMore);
        assertTrue(week.chartTextView.getText().toString().startsWith("本周共收到礼物350个"));
        // The pull-up listener is called directly to load the next page. The last 10 gifts add 5
        // rows, for 30 in all, and hasMore turns false.
        new WeekGiftRefreshListener(week).onPullUpToRefresh(week.pullToRefreshListView);
        waitFor(() -> week.adapter.getCount() == 30);
        assertFalse(week.hasMore);
    }

    @Test
    public void seatsAreGrabbedWithTicketsAfterLoginAndReloadOnTheSocketsSeatMessage() throws Exception {
        Context context = FxTestSupport.loggedOut();
        final LiveRoomActivity activity = open("1001");
        final LiveRoomGrabseatFragment seats = fragment(activity, LiveRoomGrabseatFragment.class);
        // Tapping the video area shows the seat layout, whose four seats load from the server.
        activity.findViewById(R.id.liveroom_video_area).performClick();
        assertEquals(View.VISIBLE, seats.grabSeatLayout.getVisibility());
        waitFor(() -> seats.seatInfoMap.size() == 4);
        assertEquals("主播小美 (小美的直播间)", ((TextView) activity.findViewById(R.id.starname_text)).getText().toString());
        seats.seatLayout1.performClick();
        // While logged out, tapping a seat opens no ticket dialog.
        assertNull(seats.ticketDialog);

        // Logged in, the room is joined again as the user, then a seat is grabbed.
        LoginManager.login(context, "fxdemo", "demo123", null);
        waitFor(() -> FanxingRoomApi.inRoom("1001").contains(FanxingRoomApi.userId("fxdemo")));
        seats.seatLayout1.performClick();
        assertTrue(seats.ticketDialog.isShowing());
        // The dialog starts at one ticket. Two taps on the add button make three, and the test
        // asserts a cost of 300 coins, so 5000 becomes 4700.
        assertEquals("1", seats.ticketCountEdit.getText().toString());
        seats.ticketDialog.findViewById(R.id.add_one_ticket_image).performClick();
        seats.ticketDialog.findViewById(R.id.add_one_ticket_image).performClick();
        seats.ticketDialog.findViewById(R.id.ok_btn).performClick();
        final TextView seat1 = (TextView) seats.seatLayout1.findViewById(R.id.grab_seat_user_nickname_text);
        waitFor(() -> !seats.ticketDialog.isShowing() && "小明".equals(seat1.getText().toString()));
        assertEquals("抢座成功，花费300星币", ShadowToast.getTextOfLatestToast());
        assertEquals(5000 - 300, FanxingRoomApi.coins("fxdemo"));

        // Taken, the seat goes only for more tickets than it cost.
        seats.seatLayout1.performClick();
        // For a seat already taken, the dialog starts at the 3 tickets paid. Confirming that count
        // is refused, because at least 4 are needed.
        assertEquals("3", seats.ticketCountEdit.getText().toString());
        seats.ticketDialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("至少需要4张票", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiGoIntoTheTextFromBothPanelsAndTheInputBarTogglesEmojiAndKeyboard() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final LiveRoomActivity activity = open("1001");
        // The cursor is put after the two typed characters, so each emoji is appended at the end.
        EditText edit = write(activity, R.id.liveroom_broadcast_btn, "你好");
        edit.setSelection(2);
        // The page opens with the emoji panel.
        View page = fragment(activity, LiveRoomSendBroadcastFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.broadcast_emoticon_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emoticon_switch_layout).getVisibility());
        // The first emoji of the normal panel goes in, then member_btn switches to the member
        // panel, whose first emoji follows. Each emoji is inserted as a bracketed code backed by
        // an ImageSpan, which gives 2 spans.
        emojiGrid(page.findViewById(R.id.emoticon_input_normal)).performItemClick(null, 0, 0);
        page.findViewById(R.id.member_btn).performClick();
        emojiGrid(page.findViewById(R.id.emoticon_input_member)).performItemClick(null, 0, 0);
        assertEquals("你好[/微笑][/皇冠]", edit.getText().toString());
        assertEquals(2, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        // The page's input-type button hides its emoji panel.
        page.findViewById(R.id.input_type_image).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.broadcast_emoticon_layout).getVisibility());
        // The back key closes the broadcast page before the input bar is tested.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The input bar: the emoji panel takes the keyboard's place, and gives it back.
        View bar = fragment(activity, LiveRoomInputFragment.class).getView();
        final View panel = bar.findViewById(R.id.input_emoticon_panel);
        // The bar's toggle shows the emoji panel in the keyboard's place. Its second emoji goes
        // into input_edit, and a second tap hides the panel again.
        bar.findViewById(R.id.input_type_image).performClick();
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        emojiGrid(panel).performItemClick(null, 1, 1);
        assertEquals("[/大笑]", ((EditText) bar.findViewById(R.id.input_edit)).getText().toString());
        bar.findViewById(R.id.input_type_image).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
    }

    /** The first page of an emoji panel, once laid out. */
    private static GridView emojiGrid(View panel) throws Exception {
        // The pager adds its pages only after layout, so the test waits for the first child, which
        // is the first page's grid.
        final ViewPager pager = (ViewPager) panel.findViewById(R.id.emoticon_viewpager);
        waitFor(() -> pager.getChildCount() > 0);
        return (GridView) pager.getChildAt(0);
    }

    /** The texts of the views added to the layout from now on (a view without text as ""). */
    static List<String> added(ViewGroup layout) {
        final List<String> texts = new ArrayList<>();
        // A ViewGroup keeps a single hierarchy listener, so this replaces any listener the layout
        // already had. Text is read when the child is added, so text set later is not seen.
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : "");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    /** Opens the broadcast or fly-screen page with the tool button and types the text. */
    private static EditText write(LiveRoomActivity activity, int tool, String text) {
        // The page is opened only when no edit field is showing, so a second write reuses the open
        // page. Running pending transactions puts the field in the hierarchy before it is looked
        // up.
        if (activity.findViewById(R.id.breadcast_edit) == null) {
            activity.findViewById(tool).performClick();
            activity.fragmentManager.executePendingTransactions();
        }
        EditText edit = (EditText) activity.findViewById(R.id.breadcast_edit);
        edit.setText(text);
        return edit;
    }
}
