/*
 * Checks the main frame's title bar before and after a login. While logged out, its right image
 * shows the not-logged-in logo, and a click opens the login screen. After a login there, the frame
 * swaps that image by itself, and the same click opens the user's own profile instead.
 */
package com.zaltatro.fanxing.mainframe;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.next;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.nextName;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.information.activity.InformationMyInfoActivity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;
import com.zaltatro.fanxing.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FanxingActivityTest {

    @Test
    public void frameAsksForLoginThenOpensMyProfile() throws Exception {
        FxTestSupport.loggedOut();
        FanxingActivity frame = Robolectric.buildActivity(FanxingActivity.class).setup().get();
        assertEquals("示例直播", ((TextView) frame.findViewById(R.id.common_title_text)).getText().toString());
        final ImageView avatar = (ImageView) frame.findViewById(R.id.common_title_right_image);
        // The shadow records which resource the drawable was built from, which tells the logo
        // apart from a loaded avatar.
        assertEquals(R.drawable.fanxing_main_unlogin_logo, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        avatar.performClick();
        // next builds the started login screen from the exact intent the frame sent.
        LoginActivity login = next(frame);
        ((EditText) login.findViewById(R.id.login_name_edit)).setText("fxdemo");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        // The login is answered on another thread, so the test waits for the login screen to
        // finish before it looks at the frame.
        waitFor(login::isFinishing);
        // The frame heard of the login: the right image now shows the user's avatar.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.fanxing_main_unlogin_logo);

        avatar.performClick();
        // nextName only names the intent, so the profile screen is not actually opened here.
        assertEquals(InformationMyInfoActivity.class.getName(), nextName(frame));
    }
}
