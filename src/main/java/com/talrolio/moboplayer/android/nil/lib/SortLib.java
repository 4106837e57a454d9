/*
 * Lazily creates one shared sorter whose Collator follows the default locale at creation time.
 * sortVideoListByName reorders the given list in place by locale-aware name order. clear drops
 * both the Collator and the shared reference, so the next getInstace builds a fresh one.
 */
package com.talrolio.moboplayer.android.nil.lib;

import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class SortLib {
	private static SortLib mSortLib = null;
	Comparator cmp = null;
	ArrayList<String> nameList = new ArrayList<String>();

	public SortLib() {
		cmp = Collator.getInstance(Locale.getDefault());
	}
	
	/**
	 * After clear this object's cmp is null, and Collections.sort with a null comparator falls
	 * back to natural String order.
	 */
	public void clear(){
		cmp = null;
		mSortLib = null;
	}

	public static SortLib getInstace() {
		if (mSortLib == null) {
			mSortLib = new SortLib();
		}
		return mSortLib;
	}

	/**
	 * Names are sorted, then each name position takes the next unused video with that name, so
	 * videos sharing a name keep their input order. Example: names [b, a, b] give a, then the
	 * first b, then the second b.
	 */
	public void sortVideoListByName(ArrayList<LocalVideoData> list) {
		ArrayList<LocalVideoData> resultList = new ArrayList<LocalVideoData>();
		// several videos may share one name
		HashMap<String, ArrayList<LocalVideoData>> dataMap = new HashMap<String, ArrayList<LocalVideoData>>();
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			nameList.add(list.get(i).name);
			ArrayList<LocalVideoData> sameName = dataMap.get(list.get(i).name);
			if (sameName == null) {
				sameName = new ArrayList<LocalVideoData>();
				dataMap.put(list.get(i).name, sameName);
			}
			sameName.add(list.get(i));
		}
		Collections.sort(nameList, cmp);

		for (int i = 0; i < nameList.size(); i++) {
			resultList.add(dataMap.get(nameList.get(i)).remove(0));
		}
		list.clear();
		list.addAll(resultList);
	}
}
