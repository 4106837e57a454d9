package com.zaltatro.fanxing.user.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;
import com.zaltatro.fanxing.core.common.user.UserConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shared steps of the live-show account tests: a clean logged-out start, and waiting on the server. */
public final class FxTestSupport {

    /** Starts the stand-in server and forgets any user and saved login left by an earlier test. */
    public static Context loggedOut() {
        stubserver.StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserConfig.getInstance().setUserInfo(null);
        CommonUtils.setSettingValue(context, "KEY_USERNAME", null);
        CommonUtils.setSettingValue(context, "KEY_PASSWORD", null);
        PreferenceStore.getInstance(context).putString("LOGIN_USER_NAME_LIST", null);
        return context;
    }

    /**
     * Runs the main looper, its clock moving on as on a device, until the condition holds (requests
     * answer on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A clean start with the user logged in through the server (the silent login's credentials saved). */
    public static Context loggedIn(String userName, String password) throws Exception {
        Context context = loggedOut();
        CommonUtils.initSdks(context);
        LoginManager.login(context, userName, password, null);
        waitFor(LoginManager::isLoggedIn);
        return context;
    }
}
