/*
 * Drives the About screen through the main activity and checks it end to end in one test. It
 * covers the three pager titles in order, the Intent each software-info link starts, the change
 * log page the WebView loads, and a feedback round trip to StubServer. Feedback is refused with a
 * toast until a type is chosen. After a successful send, the submit button stays disabled until
 * the main looper has been idled for 1111 ms.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.open;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.fragment.About;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** The about screen from the side menu: its pages, feedback to the server, the change log and the links. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Runs PlayerTestSupport.server once for the class, before the test starts the main activity.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void pagesFeedbackChangelogAndLinks() throws Exception {
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        About about = (About) open(mi, "About");
        assertEquals(MainInterface.EMPTY, mi.menuStyle);
        ViewPager pager = (ViewPager) mi.findViewById(R.id.about_viewpager);
        PagerAdapter pages = pager.getAdapter();
        // Order matters: page i must carry the title of titles[i].
        int[] titles = {R.string.about_info, R.string.about_feedback, R.string.about_about};
        assertEquals(titles.length, pages.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(mi.getString(titles[i]), pages.getPageTitle(i).toString());
        }

        assertEquals("http://www.vendor.example", tap(mi, R.id.about_softwareinfo_homepage).getDataString());
        // The mail links start a chooser; mail() unwraps the SEND Intent and returns its first
        // address.
        assertEquals("support@vendor.example", mail(tap(mi, R.id.about_softwareinfo_email)));
        assertEquals("feedback@vendor.example", mail(tap(mi, R.id.about_softwareinfo_feedbackemail)));
        assertEquals("http://e.weibo.com/examplevendor", tap(mi, R.id.about_softwareinfo_weibo).getDataString());
        Intent call = tap(mi, R.id.about_softwareinfo_tel);
        // ACTION_CALL rather than a dial screen: the tap asks to place the call directly.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:055501234567", call.getDataString());

        pager.setCurrentItem(2);
        // Idling the main looper lets the pager build the selected page before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView changelog = (WebView) mi.findViewById(R.id.about_changelog_content);
        assertEquals("file:///android_asset/html/changelog_en.html", shadowOf(changelog).getLastLoadedUrl());
        // Opening the asset throws if the file is missing, so this proves the loaded URL points at
        // a real page.
        mi.getAssets().open("html/changelog_en.html").close();

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Counting earlier feedbacks lets the test find its own entry at index sent, whatever the
        // server has already recorded.
        int sent = StubServer.feedbacks().size();
        Button submit = (Button) mi.findViewById(R.id.about_feedback_submit);
        ((EditText) mi.findViewById(R.id.about_feedback_input)).setText("The subtitles lag behind");
        ((EditText) mi.findViewById(R.id.about_feedback_connect)).setText("me@mail.example");
        // No type is chosen yet, so this click must show the choose-type toast.
        submit.performClick();
        assertEquals(mi.getString(R.string.feedback_choose_type_small), ShadowToast.getTextOfLatestToast());
        String type = pickFirstType((Button) mi.findViewById(R.id.about_feedback_selectbutton));
        submit.performClick();
        // The send completes later, so the test waits for the stub server to record one more
        // feedback.
        waitFor(() -> StubServer.feedbacks().size() > sent);
        Map<String, String> feedback = StubServer.feedbacks().get(sent);
        assertEquals("The subtitles lag behind", feedback.get("feedbackContent"));
        // The type label chosen in the dialog is sent as the feedback title.
        assertEquals(type, feedback.get("feedbackTitle"));
        assertEquals("me@mail.example", feedback.get("connectingInfo"));
        waitFor(() -> mi.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isEnabled());
        // The button is re-enabled once 1111 ms of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1111));
        assertTrue(submit.isEnabled());
        close(main);
    }

    private static Intent tap(MainInterface mi, int id) {
        mi.findViewById(id).performClick();
        // Returns the next Intent the activity started, taking it off Robolectric's queue, or null
        // if the tap started none.
        return shadowOf(mi).getNextStartedActivity();
    }

    private static String mail(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    /** Opens the type dialog from its button, picks the first category and sees it on the button. */
    private static String pickFirstType(Button button) {
        button.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content group is the first category.
        TextView first = (TextView) ((ViewGroup) types.findViewById(R.id.feedback_selecttype_dialog_content)).getChildAt(0);
        first.performClick();
        assertFalse(types.isShowing());
        assertEquals(first.getText().toString(), button.getText().toString());
        return first.getText().toString();
    }
}
