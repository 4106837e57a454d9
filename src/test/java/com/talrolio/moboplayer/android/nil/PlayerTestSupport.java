package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.TagLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the player's tests: the stand-in server, the main screen as the app opens it, waiting. */
public final class PlayerTestSupport {
    /** The MediaPlayers the app made, in order. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    private PlayerTestSupport() {
    }

    public static void server() {
        StubServer.start();
    }

    /**
     * The host as a phone: a battery that reports (the app takes a device without one for a TV), its
     * storage mounted, and a MediaPlayer that learns a video's picture size from the file as a device's
     * does. The stand-in site's media (and the player's buffered copies of them, *.mkv) play as 60 s videos.
     */
    public static void phone() {
        ReflectionHelpers.setStaticField(SharedPreverenceLib.class, "sp", null); // a new install's settings
        battery(80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on wifi
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
            players.add(player);
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            return path.startsWith("http://") || path.endsWith(".mkv") ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
        });
    }

    /** The battery reports its level, as it does on every change. */
    public static void battery(int percent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", percent).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A video file on the device's storage; the host's MediaPlayer knows its duration. */
    public static File video(String path, int durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile bytes = new RandomAccessFile(file, "rw")) {
            bytes.setLength(4 << 20); // the size of a video, above the library's smallest
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Runs the main looper until done answers true (at most 20 s of real time, for the app's worker threads on a loaded machine). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A running animation moves the host's clock one frame (16 ms) a pass: slower passes keep
        // the media from playing faster than the app's one-second timers.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run on (the media plays on). */
    public static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The player's one-second refresh, which its timer sends (the host's clock runs only when told). */
    public static void tick(PlayerActivity pa) {
        pa.mHandler.sendEmptyMessage(1110);
        idle();
    }

    /** Lets the media play on to the given second. */
    public static void playTo(int second) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(second * 1000L - media().getCurrentPosition()));
    }

    /**
     * MainInterface as LoadingActivity starts it, with its root fragment (the local list) shown, or
     * as another app opens a file with it.
     */
    public static ActivityController<MainInterface> startMain(Intent intent) throws Exception {
        ActivityController<MainInterface> main = Robolectric.buildActivity(MainInterface.class,
                intent == null ? new Intent() : intent).setup();
        final MainInterface mi = main.get();
        for (int i = 0; i < 1000 && !mi.playedFromOut && mi.fragmentManager.findFragmentById(R.id.content_layout) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the device's clock runs while it starts
        }
        assertTrue(mi.playedFromOut || mi.fragmentManager.findFragmentById(R.id.content_layout) != null);
        return main;
    }

    /** The player MainInterface started (the activity it asked for), playing its first file. */
    public static ActivityController<PlayerActivity> player(MainInterface mi) throws Exception {
        ActivityController<PlayerActivity> player = opened(mi);
        playing(player.get());
        return player;
    }

    /** The player MainInterface started, once open. */
    public static ActivityController<PlayerActivity> opened(MainInterface mi) {
        Intent started = shadowOf(mi).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        RuntimeEnvironment.setQualifiers("+land"); // the device turns to the landscape the player asks for
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, started);
        shadowOf(player.get()).setCallingActivity(mi.getComponentName());
        return player.setup();
    }

    /** The library's way to play: MainInterface.startPlay with the folder's entries, from the one tapped. */
    public static ActivityController<PlayerActivity> library(MainInterface mi, int index, LocalVideoData... entries)
            throws Exception {
        mi.startPlay(index, null, null, new ArrayList<>(Arrays.asList(entries)), -1);
        return player(mi);
    }

    /** A library entry of a file, as the library keeps it. */
    public static LocalVideoData entry(File file) {
        LocalVideoData data = new LocalVideoData();
        data.absPath = file.getPath();
        data.name = Global.getNameOf(file.getPath());
        data.fileFormat = Global.getFileFormat(file.getPath());
        return data;
    }

    /** The player's back button: it ends and hands its list back. */
    public static void quit(ActivityController<PlayerActivity> player) {
        player.get().findViewById(R.id.player_back).performClick();
        player.pause().stop().destroy();
    }

    /** The MediaPlayer playing now. */
    public static MediaPlayer media() {
        return players.get(players.size() - 1);
    }

    /** Waits until the player's view and its MediaPlayer play. */
    public static void playing(PlayerActivity pa) throws Exception {
        waitFor(() -> pa.mMoboVideoView != null && pa.mMoboVideoView.isPlaying()
                && players.get(players.size() - 1).isPlaying());
    }

    /** One tap (then the time for it not to become a double tap) or a double tap on the view. */
    public static void tap(View view, int taps) {
        for (int i = 0; i < taps; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 10, 10);
            touch(view, MotionEvent.ACTION_UP, 10, 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(taps == 1 ? 400 : 100));
        }
    }

    /** One touch event at (x, y) of the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger drag from (x1, y1) to (x2, y2) in ten moves. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The windows the app added to the screen itself (overlays, float windows). */
    public static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Two fingers spreading apart. */
    public static void pinch(View view) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        for (int step = 0; step <= 6; step++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = 160 + (i == 0 ? -1 : 1) * (40 + 20 * step);
                at[i].y = 200;
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle();
    }

    /** Picks an item of the pop-up list last shown. */
    public static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends MainInterface: its release() clears the app's singletons, which must not outlive a test. */
    public static void close(ActivityController<MainInterface> main) {
        main.pause().stop().destroy();
    }

    /** Taps the side-menu entry of a TagLib tag; answers the screen it opened. */
    public static Fragment open(MainInterface mi, String tag) {
        ListView entries = (ListView) mi.findViewById(R.id.left_menu_entries);
        int i = Arrays.asList(TagLib.tagArray).indexOf(tag);
        mi.showMenu();
        entries.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return mi.fragmentManager.findFragmentById(R.id.content_layout);
    }

    public static boolean showsLocalList(MainInterface mi) {
        return mi.fragmentManager.findFragmentById(R.id.content_layout) instanceof LocalVideoList;
    }
}
