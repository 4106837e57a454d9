/*
 * Takes FeedbackActivity through its checks in order: an empty submit, text over the limit, a
 * missing contact, a good submit, and the same text sent again from a fresh screen. After each
 * click the toast is read from ShadowToast, and FanxingProfileApi.feedbacks() shows what reached
 * the server.
 */
package com.zaltatro.fanxing.core.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.FanxingProfileApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackIsCappedAt140RefusesEmptyAndReachesTheServerOnce() throws Exception {
        // The user is logged out, and the feedback is still accepted.
        FxTestSupport.loggedOut();
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        final FeedbackActivity a = controller.get();
        Button submit = (Button) a.findViewById(R.id.btn_submit);
        submit.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        StringBuilder text = new StringBuilder();
        // 150 letters cycling a to z, ten over the cap. setText must keep only the first 140 and
        // show the limit toast.
        for (int i = 0; i < 150; i++) {
            text.append((char) ('a' + i % 26));
        }
        a.contentEdit.setText(text);
        assertEquals(140, a.contentEdit.getText().length());
        assertEquals("意见反馈字数不能超过140", ShadowToast.getTextOfLatestToast());
        submit.performClick();
        assertEquals("请先填写联系资料", ShadowToast.getTextOfLatestToast());

        a.contactEdit.setText("12345");
        submit.performClick();
        // A successful submit finishes the activity. The controller is taken down before the
        // success toast is checked.
        waitFor(a::isFinishing);
        controller.pause().stop().destroy();
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = FanxingProfileApi.feedbacks().get(0);
        // The server gets the text after a prefix that starts with Android:[, and gets the contact
        // as qq.
        assertTrue(sent.get("content"), sent.get("content").startsWith("Android:[")
                && sent.get("content").endsWith(text.substring(0, 140)));
        assertEquals("12345", sent.get("qq"));

        // A new screen refills the contact from the last submit and refuses the same 140
        // characters as a repeat.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("12345", again.contactEdit.getText().toString());
        again.contentEdit.setText(text.substring(0, 140));
        again.findViewById(R.id.btn_submit).performClick();
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
    }
}
