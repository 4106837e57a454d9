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
import android.view.KeyEvent;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;

import com.talrolio.moboplayer.android.nil.PlayerDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts one of the two programs in its host, Robolectric, as a device would: the stand-in
 * server, the real Application from the manifest, the launcher activity, the main looper and
 * clock running, every activity the app starts followed. Each screen reached is saved as
 * target/screens/NN-Activity.png and its visible texts are printed. Not part of `mvn test`
 * (run by name, see the README). Properties: start.program (player | fanxing), start.seconds,
 * start.file (a media file opened with ACTION_VIEW; start.duration the length in seconds of every media file, default 60),
 * start.taps (comma-separated steps: a view id name taps that view (one that takes touches, not clicks, gets a
 * finger's tap), else the menu item of that title
 * (an action bar item or a row of a menu list showing), else the options-menu item of that id;
 * android:NAME is a framework id; name=text types into it, name#n taps row n of its list, back sends
 * the Back key), start.device (phone, the default, or tv: no battery, which the
 * player takes for a TV), start.media (a folder whose files are copied into the device's storage).
 * The host is a phone: a battery, mounted storage, SurfaceViews that get their surface (DeviceSurfaceView),
 * an audio manager that takes parameters as a device does, and a MediaPlayer that opens every file
 * that exists and every stream the stand-in site serves (start.duration long, a 1280x720 picture).
 * A screen that finishes gives way to the nearest one below it that has not finished, which gets its result if it
 * asked for one (with none left the app has finished and the run stops); the screen turns only for an activity that
 * asks for an orientation, and back when it finishes; each toast shown is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceSurfaceView.class, DeviceSurfaceView.GL.class, PlayerDevice.DeviceAudioManager.class})
public class StartApp {
    private int screens;
    private static int toasts;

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
        if (!"tv".equals(System.getProperty("start.device"))) { // a TV box has no battery
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                    .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        ShadowMediaPlayer.MediaInfo length = new ShadowMediaPlayer.MediaInfo(1000 * Integer.getInteger("start.duration", 60), 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable(ReflectionHelpers.getField(source, "dataSource")) ? length : null);
        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            next = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file)), "video/*")
                    .setClassName(app, "com.talrolio.moboplayer.android.nil.MainInterface");
        }
        String media = System.getProperty("start.media");
        if (media != null && !media.isEmpty()) putMedia(app, new File(media));
        java.util.ArrayDeque<String> taps = new java.util.ArrayDeque<>();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) taps.add(tap.trim());
        }
        Activity current = null;
        java.util.ArrayDeque<org.robolectric.android.controller.ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
        java.util.Map<Activity, Intent> asked = new java.util.HashMap<>(); // a screen started for a result: its request
        java.util.Map<Object, Boolean> turnedFrom = new java.util.HashMap<>(); // a screen that turned the device: whether it was landscape before
        Intent request = null;
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
        while (next != null || System.currentTimeMillis() < end || !taps.isEmpty()) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                int orientation = app.getPackageManager().getActivityInfo(next.getComponent(), 0).screenOrientation;
                boolean land = ActivityInfo.isFixedOrientationLandscape(orientation);
                boolean turned = (land || ActivityInfo.isFixedOrientationPortrait(orientation)) && turn(app, land);
                org.robolectric.android.controller.ActivityController<? extends Activity> below = stack.peek();
                if (below != null) below.pause().stop();
                org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next);
                if (request != null) {
                    shadowOf(screen.get()).setCallingActivity(current.getComponentName());
                    asked.put(screen.get(), request);
                }
                stack.push(screen.setup());
                if (turned) turnedFrom.put(screen, !land);
                if (below != null && below.get().isFinishing()) { // it finished as it started this one: the system destroys it
                    stack.remove(below);
                    below.destroy();
                }
                current = stack.peek().get();
                System.out.println("== started " + type.getSimpleName());
                next = null;
            }
            run(1500);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null && current != null) started = shadowOf(current).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                ShadowActivity.IntentForResult forResult = current == null ? null : shadowOf(current).peekNextStartedActivityForResult();
                request = forResult != null && forResult.intent.filterEquals(started)
                        ? shadowOf(current).getNextStartedActivityForResult().intent : null;
                shot(current);
                next = started;
            } else if (current != null && current.isFinishing()) {
                // Back to the nearest screen below that has not finished, as the system would bring it back, in the
                // orientation the device had before the finished screen turned it, with the result it asked for.
                org.robolectric.android.controller.ActivityController<? extends Activity> gone = stack.pop();
                Activity done = gone.pause().stop().destroy().get();
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("== app finished");
                    return;
                }
                Boolean before = turnedFrom.remove(gone);
                if (before != null && turn(app, before)) stack.peek().configurationChange();
                stack.peek().restart();
                if (asked.containsKey(done) && stack.peek().get().getComponentName().equals(done.getCallingActivity())) {
                    shadowOf(stack.peek().get()).receiveResult(asked.remove(done), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                }
                current = stack.peek().resume().get();
                System.out.println("== back to " + current.getClass().getSimpleName());
            } else if (!taps.isEmpty() && current != null) {
                shot(current);
                act(app, current, taps.poll());
                end = Math.max(end, System.currentTimeMillis() + 3000);
            }
        }
        run(1500);
        shot(current);
    }

    /**
     * One step of start.taps: "name" taps the view with that id (else the menu item of that title,
     * else the options-menu item of that id), "name=text" types the text into it, "name#n" taps row n
     * of the list at or inside it, "back" presses the Back key; the view is looked for on the screen,
     * then in the dialog showing over it.
     */
    private static void act(Application app, Activity current, String step) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (step.equals("back")) { // the key goes to the dialog showing over the screen, else the screen
            System.out.println("== back");
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null && dialog.isShowing() && ownerOf(dialog) == current) dialog.dispatchKeyEvent(key);
                else current.dispatchKeyEvent(key);
            }
            return;
        }
        int eq = step.indexOf('='), row = step.indexOf('#');
        String name = eq >= 0 ? step.substring(0, eq) : row >= 0 ? step.substring(0, row) : step;
        int id = name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id == 0 ? null : current.findViewById(id);
        if (view == null && id != 0 && dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View item = view != null || eq >= 0 || row >= 0 || popup == null || !popup.isShowing() ? null : titled(popup.getContentView(), name);
        if (item == null && view == null && eq < 0 && row < 0) item = titled(current.getWindow().getDecorView(), name);
        if (item != null) {
            System.out.println("== tap menu item " + name);
            if (item.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                int n = list.getPositionForView(item);
                list.performItemClick(item, n, list.getItemIdAtPosition(n));
            } else item.performClick();
            return;
        }
        while (row >= 0 && view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            view = ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0) : null;
        }
        System.out.println("== " + (eq >= 0 ? "type into " : "tap ") + step.substring(0, eq >= 0 ? eq : step.length())
                + (id == 0 ? " (no such id)" : view == null ? " (menu item)" : ""));
        if (view == null) {
            if (id != 0 && eq < 0 && row < 0) shadowOf(current).clickMenuItem(id);
            return;
        }
        if (eq >= 0 && view instanceof TextView) ((TextView) view).setText(step.substring(eq + 1));
        else if (row >= 0 && view instanceof android.widget.AdapterView) {
            int n = Integer.parseInt(step.substring(row + 1));
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            View rowView = list.getChildAt(n - list.getFirstVisiblePosition());
            if (rowView != null && rowView.hasOnClickListeners()) rowView.performClick(); // the row takes the tap itself
            else list.performItemClick(null, n, n);
        } else if (eq < 0 && !view.isClickable() && !view.hasOnClickListeners()) { // it takes touches: a finger's tap
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            }
        } else if (eq < 0) view.performClick();
    }

    /**
     * The device turns to landscape or portrait and tells the app, as the system does (the turn gives its resources the
     * system's locale); staying in the same orientation changes no configuration.
     */
    private static boolean turn(Application app, boolean land) {
        if (land == (app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)) return false;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        return true;
    }

    /** A menu item titled title under root: an action bar item, or a row of a menu list. */
    private static View titled(View root, String title) {
        if (!root.isShown()) return null;
        if (root instanceof android.support.v7.view.menu.MenuView.ItemView
                && title.equals(String.valueOf(((android.support.v7.view.menu.MenuView.ItemView) root).getItemData().getTitle()))) {
            return root;
        }
        if (root.getParent() instanceof android.widget.AdapterView && title.equals(texts(root).trim())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = titled(((ViewGroup) root).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts showing in view and under it, one a line ("  TEXT"). */
    private static String texts(View view) {
        if (!view.isShown()) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return "  " + ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The device's media player opens a file that exists and a stream that the site serves. */
    private static boolean playable(String source) {
        if (new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source).isFile()) return true;
        if (!source.startsWith("http")) return false;
        try {
            java.net.HttpURLConnection site = (java.net.HttpURLConnection) new java.net.URL(source).openConnection();
            int code = site.getResponseCode();
            site.disconnect();
            return code < 400;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The device's storage holds the given files (same relative paths) and is mounted as its one volume. */
    private static void putMedia(Application app, File from) throws java.io.IOException {
        java.nio.file.Path src = from.toPath(), ext = android.os.Environment.getExternalStorageDirectory().toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(src)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = ext.resolve(src.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) java.nio.file.Files.createDirectories(to);
                else java.nio.file.Files.copy(f, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.os.storage.StorageManager) app.getSystemService(android.content.Context.STORAGE_SERVICE))
                .addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", ext.toFile(), "Storage",
                        android.os.Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED).build());
    }

    /** Runs the main looper and its clock, in step with real time (the app's own timers run on threads); prints each toast shown. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            java.util.List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            while (toasts < shown.size()) System.out.println("== toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts++)), "text"));
        }
    }

    private void shot(Activity activity) throws Exception {
        if (activity == null) return;
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A first frame starts what runs from the first draw (fades); the saved frame comes later.
        draw(root, new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        printTexts(root);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas);
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
            // The dialog over the dimmed screen, centred as its window would be.
            View top = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.drawColor(0x99000000);
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            draw(top, canvas);
            canvas.restore();
        }
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("-- popup");
            printTexts(popup.getContentView());
        }
        // Windows the app adds over every screen (a float window), where they are placed.
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) Shadow.extract(
                activity.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if (window.isShown() && at.type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    && at.type != android.view.WindowManager.LayoutParams.TYPE_TOAST) {
                System.out.println("-- window");
                printTexts(window);
                canvas.save();
                canvas.translate(at.x, at.y);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the window at the device's time, as its frames are: a running fade as far as it has run, a finished one kept at its end. */
    private static void draw(View root, Canvas canvas) {
        Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attached != null) ReflectionHelpers.setField(attached, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    private static android.content.Context ownerOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private static void printTexts(View view) {
        System.out.print(texts(view));
    }
}
