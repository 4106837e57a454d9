package com.talrolio.moboplayer.android.nil.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PlayerTestSupport;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;

/** The device the local library runs on in these tests: a phone with its storage, and the library's screens. */
public final class LocalTestSupport {
    private LocalTestSupport() {
    }

    /**
     * A phone (it has a battery) whose storage, empty, is mounted and known as its volume, with the
     * app freshly installed (the settings file the app keeps open belongs to the last test's app).
     */
    public static File phone() throws Exception {
        ReflectionHelpers.setStaticField(SharedPreverenceLib.class, "sp", null);
        Application app = RuntimeEnvironment.getApplication();
        PlayerTestSupport.battery(80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(ext.toPath())) {
            old.sorted(java.util.Comparator.reverseOrder()).filter(f -> !f.equals(ext.toPath())).forEach(f -> f.toFile().delete());
        }
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", ext, "Storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        Global.lastViewedFolderIndex = 0;
        return ext;
    }

    /**
     * A device's media store that has not indexed the files yet: it lists none and deletes none
     * (the host's own store refuses a delete that names no row by its id).
     */
    public static void unindexedMediaStore() {
        Robolectric.setupContentProvider(Unindexed.class, MediaStore.AUTHORITY);
    }

    public static class Unindexed extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A file of mb megabytes at path under the storage. */
    public static File file(String path, double mb) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength((long) (mb * 1024 * 1024));
        }
        return f;
    }

    /** A video saved through the media store into dir (the store makes its name unique). */
    public static File indexed(String dir, String name, double mb) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.RELATIVE_PATH, dir);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] { MediaStore.Video.Media.DATA }, null, null, null)) {
            c.moveToFirst();
            String rel = c.getString(0).substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
            return file(rel, mb);
        }
    }

    /** A video entry as the scan makes it for f. */
    public static LocalVideoData video(File f) {
        LocalVideoData d = new LocalVideoData();
        d.absPath = f.getAbsolutePath();
        d.name = Global.getNameOf(d.absPath);
        d.fileFormat = Global.getFileFormat(d.absPath);
        d.fileSize = f.length();
        d.formatSizeString = Global.formatFileSize(d.fileSize);
        d.lastModifyTime = f.lastModified();
        return d;
    }

    /** The library as an earlier run stored it, each video in the folder of its parent. */
    public static void storeLibrary(LocalVideoData... videos) {
        HashMap<String, LocalFolderData> map = new HashMap<String, LocalFolderData>();
        for (LocalVideoData v : videos) {
            File dir = new File(v.absPath).getParentFile();
            LocalFolderData folder = map.get(Global.getNameOf(dir.getPath()));
            if (folder == null) {
                folder = new LocalFolderData();
                folder.absPath = dir.getPath();
                folder.name = dir.getName();
                map.put(Global.getNameOf(dir.getPath()), folder);
            }
            folder.add(v);
        }
        new DataSaveLib(RuntimeEnvironment.getApplication(), "name_of_local_media_library").saveData(map);
    }

    /** The local list once its start-up scan is over. */
    public static LocalVideoList settled(MainInterface mi) throws Exception {
        final LocalVideoList lv = (LocalVideoList) mi.fragmentManager.findFragmentById(R.id.content_layout);
        waitFor(() -> !lv.scanThreadList.isEmpty() && !scanning(lv));
        pause(600);
        return lv;
    }

    public static boolean scanning(LocalVideoList lv) {
        for (Thread t : lv.scanThreadList) {
            if (t.isAlive()) return true;
        }
        return false;
    }

    /** Lets ms of real time pass with the main looper running (the screens' timers are threads). */
    public static void pause(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Row i of a list as its adapter draws it. */
    public static View row(android.widget.AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks item i of the popup menu that is showing. */
    public static void pickPopup(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
