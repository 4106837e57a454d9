package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts one of the two programs in its host, Robolectric, as a device would: the stand-in
 * server, the real Application from the manifest, the launcher activity, the main looper and
 * clock running, every activity the app starts followed. Each screen reached is saved as
 * target/screens/NN-Activity.png and its visible texts are printed. Not part of `mvn test`
 * (run by name, see the README). Properties: start.program (player | fanxing), start.seconds,
 * start.file (a media file opened with ACTION_VIEW; start.duration its length in seconds, default 60),
 * start.taps (view id names, comma-separated; a name that is no view on screen clicks the options-menu
 * item of that id; android:NAME is a framework id), start.tv (no battery, which the player takes for a TV).
 * The host is a phone: a battery, mounted storage, SurfaceViews that get their surface (DeviceSurfaceView),
 * and a MediaPlayer that knows the opened file's length and a 1280x720 picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSurfaceView.class)
public class StartApp {
    private int screens;

    /** Before the Application is created, so what it asks at its start is answered. */
    @BeforeClass
    public static void server() {
        stubserver.StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean fanxing = "fanxing".equals(System.getProperty("start.program"));
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app,
                fanxing ? "com.zaltatro.fanxing.mainframe.FanxingActivity"
                        : "com.talrolio.moboplayer.android.nil.activity.LoadingActivity");
        if (!Boolean.getBoolean("start.tv")) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                    .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file),
                    new ShadowMediaPlayer.MediaInfo(1000 * Integer.getInteger("start.duration", 60), 0));
            next = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file)), "video/*")
                    .setClassName(app, "com.talrolio.moboplayer.android.nil.MainInterface");
        }
        java.util.ArrayDeque<String> taps = new java.util.ArrayDeque<>();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) taps.add(tap.trim());
        }
        Activity current = null;
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
        while (next != null || System.currentTimeMillis() < end || !taps.isEmpty()) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                int orientation = app.getPackageManager().getActivityInfo(next.getComponent(), 0).screenOrientation;
                RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port"); // the device turns
                current = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("== started " + type.getSimpleName());
                next = null;
            }
            run(1500);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null && current != null) started = shadowOf(current).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                shot(current);
                next = started;
            } else if (!taps.isEmpty() && current != null) {
                shot(current);
                String name = taps.poll();
                int id = name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                        : app.getResources().getIdentifier(name, "id", app.getPackageName());
                View view = id == 0 ? null : current.findViewById(id);
                System.out.println("== tap " + name + (id == 0 ? " (no such id)" : view == null ? " (menu item)" : ""));
                if (view != null) view.performClick();
                else if (id != 0) shadowOf(current).clickMenuItem(id);
            }
        }
        run(1500);
        shot(current);
    }

    /** Runs the main looper and its clock, in step with real time (the app's own timers run on threads). */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void shot(Activity activity) throws Exception {
        if (activity == null) return;
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        printTexts(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
