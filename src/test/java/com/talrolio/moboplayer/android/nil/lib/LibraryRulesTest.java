/*
 * Robolectric tests, run on a bare Application and Activity, of what a full storage scan takes
 * into the local library and how a folder sorts its videos. Before each test phone() gives the
 * storage root, MainInterface.mSettingItem gets fresh settings that the tests change between
 * scans, and a plain activity is set up; afterwards the video library singleton is released and
 * every decode format reset, so a format closed in one test does not hide files in another. scan()
 * turns each scan's result into one sorted string, which the tests compare exactly.
 */
package com.talrolio.moboplayer.android.nil.lib;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.waitFor;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.file;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.phone;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.SettingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/** What a full scan of the storage takes into the library, and how a folder's videos sort. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryRulesTest {
    private Activity activity;
    private File storage;

    @Before
    public void device() throws Exception {
        storage = phone();
        MainInterface.mSettingItem = new SettingItem();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void end() {
        LocalVideoDataLib.getInstance(activity).release();
        LocalDecodeModelLib.getInstance(activity).resetAllFormat(activity);
    }

    /** The library a full scan makes: "folder: file type, ..." by folder name. */
    String scan() throws Exception {
        // A one-slot holder the handler fills with the finished message's result; other message
        // kinds are ignored.
        final Object[] found = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LocalVideoScanLib.msg_scan_finished) found[0] = msg.obj;
            }
        };
        new LocalVideoScanLib(activity, handler, null, LocalVideoScanLib.scan_type_all).start();
        waitFor(() -> found[0] != null);
        // A TreeMap by folder name and a TreeSet of "name.format" make the string independent of
        // the HashMap's order and the scan's order, e.g. "{Movies=a.MKV e.mp4mbo, Music=f.mp3}".
        TreeMap<String, String> folders = new TreeMap<String, String>();
        for (LocalFolderData folder : ((HashMap<?, LocalFolderData>) found[0]).values()) {
            TreeSet<String> files = new TreeSet<String>();
            for (LocalVideoData v : folder.getChildrenList()) files.add(v.name + "." + v.fileFormat);
            // Hidden videos are kept in the encrypt list, so they are merged here with the
            // ordinary ones.
            for (LocalVideoData v : folder.getEncryptList()) files.add(v.name + "." + v.fileFormat);
            folders.put(folder.name, String.join(" ", files));
        }
        return folders.toString();
    }

    @Test
    public void excludedFoldersAndFilesUnderTheSizeThresholdAreLeftOut() throws Exception {
        file("Movies/a.mp4", 4);
        file("Movies/clip.mp4", 1);
        file("Download/b.mp4", 4);
        file("Download/Old/c.mp4", 4);
        MainInterface.mSettingItem.evacuantFolderList.add(new File(storage, "Download").getPath());
        // Excluding Download also leaves out its subfolder Old, and clip.mp4 (size 1) is under the
        // default size threshold.
        assertEquals("{Movies=a.mp4}", scan());
        MainInterface.mSettingItem.setDonotScanLessThan(0.5);
        // A threshold of 0.5 takes clip.mp4 in.
        assertEquals("{Movies=a.mp4 clip.mp4}", scan());
    }

    @Test
    public void hiddenFoldersAreScannedOnlyWithTheSetting() throws Exception {
        file(".private/a.mp4", 4);
        file("Movies/b.mp4", 4);
        // The hidden folder is skipped by default.
        assertEquals("{Movies=b.mp4}", scan());
        MainInterface.mSettingItem.setScanHidenFolder(true);
        assertEquals("{.private=a.mp4, Movies=b.mp4}", scan());
    }

    @Test
    public void mediaIsKnownByItsExtensionAndAClosedFormatIsLeftOut() throws Exception {
        file("Movies/a.MKV", 4);
        file("Movies/b.avi", 4);
        file("Movies/c.txt", 4);
        file("Movies/d.srt", 4);
        file("Movies/e.mp4mbo", 4); // a hidden video
        file("Music/f.mp3", 4);
        file("Android/data/app/g.mp3", 4); // an app's own sounds
        file("Android/data/app/h.mp4", 4);
        LocalDecodeModelLib.getInstance(activity).changeDecodeMode("avi", LocalDecodeModelLib.decode_mode_closed);
        // a.MKV stays (the extension's case does not matter), b.avi goes because its format is
        // closed, c.txt and d.srt are not media, e.mp4mbo comes from the encrypt list, g.mp3 under
        // Android/data is left out while h.mp4 there stays under its folder name "app".
        assertEquals("{Movies=a.MKV e.mp4mbo, Music=f.mp3, app=h.mp4}", scan());
    }

    /**
     * Name and format come from the path, e.g. "/m/a.mkv" gives name "a" and format "mkv".
     */
    static LocalVideoData video(String path, long size, long date, long seconds, String resolution) {
        LocalVideoData v = new LocalVideoData();
        v.absPath = path;
        v.name = Global.getNameOf(path);
        v.fileFormat = Global.getFileFormat(path);
        v.fileSize = size;
        v.lastModifyTime = date;
        v.videoFullTime = seconds;
        v.resolution = resolution;
        return v;
    }

    @Test
    public void eachSortOrderAndItsReverse() throws Exception {
        LocalFolderData folder = new LocalFolderData();
        folder.add(video("/m/a.mkv", 3, 2, 300, "640x360"));
        folder.add(video("/m/b.mp4", 1, 1, 200, "1920x1080"));
        folder.add(video("/m/c.avi", 2, 3, 100, "1280x720"));
        String[] orders = { "abc", "bca", "cab", "bac", "cba", "acb" }; // name, size, format, date, duration, resolution
        for (int i = 0; i < orders.length; i++) {
            // Ascending by size gives b(1), c(2), a(3), that is "bca"; by resolution 640x360 <
            // 1280x720 < 1920x1080 gives "acb"; with no ties, descending is the exact reverse.
            folder.sort(i, true);
            assertEquals(orders[i], names(folder));
            folder.sort(i, false);
            assertEquals(new StringBuilder(orders[i]).reverse().toString(), names(folder));
        }
    }

    static String names(LocalFolderData folder) {
        StringBuilder s = new StringBuilder();
        for (LocalVideoData v : folder.getChildrenList()) s.append(v.name);
        return s.toString();
    }
}
