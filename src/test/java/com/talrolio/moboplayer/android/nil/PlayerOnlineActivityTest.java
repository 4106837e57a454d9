/*
 * Checks the in-app web player that MainInterface opens for a page URL and a title. The test asks
 * MainInterface for the online player, builds PlayerOnlineActivity from the intent it started, and
 * then drives the WebView through its Robolectric shadow. The shadow records loaded URLs and the
 * back and reload calls but holds no history of its own, so the test pushes a history entry for
 * each page the view loads. The back button first steps back through that history and finishes the
 * activity on a later tap.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The web player for a page the URL parser could not turn into a stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOnlineActivityTest {
    /**
     * Runs once for the class, before any test starts an activity.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /** The page loads in the WebView; links stay in it, back walks the history, the page's full-screen video shows and hides, reload, browser. */
    @Test
    public void showsThePageAndWalksItsHistory() throws Exception {
        String page = "http://www.videosite.example/play/1001-1.html", next = "http://www.videosite.example/play/1002-1.html";
        // A null intent opens the main screen as the launcher does, with the local list shown.
        ActivityController<MainInterface> main = startMain(null);
        main.get().startOnLinePlayer(page, "Show 1");
        // The player intent is taken from MainInterface's started activities, so the extras are
        // the ones startOnLinePlayer really put in.
        ActivityController<PlayerOnlineActivity> web = Robolectric.buildActivity(PlayerOnlineActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        PlayerOnlineActivity po = web.get();
        WebView view = po.findViewById(R.id.player_online_view);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        // The shadow only records loadUrl, so the back button would find no page behind this one
        // unless the test adds it.
        shadow.pushEntryToHistory(page); // the pages the host's WebView loaded
        assertEquals("Show 1", ((TextView) po.findViewById(R.id.player_online_video_name)).getText().toString());

        // Returning true means the app handles the link itself, and the next assertion shows it
        // does so by loading the link in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(next);
        FrameLayout video = new FrameLayout(po);
        // A one-element array, because the lambda may only capture an effectively final local.
        boolean[] hidden = new boolean[1];
        shadow.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // While the page's video is full screen, the WebView is hidden and the video sits in
        // customViewContainer.
        assertFalse(view.isShown());
        assertEquals(video, ((FrameLayout) po.findViewById(R.id.customViewContainer)).getChildAt(0));
        // Back during full screen leaves it: the page's callback runs and the WebView shows again.
        po.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0] && view.isShown());

        po.findViewById(R.id.player_online_video_back).performClick();
        // One page is behind the current one, so back steps the history instead of closing.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(po.isFinishing());
        po.findViewById(R.id.player_online_video_refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        po.findViewById(R.id.player_online_video_browser).performClick();
        // The browser button starts an ACTION_VIEW intent that carries the page's URL.
        Intent browser = shadowOf(po).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
        // With the history already walked, the same button now finishes the activity.
        po.findViewById(R.id.player_online_video_back).performClick();
        assertTrue(po.isFinishing());
        web.pause().stop().destroy();
        // The main screen is ended as well, so its release() clears the app's singletons before
        // the next test.
        close(main);
    }
}
