/*
 * Keeps a map from local video folder paths to an auto-play-after-boot flag and starts playback of
 * the flagged folders. The constructor loads the saved map, then adds each currently known folder
 * path as false if missing. It then removes the paths returned by the settings'
 * getEvacuantFolderList. getData exposes the map for editing, and saveData persists a given map.
 * startPlay collects the videos of flagged folders and hands them to MainInterface as one play
 * list.
 */
package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BootStartLib {
    MainInterface mMainInterface = null;
    HashMap<String, LocalFolderData> folderMap;
    DataSaveLib dataSaveLib = null;
    HashMap<String, Boolean> dataMap;

    public BootStartLib(MainInterface mi) {
        mMainInterface = mi;
        initData();
    }

    private void initData() {
        dataSaveLib = new DataSaveLib(mMainInterface, "name_of_auto_play_after_boot_list");
        dataMap = (HashMap<String, Boolean>) dataSaveLib.readData();
        if (dataMap == null) {
            dataMap = new HashMap<String, Boolean>();
        }
        folderMap = LocalVideoDataLib.getInstance(mMainInterface).getLocalData();
        // With no local folders, the map keeps only the saved entries and the list from settings
        // is not removed.
        if (folderMap == null || folderMap.size() == 0) {
            return;
        }

        Iterator<String> iterator = folderMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String path = folderMap.get(key).absPath;
            // Flags already saved for a path are kept; only new folders default to off.
            if (!dataMap.containsKey(path)){
                dataMap.put(path, false);
            }
        }

        ArrayList<String> list = MainInterface.mSettingItem.getEvacuantFolderList();
        for (int i = 0; i < list.size(); i++) {
            dataMap.remove(list.get(i));
        }
    }

    public void saveData(HashMap<String, Boolean> dataMap) {
        dataSaveLib.saveData(dataMap);
    }

    public HashMap<String, Boolean> getData() {
        return dataMap;
    }

    public void startPlay() {
        if (folderMap == null) {
            return;
        }
        ArrayList<LocalVideoData> playList = new ArrayList<LocalVideoData>();
        Iterator<String> iterator = dataMap.keySet().iterator();
        MboEncryptLib.getInstance(mMainInterface);
        while (iterator.hasNext()) {
            String path = iterator.next();
            // dataMap is keyed by absolute path, but folderMap is looked up by the name
            // Global.getNameOf derives from that path.
            String name = Global.getNameOf(path);
            if (folderMap.containsKey(name) && dataMap.get(path)) {
                LocalFolderData data = folderMap.get(name);
                ArrayList<LocalVideoData> dataList = data.getChildrenList();

                if (dataList.size() > 0) {
                    playList.addAll(dataList);
                }
            }
        }
        if (playList.size() > 0) {
            // Playback starts at the first video; folder order follows the HashMap's iteration
            // order, which is not fixed.
            mMainInterface.startPlay(0, null, null, playList, -1);
        }
    }
}
