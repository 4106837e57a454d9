/*
 * Runs as a background thread that finds video files and groups them into LocalFolderData entries
 * keyed by folder name, reporting progress to a Handler. The constructor sets the mode: the path
 * constructor stores appointPath for scan_type_appoint, the map constructor seeds folderMap from
 * earlier results and finds the storage root, and the keyword constructor makes run call search
 * instead. run dispatches on scan_type. Each file found passes through getVideoData and
 * addVideoItem, which creates folders through addFolderItem and filters by exclusion, size and
 * type. Except in appointed scans, the map is saved under the store LocalVideoDataLib reads, and
 * msg_scan_finished is posted; setIsStoped from another thread halts adding and messaging.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LocalVideoScanLib extends Thread {
    Context mContext = null;
    Handler mHandler = null;
    LocalDecodeModelLib mLocalDecodeModelLib = null;

    /**
     * Keyed by getFileName of the folder path. Two folders with the same name therefore share one
     * key, and the first one added keeps it.
     */
    HashMap<String, LocalFolderData> folderMap = new HashMap<String, LocalFolderData>();

    String sdcardPath = null;
    File sdcardFile = null;
    File rootFile = null;
    String searchKeyWords = null;

    String appointPath = null;

    /**
     * false only for the keyword constructor, which sends run to search instead of a scan.
     */
    boolean isScanFlag = true;

    /**
     * Compared against the scan_type_* constants in run to pick the scan.
     */
    int scan_type = 1;

    /**
     * In bytes; a setting of 5 megabytes becomes 5 * 1024 * 1024 = 5,242,880. Appointed scans
     * ignore it.
     */
    double donotScanLessThan = 0;

    /**
     * volatile so a setIsStoped call from another thread is seen by the scanning thread.
     */
    volatile boolean isStoped = false;

    int flag = 0;

    /**
     * Compared against lowercased folder paths; matching folders drop music files only.
     */
    private String excludePath = "/android/data";

    /**
     * Used only when StorageList reports no volumes. Top-level entries of "/" whose names contain
     * any of these substrings are scanned, e.g. "/storage" or "/mnt".
     */
    private final String[] storageKeyWords = new String[]{
            "usb",
            "usbhost0",
            "usbhost1",
            "otg",
            "sdcard",
            "storage",
            "ext",
            "flash",
            "mnt",
            "media",
    };

    /**
     * "what" values posted through sendMsg.
     */
    public static final int msg_no_sdcard = 1110;
    public static final int msg_video_found = 1111;
    public static final int msg_video_folder_found = 1112;
    public static final int msg_scan_finished = 1113;
    public static final int msg_quick_scan_finished = 1114;
    public static final int msg_no_media = 1115;
    public static final int msg_search_finished = 1117;

    public static final int scan_type_all = 111;
    public static final int scan_type_current = 112;
    public static final int scan_type_appoint = 113;
    public static final int scan_type_quick = 114;

    /** ISO 中视频的最小大小，单位：字节 **/
    public final static int minSizeOfVideoInIso = 10 * 1024 * 1024;

    public final static String thumbnail_image_format = ".png";

    /**
     * Returns -1 for null. On API 9 and up it returns File.getTotalSpace, which is 0 for a path
     * that is not a partition. Older APIs return 0 for a missing path, else block size times block
     * count. scanPathFolderOf skips directories whose total is 0.
     */
    @TargetApi(9)
    public static long getTotalSpace(File path) {
        if (path == null) {
            return -1;
        } else if (android.os.Build.VERSION.SDK_INT >= 9) {
            return path.getTotalSpace();
        } else if (!path.exists()) {
            return 0;
        } else {
            StatFs stats = new StatFs(path.getPath());
            // Both factors are widened to long before multiplying, so 4096-byte blocks × 1,000,000
            // blocks give 4,096,000,000 instead of overflowing int.
            return (long) stats.getBlockSize() * (long) stats.getBlockCount();
        }
    }


    public LocalVideoScanLib(Context con, Handler handler, int type, String path) {
        scan_type = type;
        mContext = con;
        mHandler = handler;
        appointPath = path;

        mLocalDecodeModelLib = new LocalDecodeModelLib(con);

        isScanFlag = true;

        donotScanLessThan = MainInterface.mSettingItem.getDonotScanLessThan() * 1024 * 1024;
    }

    /**
     * Sets neither the decode model nor rootFile.
     */
    public LocalVideoScanLib(Context con, Handler handler, String keyWords) {
        mContext = con;
        mHandler = handler;
        searchKeyWords = keyWords;

        isScanFlag = false;
    }

    public LocalVideoScanLib(Context con, Handler handler, HashMap<String, LocalFolderData> map, int type) {
        scan_type = type;

        mContext = con;
        mHandler = handler;

        if (map != null)
            folderMap.putAll(map);

        mLocalDecodeModelLib = new LocalDecodeModelLib(con);
        sdcardPath = Environment.getExternalStorageDirectory().toString();
        sdcardFile = new File(sdcardPath);
        // Starts from the external storage directory's parent; changeRootFile then climbs to its
        // top-level ancestor.
        rootFile = sdcardFile.getParentFile();
        changeRootFile();

        isScanFlag = true;

        donotScanLessThan = MainInterface.mSettingItem.getDonotScanLessThan() * 1024 * 1024;
    }

    /**
     * Climbs while the path has more than one named segment. "/storage/emulated" splits into ["",
     * "storage", "emulated"] (3 parts), so it moves to "/storage", which splits into 2 parts and
     * stops.
     */
    public void changeRootFile() {
        if (rootFile.getAbsolutePath().split("/").length > 2) {
            rootFile = rootFile.getParentFile();
            changeRootFile();
        }
    }

    public void setIsStoped(boolean stoped) {
        isStoped = stoped;
    }

    private void quickScan() {
        quickScanMediaInfo();
    }

    /**
     * Queries MediaStore for the DATA column of every external video and files each path under its
     * parent directory. The cursor is closed in finally even when adding throws.
     */
    private void quickScanMediaInfo() {
        String[] videoColumns = {MediaStore.Video.Media.DATA,};
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, null);

        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(path);

                addVideoItem(getVideoData(file), file.getParent());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Looks only at the direct files of the folder and does not recurse into subfolders.
     */
    private void quickScanFolderOf(File file) {
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            int length = files.length;

            for (int i = 0; i < length; i++) {
                File tempFile = files[i];

                if (!tempFile.isDirectory()) {
                    String filePath = tempFile.getAbsolutePath();

                    if (mLocalDecodeModelLib.checkIsMedia(filePath)) {
                        addVideoItem(getVideoData(tempFile), file.getAbsolutePath());
                    } else {
                        operateISOFile(filePath);
                    }
                }
            }
        }

    }

    private void scanAll() {
        // The cast requires mContext to be an Activity. Volume paths come first, the keyword guess
        // second, and the children of rootFile are used only when both yield nothing.
        String[] tempPathArray = new StorageList((Activity) mContext).getVolumePaths();

        if (tempPathArray == null || tempPathArray.length == 0) {
            tempPathArray = getPossibleFolder();
        }

        if (tempPathArray != null && tempPathArray.length > 0) {
            for (int i = 0; i < tempPathArray.length; i++) {
                scanPathFolderOf(new File(tempPathArray[i]));
            }
        } else {
            File[] childrenList = rootFile.listFiles();

            for (int i = 0; i < childrenList.length; i++) {
                scanPathFolderOf(childrenList[i]);
            }
        }
    }

    /**
     * 扫描指定目录或是根路径下的文件夹
     * 将文件夹递归扫完(在指定目录或是之下)
     */
    private void scanPathFolderOf(File file) {
        // Anything failing this test falls to the else branch, including a hidden or excluded
        // directory, and is checked as a single file filed under its parent.
        if (file.isDirectory() && !isHiddenFolder(file.getName()) && !isExclusived(file.getAbsolutePath())) {
            // A total of 0 skips the directory and its whole subtree.
            if (getTotalSpace(file) != 0) {
                File[] childrenList = file.listFiles();

                int length = 0;

                if (childrenList != null && (length = childrenList.length) > 0) {
                    for (int i = 0; i < length; i++) {
                        File tempFile = childrenList[i];

                        if (tempFile.isFile()) {
                            String filePath = tempFile.getAbsolutePath();

                            if (mLocalDecodeModelLib.checkIsMedia(filePath)) {
                                // The folder passed is the directory being listed, so each video
                                // is filed under its direct parent.
                                addVideoItem(getVideoData(tempFile), file.getAbsolutePath());
                            } else {
                                operateISOFile(filePath);
                            }
                        } else {
                            scanPathFolderOf(tempFile);
                        }
                    }
                }
            }
        } else {
            String filePath = file.getAbsolutePath();

            if (mLocalDecodeModelLib.checkIsMedia(file.getAbsolutePath())) {
                addVideoItem(getVideoData(file), file.getParent());
            } else {
                operateISOFile(filePath);
            }
        }
    }

    private void operateISOFile(String path) {
    }

    /**
     * Ignored once stopped. Only the first folder with a given name is added, and excluded paths
     * never are. Each addition posts msg_video_folder_found with a copy of the map, which the UI
     * reads while this thread goes on adding.
     */
    private void addFolderItem(LocalFolderData data) {
        if (isStoped) {
            return;
        }

        // getFileName cuts at the last ".", so "/sdcard/My.Videos" gives the key "My".
        String name = getFileName(data.absPath);

        if (name == null) {
            return;
        }

        if (!folderMap.containsKey(name) && !new FolderExcludeCheckLib().checkFolder(data.absPath)) {
            folderMap.put(name, data);
            sendMsg(msg_video_folder_found, new HashMap<String, LocalFolderData>(folderMap));

        }
    }

    private void addVideoItem(LocalVideoData data, String folderPath) {
        // Checks run in order: stopped or excluded folder, invalid media (skipped except in
        // appointed scans), then music inside an android/data path.
        if (isStoped || new FolderExcludeCheckLib().checkFolder(folderPath)) {
            return;
        }

        if (LocalDecodeModelLib.isInvalidate(data.absPath) && scan_type != scan_type_appoint) {
            return;
        }

        if (folderPath.toLowerCase().contains(excludePath) && LocalDecodeModelLib.checkIsMusic(data.absPath)) {
            return;
        }

        boolean hasContainedFolder = false;
        // Reuses the folder when its key exists. Otherwise it tries to create one, which can fail
        // when stopped or excluded; tempFolderData then stays null and the file is dropped.
        LocalFolderData tempFolderData = folderMap.get(getFileName(folderPath));

        if (tempFolderData != null) {
            hasContainedFolder = true;
        } else {
            addFolderItem(getFolderData(folderPath));
            tempFolderData = folderMap.get(getFileName(folderPath));
        }

        if (tempFolderData != null) {
            // hasContains keeps files already in a seeded folder from being added twice on a
            // rescan.
            if ((data.fileSize >= donotScanLessThan || scan_type == scan_type_appoint)
                    && !tempFolderData.hasContains(data)) {
                tempFolderData.add(data);
            } else {
                // drop the folder again if it was only created for this file
                if (!hasContainedFolder) {
                    // The copy already posted by addFolderItem still lists the folder; only later
                    // copies and the final map lose it.
                    folderMap.remove(getFileName(folderPath));
                }

            }
        }
    }


    private void search() {
        if (rootFile == null) {
            return;
        }

        File[] childrenList = rootFile.listFiles();

        for (int i = 0; i < childrenList.length; i++) {
        }
    }

    /**
     * Rescans the direct files of every known folder, checking the stop flag between folders.
     */
    void scanCurrentFolder() {
        Iterator<String> iterator = folderMap.keySet().iterator();

        while (iterator.hasNext() && !isStoped) {
            quickScanFolderOf(new File(folderMap.get(iterator.next()).absPath));
        }
    }

    /**
     * Uses only the first folder the map's iteration yields. It sums its children's sizes and
     * removes each child smaller than 1/30 of the total. For example, 900, 40 and 20 MB give 960
     * MB and a threshold of 32 MB, so the 20 MB entry goes.
     */
    private void removeInvalidateInIso() {
        if (folderMap != null && folderMap.size() > 0) {
            LocalFolderData folderData = null;

            Iterator<String> iterator = folderMap.keySet().iterator();

            if (iterator.hasNext()) {
                String path = iterator.next();

                folderData = folderMap.get(path);
            }

            if (folderData != null) {
                ArrayList<LocalVideoData> list = folderData.getChildrenList();

                long size = 0;
                int i;

                for (i = 0; i < list.size(); i++) {
                    size += list.get(i).fileSize;
                }

                // A total of 0 or 1 byte leaves the list unchanged.
                if (size > 1) {
                    size /= 30;

                    for (i = list.size() - 1; i >= 0; i--) {
                        LocalVideoData tmpData = list.get(i);

                        if (tmpData.fileSize < size) {
                            folderData.remove(tmpData);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void run() {
        if (isScanFlag) {
            // Appointed scans leave the saved library unpruned and, further down, unsaved.
            if (scan_type != scan_type_appoint) {
                LocalVideoDataLib.getInstance(mContext).removeInvalidate();
            }

            if (scan_type_quick == scan_type) {
                try {
                    // An exception is swallowed, so the known folders are still rescanned and
                    // empty ones dropped after a failed MediaStore query.
                    quickScan();
                } catch (Exception e) {
                }

                scanCurrentFolder();

                checkInvalidate();

            } else if (scan_type == scan_type_all) {
                try {
                    scanAll();
                    // Inside the try, so an exception in scanAll also skips dropping empty
                    // folders.
                    checkInvalidate();
                } catch (Exception e) {
                }

            } else if (scan_type == scan_type_current) {
                scanCurrentFolder();
            } else if (scan_type == scan_type_appoint) {
                scanPathFolderOf(new File(appointPath));

                // Only this exact path triggers the size pruning.
                if (appointPath.equals("/mnt/iso")) {
                    removeInvalidateInIso();
                }
            }

            // Written under the store name LocalVideoDataLib.readData loads from.
            if (scan_type != scan_type_appoint && !isStoped) {
                DataSaveLib dataSaveLib = new DataSaveLib(mContext, "name_of_local_media_library");
                dataSaveLib.saveData(folderMap);
            }

            // Posts the live map, not a copy; sendMsg suppresses it once stopped.
            sendMsg(msg_scan_finished, folderMap);
        } else {
            search();

            sendMsg(msg_search_finished, null);
        }
    }

    /**
     * Drops folders that ended up with no children. Keys are collected first, then removed, to
     * avoid ConcurrentModificationException.
     */
    private void checkInvalidate() {
        Iterator<String> iterator = folderMap.keySet().iterator();
        ArrayList<String> tmpList = new ArrayList<String>();

        while (iterator.hasNext()) {
            String key = iterator.next();
            LocalFolderData tmpData = folderMap.get(key);

            if (tmpData.getChildrenCount() == 0) {
                tmpList.add(key);
            }
        }

        int l = tmpList.size();

        for (int i = 0; i < l; i++) {
            folderMap.remove(tmpList.get(i));
        }
    }

    private boolean isHiddenFolder(String folderName) {
        // A null name counts as hidden. Names starting with "." are hidden unless the
        // scanHidenFolder setting is on.
        if (folderName == null || (folderName.startsWith(".") && !MainInterface.mSettingItem.scanHidenFolder)) { // .Trash-1000
            return true;
        } else {
            return false;
        }
    }

    private boolean isExclusived(String path) {
        return new FolderExcludeCheckLib().checkFolder(path);
    }

    /**
     * Nothing is sent without a handler, while the Activity is finishing, or after stop. At the end
     * of a scan msg.obj is the live folderMap.
     */
    private void sendMsg(int what, Object obj) {
        // The cast requires mContext to be an Activity.
        if (mHandler != null && !((Activity) mContext).isFinishing()&& !isStoped) {
            Message msg = new Message();
            msg.what = what;

            if (obj != null) {
                msg.obj = obj;
            }

            mHandler.sendMessage(msg);
        }
    }

    private LocalFolderData getFolderData(String path) {
        return getFolderData(new File(path));
    }

    private LocalFolderData getFolderData(File file) {
        LocalFolderData result = new LocalFolderData();

        result.absPath = file.getAbsolutePath();
        result.name = file.getName();

        return result;
    }

    private LocalVideoData getVideoData(String path) {
        return getVideoData(new File(path));
    }

    /**
     * Fills path, format, size, name, modification time and a formatted size string. type becomes
     * 1 for media recognized as music whose format does not end in "mbo", and 2 for formats ending
     * in "mbo". Otherwise it keeps its default.
     */
    private LocalVideoData getVideoData(File file) {
        LocalVideoData data = new LocalVideoData();

        data.absPath = file.getAbsolutePath();
        data.fileFormat = mLocalDecodeModelLib.getVideoFormat(file.getAbsolutePath());
        data.fileSize = file.length();
        data.name = getFileName(file.getAbsolutePath());
        data.lastModifyTime = file.lastModified();

        if (mLocalDecodeModelLib.checkIsMedia(data.absPath)) {
            if (LocalDecodeModelLib.checkIsMusic(data.absPath) && !data.fileFormat.endsWith("mbo")) {
                data.type = 1;
            } else if (data.fileFormat.endsWith("mbo")) {
                data.type = 2;
            }
        }

        data.formatSizeString = Global.formatFileSize(data.fileSize);

        return data;
    }

    /**
     * Drops everything from the last ".": "/a/b/clip.final.mp4" gives "clip.final", while "Movies"
     * stays as is.
     */
    private String getFileName(String absPath) {
        File file = new File(absPath);

        String fileName = file.getName();

        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        return fileName;
    }

    /**
     * Returns an empty array when "/" cannot be listed. The break adds each entry at most once,
     * even when it matches several keywords.
     */
    private String[] getPossibleFolder() {
        ArrayList<String> possibleList = new ArrayList<String>();
        File file = new File("/");

        File[] childArray = file.listFiles();

        if (childArray != null) {
            for (int i = 0; i < childArray.length; i++) {
                String tempName = childArray[i].getName();

                for (int j = 0; j < storageKeyWords.length; j++) {
                    if (tempName.contains(storageKeyWords[j])) {
                        possibleList.add(childArray[i].getAbsolutePath());
                        break;
                    }
                }
            }
        }

        String[] resultArray = new String[possibleList.size()];

        for (int i = 0; i < possibleList.size(); i++) {
            resultArray[i] = possibleList.get(i);
        }

        return resultArray;
    }
}
