package com.talrolio.moboplayer.android.nil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** What the device does under the player in tests: battery state, media on storage, surfaces, keys. */
public final class PlayerDevice {
    private PlayerDevice() {
    }

    /** The sticky battery state the system keeps; BATTERY_STATUS_UNKNOWN is what a TV box reports. */
    public static void battery(int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** A 640x360 video of the given length on external storage, playable by the hard decoder. */
    public static File video(String name, int seconds) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1024]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        return file;
    }

    /** The list the local library hands to MainInterface.startPlay. */
    public static ArrayList<LocalVideoData> list(File... files) {
        ArrayList<LocalVideoData> list = new ArrayList<LocalVideoData>();
        for (File f : files) {
            LocalVideoData d = new LocalVideoData();
            d.absPath = f.getPath();
            d.name = f.getName().substring(0, f.getName().lastIndexOf('.'));
            list.add(d);
        }
        return list;
    }

    /** The window system creates the surface of every SurfaceView shown under root. */
    public static void surfaces(View root) {
        if (root instanceof SurfaceView && root.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                surfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * The player has closed the file it had and waits for a surface: the device makes it, as it
     * does each time the video view is shown again, and the file plays.
     */
    public static void plays(MoboVideoView video, View root) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder();
        PlayerTestSupport.waitFor(() -> video.getPlayState() == MoboVideoView.state_stop && !holder.getCallbacks().isEmpty());
        surfaces(root);
        PlayerTestSupport.waitFor(() -> video.isPlaying());
    }

    /** Runs the main looper for about millis of real time, for the app's timers and worker threads. */
    public static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One press of a key or remote button. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item at position in the popup list shown last. */
    public static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's audio manager takes "key=value" without the closing ';' Robolectric asks for. */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Implementation
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }
}
