/*
 * Robolectric tests that follow the app from LoadingActivity to MainInterface: the first-run tour,
 * the plain splash, and the splash that shows a welcome fetched from the stub server on an earlier
 * run. They also cover the main screen's side menu, action bar, search and Back chain, a file
 * opened from another app that goes straight to PlayerActivity, and MoboApplication rewriting
 * DataSource URLs from an IP lookup. Asynchronous results are polled with waitFor. Started intents
 * are taken from Robolectric's shadows, and each read removes the intent it returns.
 */
package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrolio.moboplayer.android.nil.activity.LoadingActivity;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.configinfo.WelcomeInfo;
import com.talrolio.moboplayer.android.nil.fragment.About;
import com.talrolio.moboplayer.android.nil.fragment.ChannelClassification;
import com.talrolio.moboplayer.android.nil.fragment.ChannelXingyuefangVideos;
import com.talrolio.moboplayer.android.nil.fragment.DonloadsFragment;
import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;
import com.talrolio.moboplayer.android.nil.fragment.RecommendFragment;
import com.talrolio.moboplayer.android.nil.fragment.Setting;
import com.talrolio.moboplayer.android.nil.fragment.StreamingFragment;
import com.talrolio.moboplayer.android.nil.fragment.YouShow;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.TagLib;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.view.AnimImageView;
import com.talrolio.moboplayer.android.nil.view.ObservableScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * The player's start: splash (tour, server welcome) to the main screen with its side menu, action bar,
 * search and Back; a media file opened from another app; the server redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        // The stub server must be up before any splash fetches the welcome info or the server
        // address.
        StubServer.start();
    }

    @Test
    public void splashOpensTheMainScreenWithItsMenu() throws Exception {
        // The first-run extra shows the feature tour instead of the plain splash.
        LoadingActivity tour = Robolectric.buildActivity(LoadingActivity.class,
                new Intent().putExtra(LoadingActivity.SHARED_PRE_FIRST_RUN, true)).setup().get();
        ObservableScrollView scroll = (ObservableScrollView) tour.findViewById(R.id.scrollView1);
        AnimImageView decode = (AnimImageView) tour.findViewById(R.id.feature_new_decode);
        // The decode image animates only once scrolled to its own top, and scrolling back to 0
        // stops it.
        scroll.scrollTo(0, decode.viewTop);
        assertTrue(decode.hasAnimateStarting);
        scroll.scrollTo(0, 0);
        assertFalse(decode.hasAnimateStarting);
        tour.findViewById(R.id.feature_start_button).performClick();
        assertEquals(MainInterface.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        // With first run marked done, the next splash goes straight on to the main screen.
        SharedPreverenceLib.saveSetting(tour, LoadingActivity.SHARED_PRE_FIRST_RUN, false);
        final LoadingActivity splash = Robolectric.setupActivity(LoadingActivity.class);
        final Intent[] next = new Intent[1];
        // Once found, the intent is kept, because each getNextStartedActivity call removes what it
        // returns.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainInterface> main = Robolectric.buildActivity(MainInterface.class, next[0]).setup();
        final MainInterface mi = main.get();
        waitFor(() -> mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof LocalVideoList);

        assertEquals(mi.getString(R.string.left_menu_login),
                ((TextView) mi.findViewById(R.id.left_menu_user)).getText().toString());
        ListView entries = (ListView) mi.findViewById(R.id.left_menu_entries);
        // The side menu lists one entry per TagLib tag, titled as TagLib names it.
        assertEquals(TagLib.tagArray.length, entries.getCount());
        for (int i = 0; i < TagLib.tagArray.length; i++) {
            assertEquals(TagLib.getTitleOf(TagLib.tagArray[i], mi), entries.getItemAtPosition(i));
        }
        shadowOf(mi).clickMenuItem(android.R.id.home);
        assertTrue(mi.sm.isMenuShowing());
        // The order matches TagLib.tagArray, so screens[i] is the fragment opened by tag i, and
        // each opening closes the menu.
        Class<?>[] screens = {LocalVideoList.class, DonloadsFragment.class, StreamingFragment.class, Setting.class,
                About.class, YouShow.class, ChannelClassification.class, RecommendFragment.class, ChannelXingyuefangVideos.class};
        for (int i = 0; i < TagLib.tagArray.length; i++) {
            assertEquals(screens[i], PlayerTestSupport.open(mi, TagLib.tagArray[i]).getClass());
            assertFalse(mi.sm.isMenuShowing());
        }
        mi.findViewById(R.id.left_menu_user).performClick();
        // The user row opens the login screen while nobody is logged in.
        assertEquals(LoginActivity.class.getName(), shadowOf(mi).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
    }

    @Test
    public void mainScreenActionBarSearchAndBackChain() throws Exception {
        ActivityController<MainInterface> main = PlayerTestSupport.startMain(null);
        final MainInterface mi = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainInterface.LOCAL_TITLE_STYLE, mi.menuStyle);
        // A submitted query switches the action bar to the EMPTY style for the results.
        mi.searchView.setQuery("holiday", true);
        assertEquals(MainInterface.EMPTY, mi.menuStyle);
        back(mi);
        assertTrue(mi.findViewById(R.id.local_content_layout).isShown());
        mi.searchView.setIconified(false);
        back(mi);
        // Back first collapses an expanded search view before it leaves any screen.
        assertTrue(mi.searchView.isIconified()); // collapsed, and the field holds the bar's search view again

        PlayerTestSupport.open(mi, "Setting");
        assertEquals(MainInterface.ACTION_MODE_DEFAULT, mi.menuStyle);
        mi.findViewById(R.id.mobo_setting_button_mediamodesetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decode-mode sub-screen has its own style, whose menu offers the add item.
        assertEquals(MainInterface.SETTING_MEDIA_ADD, mi.menuStyle);
        RoboMenu menu = new RoboMenu(mi);
        mi.onCreateOptionsMenu(menu);
        assertEquals(mi.getString(R.string.setting_add_media_title_add_),
                menu.findItem(MainInterface.menu_item_id_add_meida).getTitle());
        back(mi);
        assertTrue(mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof Setting);
        assertEquals(mi.getString(R.string.setting_title), mi.getSupportActionBar().getTitle());
        assertEquals(MainInterface.ACTION_MODE_DEFAULT, mi.menuStyle);
        back(mi);
        assertTrue(PlayerTestSupport.showsLocalList(mi) && mi.isTopLevel());
        assertEquals(MainInterface.LOCAL_TITLE_STYLE, mi.menuStyle);

        // With the menu shown, Back only closes it; on the top level the first Back toasts and the
        // second finishes.
        mi.showMenu();
        back(mi);
        assertFalse(mi.sm.isMenuShowing());
        back(mi);
        assertEquals(mi.getString(R.string.exit_by_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(mi.isFinishing());
        back(mi);
        assertTrue(mi.isFinishing());
        PlayerTestSupport.close(main);

        main = PlayerTestSupport.startMain(null);
        final MainInterface next = main.get();
        // Each poll sets the query again so a fresh lookup runs, until the query saved by the
        // earlier run shows up as one suggestion.
        waitFor(() -> {
            next.searchView.setQuery("holi", false);
            return next.searchView.getSuggestionsAdapter().getCount() == 1;
        });
        Cursor suggestion = next.searchView.getSuggestionsAdapter().getCursor();
        suggestion.moveToFirst();
        assertEquals("holiday", suggestion.getString(suggestion.getColumnIndex("text")));
        PlayerTestSupport.close(main);
    }

    private static void back(MainInterface mi) {
        // The key-up handler is called directly, then idle runs whatever it posted.
        mi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashShowsTheWelcomeTheServerGaveTheRunBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is faked so the splash fetches the welcome info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        SharedPreverenceLib.saveSetting(app, LoadingActivity.SHARED_PRE_FIRST_RUN, false);
        LoadingActivity first = Robolectric.setupActivity(LoadingActivity.class);
        // On this run nothing has been saved yet, so the text animates and there is no skip
        // button.
        assertNotNull(first.findViewById(R.id.loading_mobo_enjoy_txt).getAnimation());
        assertEquals(View.GONE, first.findViewById(R.id.loading_mobo_skip).getVisibility());
        // The welcome JSON is saved under "welcome_info_en"; its two images must also be on disk
        // before the second splash can show them.
        waitFor(() -> !"".equals(SharedPreverenceLib.getByKey("welcome_info_en", "")));
        final WelcomeInfo info = new Gson().fromJson(SharedPreverenceLib.getByKey("welcome_info_en", "").toString(),
                WelcomeInfo.class);
        waitFor(() -> new File(info.getBgImagePath()).exists() && new File(info.getContentImagePath()).exists());
        final Intent[] opened = new Intent[2];
        waitFor(() -> opened[0] != null || (opened[0] = nextStarted(first)) != null);

        long start = System.currentTimeMillis();
        final LoadingActivity second = Robolectric.setupActivity(LoadingActivity.class);
        assertNotNull(((ImageView) second.findViewById(R.id.welcome_bg)).getDrawable());
        assertNotNull(((ImageView) second.findViewById(R.id.welcome_content_img)).getDrawable());
        assertEquals(View.VISIBLE, second.findViewById(R.id.loading_mobo_skip).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.loading_mobo_share).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, second.getRequestedOrientation());
        waitFor(() -> opened[1] != null || (opened[1] = nextStarted(second)) != null);
        // The welcome screen is held for welcome_show_time seconds, for example 3 gives at least
        // 3000 ms before the next activity starts.
        assertTrue(System.currentTimeMillis() - start >= info.welcome_show_time * 1000);

        assertEquals(MainInterface.class.getName(), tap(R.id.loading_mobo_skip).getComponent().getClassName());
        LoadingActivity share = Robolectric.setupActivity(LoadingActivity.class);
        share.findViewById(R.id.loading_mobo_share).performClick();
        // The share button starts a chooser whose wrapped intent carries the shared text; the
        // second read then gives the main screen.
        assertEquals(info.shared_text, ((Intent) nextStarted(share).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(MainInterface.class.getName(), nextStarted(share).getComponent().getClassName());
        LoadingActivity banner = Robolectric.setupActivity(LoadingActivity.class);
        banner.findViewById(R.id.welcome_bg_layout).performClick();
        // The banner opens the welcome URL first, then the main screen.
        assertEquals(info.welcome_action_url, nextStarted(banner).getDataString());
        assertEquals(MainInterface.class.getName(), nextStarted(banner).getComponent().getClassName());
        assertTrue(share.isFinishing() && banner.isFinishing());
    }

    /** A splash of the next run, one of its buttons tapped: what it opens. */
    private static Intent tap(int id) {
        // A new splash each time, since the last one finishes after its tap.
        LoadingActivity splash = Robolectric.setupActivity(LoadingActivity.class);
        splash.findViewById(id).performClick();
        assertTrue(splash.isFinishing());
        return nextStarted(splash);
    }

    /** The latest activity the app started (Robolectric keeps them newest first). */
    private static Intent nextStarted(LoadingActivity splash) {
        // Each call removes the intent it returns, so two calls give two different intents.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaFileFromAnotherAppGoesToThePlayerThenBackToThatApp() throws Exception {
        File movie = new File(Environment.getExternalStorageDirectory(), "Download/holiday.mp4");
        movie.getParentFile().mkdirs();
        // An empty file is enough, because the path is what gets passed on to the player.
        new FileOutputStream(movie).close();
        Application phone = RuntimeEnvironment.getApplication();
        // A discharging battery and a non-TV setting are set before the view intent arrives.
        phone.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        SharedPreverenceLib.saveSetting(phone, "is_tv", false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(movie), phone, MainInterface.class);
        ActivityController<MainInterface> main = Robolectric.buildActivity(MainInterface.class, view).setup();
        final MainInterface mi = main.get();
        final Intent[] play = new Intent[1];
        waitFor(() -> play[0] != null || (play[0] = shadowOf(mi).getNextStartedActivity()) != null);
        assertEquals(PlayerActivity.class.getName(), play[0].getComponent().getClassName());
        assertEquals(movie.getPath(), play[0].getStringExtra("key_video_path"));
        assertTrue(play[0].getBooleanExtra("playedFromOut", false));
        // A file opened from outside plays directly, so no content fragment is added.
        assertNull(mi.fragmentManager.findFragmentById(R.id.content_layout));

        ArrayList<LocalVideoData> list = (ArrayList<LocalVideoData>) play[0].getSerializableExtra("key_video_data_of_local");
        assertEquals("holiday", list.get(0).name);

        // The player ends as PlayerActivity.stopPlayer does: its list back, no float window.
        shadowOf(mi).receiveResult(play[0], Activity.RESULT_OK, new Intent().putExtra("key_video_data_of_local", list));
        // Given the player's result, the main screen finishes and control goes back to the calling
        // app.
        assertTrue(mi.isFinishing());
        PlayerTestSupport.close(main);
    }

    @Test
    public void applicationTakesTheServerAddressFromIpJson() throws Exception {
        DataSource.SERVER_URL_IP = "https://www.videoapp.example/app2";
        DataSource.changeServerIp();
        ((MoboApplication) RuntimeEnvironment.getApplication()).initServerIp();
        waitFor(() -> DataSource.SERVER_URL.startsWith("https://127.0.0.1"));
        assertEquals("https://127.0.0.1/index.php", DataSource.SERVER_URL);
        assertEquals("https://127.0.0.1/UWw3ad7GeNQWRQF4/data/json/channel.json", DataSource.CHANNEL_URL);
        assertEquals("https://127.0.0.1/app2_config_info/json/welcome_info_en.json",
                DataSource.welcome_config_json_url_en);
    }
}
