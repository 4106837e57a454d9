package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;
import com.talrolio.moboplayer.android.nil.lib.TagLib;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the player's tests: the stand-in server, the main screen as the app opens it, waiting. */
public final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    public static void server() {
        StubServer.start();
    }

    /** Runs the main looper until done answers true (at most 4 s of real time, for the app's worker threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** MainInterface as LoadingActivity starts it, with its root fragment (the local list) shown. */
    public static ActivityController<MainInterface> startMain(Intent intent) throws Exception {
        ActivityController<MainInterface> main = Robolectric.buildActivity(MainInterface.class,
                intent == null ? new Intent() : intent).setup();
        final MainInterface mi = main.get();
        waitFor(() -> mi.fragmentManager.findFragmentById(R.id.content_layout) != null);
        return main;
    }

    /** Ends MainInterface: its release() clears the app's singletons, which must not outlive a test. */
    public static void close(ActivityController<MainInterface> main) {
        main.pause().stop().destroy();
    }

    /** Taps the side-menu entry of a TagLib tag; answers the screen it opened. */
    public static Fragment open(MainInterface mi, String tag) {
        ListView entries = (ListView) mi.findViewById(R.id.left_menu_entries);
        int i = Arrays.asList(TagLib.tagArray).indexOf(tag);
        mi.showMenu();
        entries.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return mi.fragmentManager.findFragmentById(R.id.content_layout);
    }

    public static boolean showsLocalList(MainInterface mi) {
        return mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof LocalVideoList;
    }
}
