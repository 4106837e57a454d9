/*
 * Drives the app's upgrade flow end to end: at start-up, or from the Setting screen, the app asks
 * the test server for its newest version and, when that is newer, shows a dialog with the change
 * log. The first test follows the dialog's upgrade button to DownLoadService, builds that service
 * by hand from the captured intent, polls for its progress notification, then waits for the
 * install intent and checks the downloaded file against the server's size. The second turns the
 * automatic check off and checks by hand, once with an older and once with an equal installed
 * version code. The third starts the service with a null intent.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.close;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.startMain;
import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.service.DownLoadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** The upgrade: the stand-in server offers version 1.1 (code 2) over the installed 1.0 (code 1). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * The served file that the downloaded mobo_new.apk must match in size; it is used only in that
     * final length check.
     */
    private static final String APK = "download.videoapp.example/version_1.1.apk";

    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    @Test
    public void newerVersionFoundAtStartIsDownloadedThenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainInterface> main = startMain(null);
        // The check runs asynchronously after start-up, so the dialog is polled for;
        // upgradeDialog() returns null until a showing dialog with set_t_upgradeinfo exists.
        waitFor(() -> upgradeDialog() != null);
        Dialog dialog = upgradeDialog();
        assertEquals(StubServer.data().getAsJsonObject("upgrade").get("changeLog").getAsString(),
                ((TextView) dialog.findViewById(R.id.set_t_upgradeinfo)).getText().toString());
        dialog.findViewById(R.id.set_p_upgrade_from_server).performClick();
        // Idling the main looper runs the work the click posted, so the dialog is dismissed and
        // the service start is recorded before both are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // Robolectric only records a started service and does not run it, so the test builds the
        // service itself from this intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // create() then startCommand(0, 1) calls onStartCommand with the captured intent, flags 0
        // and start id 1, which begins the download.
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        // Polls up to 400 rounds of 10 ms (about 4 s of real time), running one main-looper task
        // per round, because the download works off the main thread and its notification updates
        // arrive through the main looper; the loop stops as soon as the notification exists, and
        // if it never does, progress stays null and the next assertion fails.
        for (int i = 0; i < 400 && progress == null; i++) {
            Thread.sleep(10);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            progress = shadowOf(notifications).getNotification(DownLoadService.NOTIFICATION_ID);
        }
        // The text must be the localised small title followed by digits and a percent sign, for
        // example that title then "37%".
        assertTrue(shadowOf(progress).getContentText().toString().matches(
                app.getString(R.string.mobo_auto_update_smalltitle) + "\\d+%"));

        final Intent[] install = new Intent[1];
        // The lambda keeps the first started activity in the array, which it can write to because
        // the array reference itself is effectively final; once it is set, the left side of ||
        // ends further polling.
        waitFor(() -> install[0] != null || (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        File apk = new File(downloads, "mobo_new.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(StubServer.fileSize(APK), apk.length());
        // By the time the install intent is sent, the progress notification must already be
        // cancelled.
        assertNull(shadowOf(notifications).getNotification(DownLoadService.NOTIFICATION_ID));
        close(main);
    }

    @Test
    public void checkByHandWithAutomaticCheckOff() throws Exception {
        // Saved under the key the app reads its settings from, before MainInterface starts, so no
        // automatic check runs at start-up and only the button can open a dialog.
        SettingItem saved = new SettingItem();
        saved.updateAutomatic = false;
        new DataSaveLib(RuntimeEnvironment.getApplication(), "name_of_setting_item").saveData(saved);
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        PlayerTestSupport.open(mi, "Setting");
        mi.findViewById(R.id.mobo_setting_btn_update_apk).performClick();
        waitFor(() -> upgradeDialog() != null);
        // Counts every shown dialog that carries the upgrade info view, to prove the manual check
        // opened exactly one.
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown += d.findViewById(R.id.set_t_upgradeinfo) != null ? 1 : 0;
        }
        assertEquals(1, shown);
        upgradeDialog().findViewById(R.id.set_p_cancel).performClick();

        // With the installed version code raised to 2, equal to what the server offers, the next
        // check finds nothing newer: the latest-version toast appears and no dialog.
        shadowOf(mi.getPackageManager()).getInternalMutablePackageInfo(mi.getPackageName()).versionCode = 2;
        mi.findViewById(R.id.mobo_setting_btn_update_apk).performClick();
        waitFor(() -> mi.getString(R.string.setting_upgrade_latest).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(upgradeDialog());
        close(main);
    }

    /** Restarted by the system after its process ended, the download has no intent and stops. */
    @Test
    public void downloadRestartedWithoutItsIntentStops() {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // A null intent, as when the system restarts the service after its process ended, must
        // make the service stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The upgrade dialog on screen, if any. */
    private static Dialog upgradeDialog() {
        // Only the latest dialog is examined; a hidden one, or one without the upgrade info view,
        // counts as none.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.set_t_upgradeinfo) != null ? d : null;
    }
}
