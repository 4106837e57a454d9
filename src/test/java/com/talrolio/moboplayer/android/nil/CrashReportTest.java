/*
 * Checks the crash path the application installs: its default uncaught-exception handler writes
 * one log file with the message, starts ExceptionActivity and ends the process. That activity's
 * dialog then either starts a mail chooser carrying the report (OK) or just ends the process
 * (cancel). Each end is caught by ExitSeen, which throws on System.exit, and exits() fails the
 * test when a step returns normally.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.lib.Global;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The crash report the application installs at its start. The process end is seen as System.exit. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void uncaughtExceptionIsLoggedThenOfferedByMail() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler must already be a MoboException before any activity starts.
        assertTrue(handler instanceof MoboException);
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        SecurityManager host = System.getSecurityManager();
        // The previous manager is kept in host and put back in finally, even if an assertion
        // fails.
        System.setSecurityManager(new ExitSeen());
        try {
            exits(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in the list")));
            File[] logs = new File(Global.exceptionLogPath).listFiles();
            // Exactly one log file is expected, so the log folder must hold none from earlier
            // runs.
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("boom in the list"));
            Intent report = shadowOf(mi).getNextStartedActivity();
            assertEquals(ExceptionActivity.class.getName(), report.getComponent().getClassName());

            // The intent that started the report is reused to build a fresh ExceptionActivity.
            Robolectric.buildActivity(ExceptionActivity.class, report).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(mi.getString(R.string.exception_dialog_msg),
                    ((TextView) dialog.findViewById(R.id.normal_content)).getText().toString());
            exits(() -> dialog.findViewById(R.id.normal_ok).performClick());
            Intent send = shadowOf(mi).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("feedback@videoapp.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom in the list"));

            // A second instance covers the cancel button, which must also end the process.
            Robolectric.buildActivity(ExceptionActivity.class, report).setup();
            exits(() -> ShadowDialog.getLatestDialog().findViewById(R.id.normal_cancel).performClick());
        } finally {
            System.setSecurityManager(host);
        }
        close(main);
    }

    private static void exits(Runnable step) {
        try {
            step.run();
            // fail throws an AssertionError, not Exit, so it escapes the catch and fails the test.
            fail("the process did not end");
        } catch (ExitSeen.Exit expected) {
        }
    }

    /** Turns System.exit into an exception the test sees; allows everything else. */
    private static class ExitSeen extends SecurityManager {
        static class Exit extends SecurityException {
        }

        /**
         * The empty permission checks let everything else through, including putting the previous
         * manager back in finally.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown before the process can exit; as a SecurityException it is unchecked and
            // passes out of the Runnable.
            throw new Exit();
        }
    }
}
