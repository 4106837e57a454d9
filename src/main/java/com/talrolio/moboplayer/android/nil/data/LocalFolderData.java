/*
 * Models one folder of local videos, keeping each video in both a path-keyed map for lookup and a
 * list for order and display. add replaces an entry with the same path in place or appends a new
 * one, and remove drops it from both collections. The list is split by each video's type into
 * normal (0 or 1), encrypted (2) and deleted (3) views, and isEncryptFolder picks which view
 * counts as valid. removeInvalidateItem prunes entries whose file is gone or that fail the size,
 * media, decode and evacuated-folder checks.
 */
package com.talrolio.moboplayer.android.nil.data;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.lib.FolderExcludeCheckLib;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.SortComparator;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class LocalFolderData implements Serializable{

	private static final long serialVersionUID = -5839866916948620449L;
	public String absPath = null;
	public String name;
	private int childrenCount = 0;

	public boolean isEncryptFolder = false;// 是否是加密文件夹

	/**
	 * Keyed by absolute path; add and remove keep it in step with childrenList.
	 */
	private HashMap<String, LocalVideoData> childrenMap = new HashMap<String, LocalVideoData>();
	private ArrayList<LocalVideoData> childrenList = new ArrayList<LocalVideoData>();

	public int getChildrenCount() {
		// Counts every entry, including encrypted and deleted ones, unlike getVaildChildrenCount.
		return childrenList.size();
	}

	public int getVaildChildrenCount() {
		// An encrypted folder counts only type 2 entries; any other folder counts type 0 and 1
		// entries.
		return isEncryptFolder ? getEncryptList().size()
				: getChildrenList().size();
	}

	public String toString() {
		return absPath + name + childrenCount;
	}

	/**
	 * 是否相同
	 * 
	 * @param data
	 * @return false 不相同 true相同
	 */
	public boolean equals(LocalFolderData data) {
		// Compares the concatenated path, name and count strings.
		return data != null ? data.toString().equals(toString()) : true;
	}

	public boolean hasContains(LocalVideoData data) {
		// Membership is by absolute path only, so another object with the same path counts as
		// contained.
		return data != null ? childrenMap.containsKey(data.absPath) : true;
	}

	public boolean hasContains(String path) {
		return path != null ? childrenMap.containsKey(path) : true;
	}

	/**
	 * 去除当前转态目录下无效
	 * 
	 * @param con
	 */
	public void removeInvalidateItem(Context con) {
		ArrayList<LocalVideoData> invalidateList = new ArrayList<LocalVideoData>();
		// Only collects candidates; nothing is removed until both passes finish.
		for (int i = childrenList.size() - 1; i >= 0
				&& i < childrenList.size(); i--) {
			LocalVideoData data = childrenList.get(i);
			boolean isExisted = isExisted(data);
			// Invalid if the file is missing or isValidate fails; only a missing file also clears
			// its encryption flag.
			if (!(isExisted && isValidate(con, data))) {
				invalidateList.add(data);
				if (!isExisted) {
					// 持久化文件无效时
					MboEncryptLib.getInstance(con).deleteFlag(data.absPath,
							true);
				}
			}
		}
		// 同时检查映射表中的条目
		Iterator<String> it = childrenMap.keySet().iterator();
		while (it.hasNext()) {
			LocalVideoData data = childrenMap.get(it.next());
			// Catches map entries absent from the list; the contains check stops the same object
			// being queued twice.
			if (!(isExisted(data) && isValidate(con, data))
					&& !invalidateList.contains(data)) {
				invalidateList.add(data);
			}
		}
		// Removal waits until after the key iteration so the map is not changed while being
		// iterated.
		for (int i = invalidateList.size() - 1; i >= 0; i--) {
			remove(invalidateList.get(i));
		}
	}

	private boolean isValidate(Context con, LocalVideoData data) {
		boolean isvaluate = false;
		if (data != null && data.absPath != null) {
			LocalDecodeModelLib mLocalDecodeModelLib = new LocalDecodeModelLib(
					con);
			// MainInterface.mSettingItem must already be set. The size threshold is in megabytes,
			// so a setting of 5 rejects fileSize below 5 × 1024 × 1024 = 5,242,880.
			if (!(data.fileSize < MainInterface.mSettingItem
					.getDonotScanLessThan() * 1024.0 * 1024.0)// 过滤文件大小
					&& mLocalDecodeModelLib.checkIsMedia(data.absPath)
					&& !LocalDecodeModelLib.isInvalidate(data.absPath)
					&& !isEvacuanted(data.absPath)) {
				isvaluate = true;
			}
		}
		return isvaluate;
	}

	private boolean isEvacuanted(String absPath) {
		// Starts true, so a null, empty or slash-free path counts as evacuated, which isValidate
		// rejects.
		boolean isEvacuanted = true;
		if (absPath != null && !absPath.equals("") && absPath.contains("/")) {
			// Parent folder is the text before the last slash, e.g. /sdcard/Movies/a.mp4 gives
			// /sdcard/Movies.
			String path = absPath.substring(0, absPath.lastIndexOf("/"));
			isEvacuanted = new FolderExcludeCheckLib().checkFolder(path);
		}
		return isEvacuanted;
	}

	/**
	 * 文件是否存在？
	 * 
	 * @param data
	 * @return boolean true 存在
	 */
	private boolean isExisted(LocalVideoData data) {
		boolean isExisted = false;
		if (data != null && data.absPath != null) {
			File file = new File(data.absPath);
			if (file.exists()) {
				isExisted = true;
			}
		}
		return isExisted;
	}

	/**
	 * 该文件是否包含在数组中？
	 * 
	 * @param data
	 * @return true 包含 false不包含
	 */
	public boolean isExist(LocalVideoData data) {
		boolean exist = false;
		// Unlike hasContains, this is a linear scan using LocalVideoData.equals rather than a path
		// lookup.
		if (data == null || childrenList.size() == 0) {
		} else {
			for (int i = 0; i < childrenList.size(); i++) {
				if (childrenList.get(i).equals(data)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * 添加一个视频对象
	 * 
	 * @param data
	 * @return true 新添加 false 为空或已存在则刷新
	 */
	public boolean add(LocalVideoData data) {
		// Returns false for null or a replaced path, and true otherwise.
		boolean added = true;
		if (data == null) {
			added = false;
		} else {
			// Known path: the equal list entry is swapped in place, keeping its position, and the
			// map points at the new object.
			if (childrenMap.containsKey(data.absPath)) {
				// 已存在,用新数据替换
				added = false;
				for (int i = 0; i < childrenList.size(); i++) {
					if (childrenList.get(i).equals(data)) {
						childrenList.set(i, data);
						break;
					}
				}
				childrenMap.put(data.absPath, data);
			} else {
				// If the list already holds an entry equal to data, nothing is appended or mapped,
				// yet added still reports true.
				if (!isExist(data)) {
					childrenList.add(data);
					childrenMap.put(data.absPath, data);
				}
				added = true;
			}
		}
		return added;
	}

	public void remove(LocalVideoData data) {
		// data must be non-null; removal goes by its path.
		remove(data.absPath);
	}

	public void remove(String absPath) {
		// Unknown paths are ignored; only the first list entry with that path is removed.
		if (childrenMap.containsKey(absPath)) {
			childrenMap.remove(absPath);
			for (int i = 0; i < childrenList.size(); i++) {
				if (childrenList.get(i).absPath.equals(absPath)) {
					childrenList.remove(i);
					break;
				}
			}
		}
	}

	public ArrayList<LocalVideoData> getChildrenList() {
		// 除去加密文件
		ArrayList<LocalVideoData> list = new ArrayList<LocalVideoData>();
		for (int i = 0; i < childrenList.size(); i++) {
			LocalVideoData tempData = childrenList.get(i);
			if ((tempData != null && tempData.type == 0)
					|| tempData.type == 1) {
				list.add(tempData);
			}
		}
		return list;
	}

	public ArrayList<LocalVideoData> getEncryptList() {
		// Each call builds a new list, so changing it does not change the folder.
		ArrayList<LocalVideoData> list = new ArrayList<LocalVideoData>();
		for (int i = 0; i < childrenList.size(); i++) {
			if (childrenList.get(i).type == 2) {
				list.add(childrenList.get(i));
			}
		}
		return list;
	}

	public ArrayList<LocalVideoData> getDeletedList() {
		ArrayList<LocalVideoData> list = new ArrayList<LocalVideoData>();
		for (int i = 0; i < childrenList.size(); i++) {
			if (childrenList.get(i).type == 3) {
				list.add(childrenList.get(i));
			}
		}
		return list;
	}

	public LocalVideoData getVideoOf(String absPath) {
		return childrenMap.containsKey(absPath) ? childrenMap.get(absPath)
				: null;
	}

	public void clearPlayedTime() {
		// Each map value must be non-null. The list loop also resets entries that are not in the
		// map.
		Iterator<String> it = childrenMap.keySet().iterator();
		while (it.hasNext()) {
			childrenMap.get(it.next()).lastEndTime = 0;
		}
		for (int i = 0; i < childrenList.size(); i++) {
			childrenList.get(i).lastEndTime = 0;
		}
	}

	public LocalVideoData getData(String path) {
		return childrenMap.get(path);
	}

	private void sort(boolean isAscend) {
		// Sorts the map's path keys with the default-locale Collator, then rebuilds the list from
		// the map in that order or its reverse; entries found only in the list are dropped.
		Comparator cmp = Collator.getInstance(Locale.getDefault());
		ArrayList<String> fakeList = new ArrayList<String>();
		Iterator<String> it = childrenMap.keySet().iterator();
		while (it.hasNext()) {
			fakeList.add(it.next());
		}
		Collections.sort(fakeList, cmp);
		ArrayList<LocalVideoData> resultList = new ArrayList<LocalVideoData>();
		if (isAscend) {
			for (int i = 0; i < fakeList.size(); i++) {
				resultList.add(childrenMap.get(fakeList.get(i)));
			}
		} else {
			for (int i = fakeList.size() - 1; i >= 0; i--) {
				resultList.add(childrenMap.get(fakeList.get(i)));
			}
		}
		childrenList.clear();
		childrenList.addAll(resultList);
	}

	public void sort(int sort_tag, boolean is_ascend) throws Exception {
		// Tag 0 sorts by path; any other tag goes to SortComparator together with the direction.
		if (sort_tag == 0) {
			sort(is_ascend);
		} else {
			Collections.sort(childrenList, new SortComparator(
					is_ascend, sort_tag));
		}

	}

}
