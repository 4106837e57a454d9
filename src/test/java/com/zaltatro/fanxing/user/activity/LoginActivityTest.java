/*
 * Exercises the login screen against the test server. It covers local refusals of an empty name or
 * password, server refusals of a wrong password, the list of names already tried, and a successful
 * login that saves the user and closes the screen. It also checks the link to registration. A
 * second test covers the silent login from saved credentials when the screen opens, and shows that
 * after logout a resume does not log in again.
 */
package com.zaltatro.fanxing.user.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.user.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    /**
     * Fills both fields and clicks login as a user would. Any server reply comes later, so callers
     * wait on it themselves.
     */
    private static void submit(LoginActivity activity, String name, String password) {
        activity.usernameEdit.setText(name);
        activity.passwordEdit.setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginRefusesBadInputThenStoresTheUserAndCloses() throws Exception {
        FxTestSupport.loggedOut();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused locally, so their toasts are already shown when performClick
        // returns.
        submit(activity, "", "demo123");
        assertEquals(activity.getString(R.string.fanxing_login_username_tip), ShadowToast.getTextOfLatestToast());
        submit(activity, "fxdemo", "");
        assertEquals(activity.getString(R.string.fanxing_login_password_tip), ShadowToast.getTextOfLatestToast());
        submit(activity, "xiaomei", "wrong1");
        // For a known user with a wrong password, the server's message arrives asynchronously and
        // becomes the latest toast.
        waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        submit(activity, "fxdemo", "wrong1");
        // Here the only sign of the reply is the progress dialog closing, and the login state must
        // be unchanged.
        waitFor(() -> !activity.progressDialog.isShowing());
        assertFalse(LoginManager.isLoggedIn());

        // The names tried are offered, the latest first; a row fills the name field.
        activity.usernameEdit.setText("");
        activity.findViewById(R.id.login_list_btn).performClick();
        assertTrue(activity.userNamePopup.isShowing());
        ListView names = (ListView) activity.userNamePopup.getContentView().findViewById(R.id.listview);
        // loggedOut cleared the stored list, so it holds just the two names sent to the server.
        // With the latest first, row 0 is fxdemo and row 1 is xiaomei.
        assertEquals(2, names.getAdapter().getCount());
        names.performItemClick(null, 1, 1);
        assertEquals("xiaomei", activity.usernameEdit.getText().toString());
        assertFalse(activity.userNamePopup.isShowing());

        submit(activity, "fxdemo", "demo123");
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.fanxing_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("fxdemo", UserConfig.getInstance().getUserName());
        // The name is also kept in settings, the same key the next test fills in to get a silent
        // login.
        assertEquals("fxdemo", CommonUtils.getSettingValue(activity, "KEY_USERNAME"));

        // On a fresh screen, the register button both starts RegisterActivity and closes the login
        // screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.register_btn).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void resumingLoggedOutLogsInSilentlyUntilLogout() throws Exception {
        Context context = FxTestSupport.loggedOut();
        // Credentials saved before the screen opens are what its setup logs in with, without any
        // field being touched.
        CommonUtils.setSettingValue(context, "KEY_USERNAME", "xiaomei");
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", "star123");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(LoginManager::isLoggedIn);
        assertEquals("xiaomei", UserConfig.getInstance().getUserName());
        assertEquals("xiaomei", controller.get().usernameEdit.getText().toString());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        LoginManager.logout(controller.get());
        assertFalse(LoginManager.isLoggedIn());
        assertNull(UserConfig.getInstance().getAccessToken());
        assertEquals("", CommonUtils.getSettingValue(context, "KEY_PASSWORD"));
        controller.pause().resume();
        // This waits for something not to happen, and waitFor would return at once. Instead the
        // test sleeps, then runs the looper to give any new login request time to answer, and
        // expects none.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertFalse(LoginManager.isLoggedIn());
    }
}
