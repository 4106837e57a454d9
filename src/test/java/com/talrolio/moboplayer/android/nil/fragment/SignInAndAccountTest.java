/*
 * Drives login, registration and the personal centre against the stub server. LoginActivity and
 * RegisterActivity are built directly with Robolectric, and each step is checked by the toast it
 * shows. Native graphics give real text layout, which the label-fit and count-position checks
 * read. Each test begins signed out with an empty play history and signs out again before the main
 * activity closes. Helpers fill fields, press a button and wait for a given toast, and dispatch
 * raw motion events for taps and horizontal swipes.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.server;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.OnlineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.activity.RegisterActivity;
import com.talrolio.moboplayer.android.nil.data.user.PlayHistoryItem;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.PlayHistoryUtil;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.FavouriteInterfaces;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Date;

import stubserver.StubServer;

/** Signing in and registering, and the signed-in user's personal centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the labels' fit
public class SignInAndAccountTest {
    private ActivityController<MainInterface> main;
    private MainInterface mi;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void open() throws Exception {
        // Logout and clearing the history need mi as their context, so they run only after
        // startMain.
        StubServer.reset();
        main = startMain(null);
        mi = main.get();
        UserUtil.getInstance(mi).logOut();
        PlayHistoryUtil.getInstance(mi).clearHistory();
    }

    @After
    public void end() {
        // Logout comes before close, while mi is still the activity the test used.
        UserUtil.getInstance(mi).logOut();
        close(main);
    }

    /**
     * setText replaces the whole field, so typing into a field again drops what it held.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast equals the expected text. A toast with the same text left from
     * the step before would pass at once, which is why consecutive steps in the tests always
     * expect different texts.
     */
    private static void submit(Activity a, int button, String toast) throws Exception {
        a.findViewById(button).performClick();
        waitFor(() -> toast.equals(toast()));
    }

    /**
     * A down and an up 50 ms apart at (1, 1), dispatched straight to the view: a short tap near
     * its top-left corner.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Swipes the list's first row open, uncovering its delete button, and taps that. */
    private static void swipeAndDelete(ListView list, int frontId, int deleteId) {
        View row = list.getChildAt(0);
        // The drag starts at 90% of the width and moves left by 15% of the width every 20 ms for
        // five steps, ending at 15%. That is a drag of 0.75 of the width over 100 ms, lifted at
        // 120 ms.
        float y = row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.15f, y, 0));
        // After a second of settling, the row's front view must sit a full list width to the left,
        // within one pixel. Only then is the delete button tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-w, row.findViewById(frontId).getTranslationX(), 1);
        row.findViewById(deleteId).performClick();
        idle();
    }

    private TextView menuUser() {
        return (TextView) mi.findViewById(R.id.left_menu_user);
    }

    /** Login from the side menu (empty fields, wrong password, success to the personal centre), then logout. */
    @Test
    public void loginFromTheMenuAndLogout() throws Exception {
        // While signed out, the menu's user entry starts LoginActivity for a result, with the
        // personal-centre request code.
        menuUser().performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mi).getNextStartedActivityForResult();
        assertEquals(LoginActivity.TO_PERSONAL_CENTER, asked.requestCode);
        // LoginActivity is built from that intent on its own. The main activity learns the outcome
        // only when the test hands it the result below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        for (int id : new int[] {R.id.login_loginbutton, R.id.login_registerbutton, R.id.login_qq}) { // labels shown whole
            TextView button = (TextView) login.findViewById(id);
            assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
        }
        // The checks run in order: an empty name first, then an empty password, then a wrong
        // password, which leaves the activity open.
        submit(login, R.id.login_loginbutton, "请输入账户名");
        type(login, R.id.login_usernameinput, "demo");
        submit(login, R.id.login_loginbutton, "请输入密码");
        type(login, R.id.login_pwinput, "wrong");
        submit(login, R.id.login_loginbutton, "登录失败：密码错误");
        assertFalse(login.isFinishing());
        login.findViewById(R.id.login_qq).performClick();
        // The QQ login ends in a toast starting with onError: and leaves the user signed out.
        waitFor(() -> toast().startsWith("onError:"));
        assertFalse(UserUtil.getInstance(mi).isLoggedIn());

        type(login, R.id.login_pwinput, "demo123");
        // The right password finishes the activity with LOGIN_CODE as its result.
        submit(login, R.id.login_loginbutton, "登录成功");
        assertTrue(login.isFinishing());
        assertEquals(MainInterface.LOGIN_CODE, shadowOf(login).getResultCode());
        // The result is handed to the main activity along with the original request intent. Only
        // then does it show the personal centre and the user's nickname in the menu.
        shadowOf(mi).receiveResult(asked.intent, MainInterface.LOGIN_CODE, null);
        PersonalCenter centre = waitShown(mi, PersonalCenter.class, "演示用户");
        waitFor(() -> "演示用户".equals(menuUser().getText().toString()));

        // The exit button signs out, restores the menu's login label and returns to the hot
        // ranking page.
        centre.getView().findViewById(R.id.personal_center_exitbutton).performClick();
        idle();
        assertFalse(UserUtil.getInstance(mi).isLoggedIn());
        assertEquals(mi.getString(R.string.left_menu_login), menuUser().getText().toString());
        waitShown(mi, HotClassification.class, null);
    }

    /** Register from the login screen: each field rule in turn, the agreement, a taken name; the new account signs in. */
    @Test
    public void registerWithItsRules() throws Exception {
        // Built with no intent, unlike in the login test. Its register button asks for
        // RegisterActivity with QQ_LOGIN_CODE as the request code.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_registerbutton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.QQ_LOGIN_CODE, asked.requestCode);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
        int ok = R.id.register_registerbutton;
        // Each submit fixes only the field the previous toast named, so the toasts give the
        // checks' order. For the name: empty, then length ("short" has 5 characters, under 6),
        // then a leading underscore. For the password: empty, length (5 digits), then a hyphen.
        // Then the confirmation. For the nickname: empty, length (2 characters, under 3), then a
        // trailing underscore.
        submit(register, ok, "请输入用户名");
        type(register, R.id.register_usernameinput, "short");
        submit(register, ok, "用户名需在6至30个字符之间");
        type(register, R.id.register_usernameinput, "_viewer");
        submit(register, ok, "用户名仅可包含数字、字母及下划线，且不能以下划线开头或结尾");
        type(register, R.id.register_usernameinput, "viewer_1");
        submit(register, ok, "请输入密码");
        type(register, R.id.register_pwinput, "12345");
        submit(register, ok, "密码长度需在6至16位之间");
        type(register, R.id.register_pwinput, "pass-123");
        submit(register, ok, "密码不可包含数字和字母以外的字符");
        // A password refused for its characters is cleared from its field.
        assertEquals("", ((EditText) register.findViewById(R.id.register_pwinput)).getText().toString());
        type(register, R.id.register_pwinput, "pass_123");
        type(register, R.id.register_confirm_pwinput, "pass_124");
        submit(register, ok, "两次输入的密码不一致，请重新确认");
        type(register, R.id.register_pwinput, "pass_123");
        type(register, R.id.register_confirm_pwinput, "pass_123");
        submit(register, ok, "请输入用户昵称");
        type(register, R.id.register_mynameinput, "小王");
        submit(register, ok, "用户昵称需在3至16个字符之间");
        type(register, R.id.register_mynameinput, "小王_");
        submit(register, ok, "用户昵称仅可包含汉字、字母、数字及下划线，且不能以下划线开头或结尾");
        type(register, R.id.register_mynameinput, "小王同学");

        // The agreement link sends a VIEW intent for the agreement address.
        register.findViewById(R.id.register_agree).performClick();
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals(DataSource.AGREE_URL, agreement.getDataString());

        type(register, R.id.register_usernameinput, "viewer_1");
        // With every field accepted, the account registers and the activity finishes.
        submit(register, ok, "注册成功");
        assertTrue(register.isFinishing());

        // A fresh RegisterActivity with the same user name gets the taken-name toast.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.register_usernameinput, "viewer_1");
        type(again, R.id.register_pwinput, "pass_123");
        type(again, R.id.register_confirm_pwinput, "pass_123");
        type(again, R.id.register_mynameinput, "小王同学");
        submit(again, ok, "注册失败：用户名已存在");

        // The login activity built at the start is still open and signs in with the new account.
        type(login, R.id.login_usernameinput, "viewer_1");
        type(login, R.id.login_pwinput, "pass_123");
        submit(login, R.id.login_loginbutton, "登录成功");
        assertTrue(UserUtil.getInstance(mi).isLoggedIn());
    }

    /**
     * Blocks until the server confirms the favourite. The one-element array gives the listener a
     * flag that the waiting lambda can read.
     */
    private void addFavourite(String showId) throws Exception {
        boolean[] done = new boolean[1];
        FavouriteInterfaces.addFavourite(showId, mi, new OnJsonSuccessReturnListener() {
            @Override
            public void onSuccess(Object objDeserialized) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** The personal centre's counts; play history (delete one, clear); favourites (open, delete, clear); my topics. */
    @Test
    public void personalCentre() throws Exception {
        // Two history entries are stored locally before signing in, so the centre's history count
        // reads 2.
        for (String[] show : new String[][]{{"1001", "长城守卫"}, {"1002", "快乐假期"}}) {
            PlayHistoryItem item = new PlayHistoryItem();
            item.videoId = show[0];
            item.videoName = show[1];
            item.date = new Date();
            PlayHistoryUtil.getInstance(mi).addHistory(item);
        }
        UserUtil.getInstance(mi).logIn("demo-token");
        addFavourite("1003");
        addFavourite("1005");
        menuUser().performClick();
        PersonalCenter centre = waitShown(mi, PersonalCenter.class, "演示用户");
        View v = centre.getView();
        assertEquals("2", ((TextView) v.findViewById(R.id.personal_center_history_number)).getText().toString());
        // The tag count of 4 matches the four topics MyTopic lists at the end of the test.
        assertEquals("4", ((TextView) v.findViewById(R.id.personal_center_tags_number)).getText().toString());
        assertEquals("2", ((TextView) v.findViewById(R.id.personal_center_favourite_number)).getText().toString());
        for (int id : new int[] {R.id.personal_center_history_number, R.id.personal_center_tags_number,
                R.id.personal_center_favourite_number}) { // each count over its picture, not on the white page
            // The picture is the first child of the count's parent. The count must have a width,
            // and its right and bottom edges must lie within the picture's.
            View count = v.findViewById(id), picture = ((ViewGroup) count.getParent()).getChildAt(0);
            assertTrue(count.getWidth() > 0 && count.getRight() <= picture.getRight() && count.getBottom() <= picture.getBottom());
        }

        touch(v.findViewById(R.id.personalcenter_history_imageview));
        PlayHistory history = waitShown(mi, PlayHistory.class, "快乐假期");
        ListView rows = history.listView;
        assertEquals(2, rows.getAdapter().getCount());
        // Deleting the first row leaves one of the two.
        swipeAndDelete(rows, R.id.play_history_listview_front, R.id.play_history_listview_delete);
        assertEquals(1, rows.getAdapter().getCount());
        // On the history page the menu item menu_item_id_clear_favourite empties the play history.
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_clear_favourite);
        idle();
        assertEquals(0, PlayHistoryUtil.getInstance(mi).getPlayHistoryAmount());
        // Going up returns to the personal centre, whose history count now reads 0.
        mi.toUpperLevel();

        v = waitShown(mi, PersonalCenter.class, "演示用户").getView();
        assertEquals("0", ((TextView) v.findViewById(R.id.personal_center_history_number)).getText().toString());
        touch(v.findViewById(R.id.personalcenter_favourite_imageview));
        MyFavourite favourites = waitShown(mi, MyFavourite.class, "宫廷往事");
        ListView favs = favourites.listView;
        tapRow(favs, "宫廷往事");
        // Tapping a favourite opens its detail page with the show's id as the videoId argument.
        assertEquals("1005", waitShown(mi, VideoDetailFragment.class, null).getArguments().getString("videoId"));
        mi.toUpperLevel();
        idle();
        swipeAndDelete(favs, R.id.my_favourite_listview_front, R.id.my_favourite_listview_delete);
        // The favourite list's count is waited for rather than read at once after the delete, and
        // likewise after clearing.
        waitFor(() -> favs.getAdapter().getCount() == 1);
        shadowOf(mi).clickMenuItem(MainInterface.menu_item_id_clear_favourite);
        waitFor(() -> favs.getAdapter().getCount() == 0);
        mi.toUpperLevel();

        v = waitShown(mi, PersonalCenter.class, "演示用户").getView();
        touch(v.findViewById(R.id.personalcenter_tags_imageview));
        MyTopic topics = waitShown(mi, MyTopic.class, "经典必看");
        // The four topics match the tag count shown on the personal centre.
        assertEquals(4, topics.dataList.size());
        tapRow(topics.listView.getRefreshableView(), "科幻迷");
        // Tapping a topic opens its list of shows.
        waitShown(mi, TopicList.class, "Star Voyage");
    }
}
