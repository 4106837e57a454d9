/*
 * Keeps the saved library of scanned video folders and the play-history map in memory. Both are
 * loaded once from DataSaveLib stores when an instance is built, and are written back only when
 * saveData is called. getInstance hands out one shared instance, and release clears it so the next
 * call rereads storage. removeInvalidate prunes both maps under a lock. Callers receive the live
 * maps, so any change they make is written by the next saveData.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LocalVideoDataLib {
    // 用来保存和读取扫描信息
    private Context mCon = null;

    /**
     * Keyed by folder name, the same key the scanner uses. Filled by readData and replaced
     * wholesale by setLocalData.
     */
    private HashMap<String, LocalFolderData> folderMap = null;
    /**
     * Keys are file paths; removeHistoryInvalidateItem treats the part before the last "/" as the
     * folder.
     */
    private HashMap<String, Long> historyMap = null;

    private static LocalVideoDataLib mLocalVideoDataLib = null;


    /**
     * Lock taken only by removeInvalidate; the getters, setters and saveData do not take it.
     */
    private Object obj = new Object();

    public LocalVideoDataLib(Context con) {
        mCon = con;
        // After this call both maps are non-null, even when nothing was stored before.
        readData();
    }

    public static LocalVideoDataLib getInstance(Context con) {
        // A new instance is built when none exists or the cached one holds a null context;
        // otherwise the context passed in is ignored.
        if (mLocalVideoDataLib == null || mLocalVideoDataLib.mCon == null) {
            mLocalVideoDataLib = new LocalVideoDataLib(con);
        }

        return mLocalVideoDataLib;
    }

    private void readData() {
        if (folderMap == null) {
            // This store name must match saveData and LocalVideoScanLib.run, which writes its
            // folder map under the same name.
            DataSaveLib dataSaveLib = new DataSaveLib(mCon, "name_of_local_media_library");
            folderMap = (HashMap<String, LocalFolderData>) dataSaveLib.readData();

            // Nothing read falls back to an empty map.
            if (folderMap == null) {
                folderMap = new HashMap<String, LocalFolderData>();
            }
        }

        if (historyMap == null) {
            DataSaveLib dataSaveLib = new DataSaveLib(mCon, "name_of_local_player_history");
            historyMap = (HashMap<String, Long>) dataSaveLib.readData();

            if (historyMap == null) {
                historyMap = new HashMap<String, Long>();
            }
        }
    }

    public void removeInvalidate() {
        synchronized (obj) {
            // Folders are pruned first, then history; one lock covers both, so two callers never
            // iterate and remove at the same time.
            removeInvalidateItem();
            removeHistoryInvalidateItem();
        }
    }

    private void removeInvalidateItem() {
        if (folderMap != null && folderMap.size() > 0) {
            Iterator<String> iterator = folderMap.keySet().iterator();
            // Keys are collected and removed after the loop, because removing from a HashMap while
            // iterating its keySet throws ConcurrentModificationException.
            ArrayList<String> folderList = new ArrayList<String>();

            while (iterator.hasNext()) {
                String key = iterator.next();
                LocalFolderData tempData = folderMap.get(key);

                if (tempData != null) {
                    // The folder drops its own invalid children first, so the empty check below
                    // sees the count after pruning.
                    tempData.removeInvalidateItem(mCon);

                    if (new FolderExcludeCheckLib().checkFolder(tempData) || tempData.getChildrenCount() == 0) {
                        folderList.add(key);
                    }
                }
            }

            for (int i = 0; i < folderList.size(); i++) {
                folderMap.remove(folderList.get(i));
            }
        }
    }

    private void removeHistoryInvalidateItem() {
        if (historyMap != null && historyMap.size() > 0) {
            Iterator<String> iterator = historyMap.keySet().iterator();
            ArrayList<String> historyList = new ArrayList<String>();

            while (iterator.hasNext()) {
                String key = iterator.next();

                // For example "/sdcard/Movies/a.mp4" gives "/sdcard/Movies", which is then checked
                // against the exclusions.
                String path = key.substring(0, key.lastIndexOf("/"));

                if (new FolderExcludeCheckLib().checkFolder(path)) {
                    historyList.add(key);
                }
            }

            for (int i = 0; i < historyList.size(); i++) {
                historyMap.remove(historyList.get(i));
            }
        }

    }

    public HashMap<String, LocalFolderData> getLocalData() {
        return folderMap;
    }

    public HashMap<String, Long> getHistoryMap() {
        return historyMap;
    }

    public void setLocalData(HashMap<String, LocalFolderData> data) {
        folderMap = data;
    }

    public void setHistoryMap(HashMap<String, Long> map) {
        historyMap = map;
    }

    public void saveData() {
        DataSaveLib dataSaveLib = new DataSaveLib(mCon, "name_of_local_media_library");
        dataSaveLib.saveData(folderMap);

        DataSaveLib historyDataSaveLib = new DataSaveLib(mCon, "name_of_local_player_history");
        historyDataSaveLib.saveData(historyMap);
    }

    public LocalVideoData getLocalVideoData(String path) {

        // A null path, or one without "/", yields null.
        if (path != null && path.contains("/")) {
            File file = new File(path);

            // Folders are looked up by the parent directory's name cut at its last "." as the scan
            // keys them, e.g. "/sdcard/Movies/a.mp4" uses the key "Movies".
            String pName = Global.getNameOf(file.getParent());

            if (folderMap.containsKey(pName)) {
                return folderMap.get(pName).getData(path);
            }
        }

        return null;
    }

    /**
     * Only drops the static reference; the next getInstance builds a fresh instance and rereads
     * both stores.
     */
    public void release() {
        mLocalVideoDataLib = null;
    }
}
