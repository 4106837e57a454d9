package com.talrolio.moboplayer.android.nil.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The storage volumes of the device (internal card, SD cards, USB drives), read from the
 * StorageManager's hidden getVolumePaths.
 */
public class StorageList {
	private StorageManager mStorageManager;

	public StorageList(Activity activity) {
		mStorageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
	}

	/**
	 * Paths of the mounted volumes; null when the system does not tell them.
	 */
	public String[] getVolumePaths() {
		try {
			Method getPaths = StorageManager.class.getMethod("getVolumePaths");
			Method getState = StorageManager.class.getMethod("getVolumeState", String.class);
			String[] paths = (String[]) getPaths.invoke(mStorageManager);
			if (paths == null) {
				return null;
			}
			ArrayList<String> mounted = new ArrayList<String>();
			for (String path : paths) {
				if (Environment.MEDIA_MOUNTED.equals(getState.invoke(mStorageManager, path))) {
					mounted.add(path);
				}
			}
			return mounted.toArray(new String[mounted.size()]);
		} catch (Exception e) {
			return null;
		}
	}
}
