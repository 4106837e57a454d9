package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.activity.LoadingActivity;
import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;
import com.talrolio.moboplayer.android.nil.fragment.StreamingFragment;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.TagLib;
import com.talrolio.moboplayer.android.nil.utils.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The player's start: splash to main screen with its side menu, and the server redirect. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void splashOpensTheMainScreenWithItsMenu() throws Exception {
        LoadingActivity tour = Robolectric.buildActivity(LoadingActivity.class,
                new Intent().putExtra(LoadingActivity.SHARED_PRE_FIRST_RUN, true)).setup().get();
        tour.findViewById(R.id.feature_start_button).performClick();
        assertEquals(MainInterface.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        SharedPreverenceLib.saveSetting(tour, LoadingActivity.SHARED_PRE_FIRST_RUN, false);
        final LoadingActivity splash = Robolectric.setupActivity(LoadingActivity.class);
        final Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainInterface> main = Robolectric.buildActivity(MainInterface.class, next[0]).setup();
        final MainInterface mi = main.get();
        waitFor(() -> mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof LocalVideoList);

        assertEquals(mi.getString(R.string.left_menu_login),
                ((TextView) mi.findViewById(R.id.left_menu_user)).getText().toString());
        ListView entries = (ListView) mi.findViewById(R.id.left_menu_entries);
        assertEquals(TagLib.tagArray.length, entries.getCount());
        for (int i = 0; i < TagLib.tagArray.length; i++) {
            assertEquals(TagLib.getTitleOf(TagLib.tagArray[i], mi), entries.getItemAtPosition(i));
        }
        mi.showMenu();
        int streaming = java.util.Arrays.asList(TagLib.tagArray).indexOf("Streaming");
        entries.performItemClick(null, streaming, streaming);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof StreamingFragment);
        assertFalse(mi.sm.isMenuShowing());
        main.pause().stop().destroy();
    }

    @Test
    public void applicationTakesTheServerAddressFromIpJson() throws Exception {
        DataSource.SERVER_URL_IP = "http://www.videoapp.example/app2";
        DataSource.changeServerIp();
        ((MoboApplication) RuntimeEnvironment.getApplication()).initServerIp();
        waitFor(() -> DataSource.SERVER_URL.startsWith("http://127.0.0.1"));
        assertEquals("http://127.0.0.1/index.php", DataSource.SERVER_URL);
        assertEquals("http://127.0.0.1/UWw3ad7GeNQWRQF4/data/json/channel.json", DataSource.CHANNEL_URL);
        assertEquals("http://127.0.0.1/app2_config_info/json/welcome_info_en.json",
                DataSource.welcome_config_json_url_en);
    }
}
