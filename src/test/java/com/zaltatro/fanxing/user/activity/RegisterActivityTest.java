/*
 * Covers the registration screen against the test server, with setUp resetting state and opening a
 * fresh screen before each test. One test walks through the captcha refresh, the password
 * visibility toggle, the terms page, a refused taken name, and a successful registration that logs
 * the new user in and posts events on the event bus. The other feeds the form one bad field at a
 * time, checking each toast and that nothing was sent. The captcha is read back from the server by
 * device id, so the test can type the right code.
 */
package com.zaltatro.fanxing.user.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.login.LoginSuccessEvent;
import com.zaltatro.fanxing.core.common.user.UserConfig;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.FanxingApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterActivityTest {

    private RegisterActivity activity;

    /**
     * Collects events from the default bus. greenrobot EventBus delivers by the parameter type of
     * public onEvent methods, so each method catches one event type.
     */
    public static class Events {
        final List<Object> events = new ArrayList<>();

        public void onEvent(LoginSuccessEvent e) {
            events.add(e);
        }

        public void onEvent(UserInfoChangedEvent e) {
            events.add(e);
        }
    }

    @Before
    public void setUp() {
        FxTestSupport.loggedOut();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * The code the server holds for this device and the register purpose, which is what the
     * captcha image shows. Callers wait until it is not null.
     */
    private String captcha() {
        return FanxingApi.captcha(CommonUtils.getDeviceId(activity), "register");
    }

    private void fill(String name, String password, String confirm, String code) {
        activity.usernameEdit.setText(name);
        activity.passwordEdit.setText(password);
        activity.confirmPasswordEdit.setText(confirm);
        activity.codeEdit.setText(code);
        activity.findViewById(R.id.user_register_btn).performClick();
    }

    @Test
    public void registerWithCaptchaLogsTheNewUserIn() throws Exception {
        final ImageView codeImage = (ImageView) activity.findViewById(R.id.register_code_image);
        // Both the server's code and the loaded image must be in place before asking for a
        // refresh.
        waitFor(() -> captcha() != null && codeImage.getDrawable() != null);
        final String first = captcha();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        codeImage.performClick();
        // Clicking the image asks for a new captcha, and the server's code changing confirms that
        // it happened.
        waitFor(() -> !first.equals(captcha()));

        // The two clicks set two different input types. After the first, the button's label offers
        // to hide the password again.
        activity.passwordToggleButton.performClick();
        assertEquals(144, activity.passwordEdit.getInputType());
        assertEquals(activity.getString(R.string.fanxing_register_hidden_password), activity.passwordToggleButton.getText().toString());
        activity.passwordToggleButton.performClick();
        assertEquals(129, activity.passwordEdit.getInputType());

        activity.findViewById(R.id.user_register_deal_text).performClick();
        // The terms link starts RegisterDealActivity. Building it from that intent shows that it
        // loads the bundled asset page.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        WebView page = (WebView) Robolectric.buildActivity(RegisterDealActivity.class, terms).setup().get()
                .findViewById(R.id.user_register_deal_detail_webview);
        assertEquals("file:///android_asset/user_register_deal.html", shadowOf(page).getLastLoadedUrl());

        // A taken name: the server's message, and a new captcha to type.
        final String shown = captcha();
        // shown is kept because the server replaces the captcha after a refused registration, and
        // the wait below checks that the code changed.
        fill("fxdemo", "secret1", "secret1", shown);
        waitFor(() -> "该用户名已被注册，请换一个".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> captcha() != null && !shown.equals(captcha()));

        Events listener = new Events();
        // The listener is registered only around the successful submit, so the count covers that
        // registration alone.
        EventBus.getDefault().register(listener);
        // A fresh name per run; for example, a nanoTime ending in 482913 gives fx482913.
        String name = "fx" + (System.nanoTime() % 1000000);
        fill(name, "secret1", "secret1", captcha());
        waitFor(() -> activity.isFinishing());
        EventBus.getDefault().unregister(listener);
        assertTrue(LoginManager.isLoggedIn());
        assertEquals(name, UserConfig.getInstance().getUserName());
        assertNotNull(UserConfig.getInstance().getAccessToken());
        // The single registration must produce exactly two events of the types Events listens for.
        assertEquals(2, listener.events.size());
        assertEquals(activity.getString(R.string.fanxing_register_success), ShadowToast.getTextOfLatestToast());
    }

    /** Each rule in the order RegisterSubmitClickListener checks them; a refused form sends nothing. */
    @Test
    public void validationRefusesEachBadFieldWithItsToast() {
        String usernameTip = activity.getString(R.string.fanxing_register_username_tip);
        // Rows follow the name rules first, then the password, confirmation and code; each row
        // breaks one rule, so its toast shows which rule fired first. Name length counts GB2312
        // bytes: 3 letters or 2 bytes fail, 4 bytes pass, 21 letters fail, and a leading digit, a
        // space or an underscore fail too. Passwords of 5 and 17 characters fail, and the
        // 17-character row also shows that length is checked before the confirmation.
        String[][] cases = {
                // name, password, confirm, code, toast
                {"", "secret1", "secret1", "1", usernameTip},
                {"9abc", "secret1", "secret1", "1", activity.getString(R.string.fanxing_register_username_no_digit)},
                {"abc", "secret1", "secret1", "1", usernameTip},
                {"中", "secret1", "secret1", "1", usernameTip}, // 2 GB2312 bytes
                {"中文", "", "secret1", "1", "密码不能为空"}, // 4 bytes: the name passes
                {"abcdefghijklmnopqrstu", "secret1", "secret1", "1", usernameTip},
                {"ab cd", "secret1", "secret1", "1", activity.getString(R.string.fanxing_register_username_have_empty)},
                {"ab_cd", "secret1", "secret1", "1", usernameTip},
                {"abcd", "", "secret1", "1", "密码不能为空"},
                {"abcd", "sec ret1", "secret1", "1", "密码不能包含空格"},
                {"abcd", "12345", "12345", "1", activity.getString(R.string.fanxing_register_password_tip)},
                {"abcd", "12345678901234567", "x", "1", activity.getString(R.string.fanxing_register_password_tip)},
                {"abcd", "secret1", "12345", "1", "确认密码长度应为6-16位字符！"},
                {"abcd", "secret1", "secret2", "1", "您两次输入的密码不一致！"},
                {"abcd", "secret1", "secret1", "", "验证码不能为空，请输入验证码"},
        };
        for (String[] c : cases) {
            // Clearing the toasts and the dialog field each time ties both checks to this row's
            // submit, so nothing left from an earlier row can pass or fail it.
            ShadowToast.reset();
            activity.progressDialog = null;
            fill(c[0], c[1], c[2], c[3]);
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
            // The dialog staying null is how the test sees that the form was refused before any
            // request was sent.
            assertNull(activity.progressDialog);
        }
    }
}
