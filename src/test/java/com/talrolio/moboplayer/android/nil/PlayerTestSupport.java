package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    public static boolean showsLocalList(MainInterface mi) {
        return mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof LocalVideoList;
    }
}
