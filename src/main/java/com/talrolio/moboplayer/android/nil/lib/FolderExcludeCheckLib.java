/*
 * Decides whether a folder path falls under any excluded folder listed in the app settings. The
 * list is read once, at construction, so a later settings change needs a new instance.
 */
package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;

import java.util.ArrayList;

public class FolderExcludeCheckLib {
	
	ArrayList<String> excludeList = null;
	public FolderExcludeCheckLib(){
		// A null list from settings becomes an empty list, so checkFolder then always answers
		// false.
		excludeList = MainInterface.mSettingItem.getEvacuantFolderList();
		if(excludeList == null){
			excludeList = new ArrayList<String>();
		}
	}

	public boolean checkFolder(String folderPath){
		boolean isMatched = false;
		for(String tmpPath : excludeList){
			// This is a prefix match: the entry "/sdcard/Music" matches "/sdcard/Music/Pop" and
			// also "/sdcard/Music2".
			if(tmpPath.equals(folderPath)|| folderPath.startsWith(tmpPath)){
				isMatched = true;
				break;
			}
		}
		return isMatched;
	}
	
	public boolean checkFolder(LocalFolderData folder){
		return checkFolder(folder.absPath);
	}
				
}
