/*
 * Keeps search keywords as an oldest-first list of at most 30 records in one lazily created
 * instance. The list is read from searchhistory.txt in private storage when the instance is made
 * and rewritten whole after each add or clear. Records are matched by their keywords text, so a
 * repeated search is not stored twice.
 */
package com.talrolio.moboplayer.android.nil.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class SearchHistoryUtil {
	private Context c;
	private static SearchHistoryUtil instance;

	String fileName = "searchhistory.txt";

	ArrayList<SearchHistoryRecord> list;

	/**
	 * Stored in the file by Java serialization; changing its fields can make an existing file
	 * unreadable, and loading then falls back to an empty list.
	 */
	public static class SearchHistoryRecord implements Serializable {

		public String keywords;
	}

	private SearchHistoryUtil(Context c) {
		this.c = c;
		list = getRecordsFromLocal();
	}

	public static SearchHistoryUtil getInstance(Context c) {
		if (instance == null) {
			instance = new SearchHistoryUtil(c);
		}
		return instance;
	}

	public void addHistory(SearchHistoryRecord item) {
		if (!isHistoryExist(item)) {
			// Below 30 the record is appended; at 30 the oldest, at index 0, is dropped first, so
			// the size stays at 30. A keyword already stored is neither added again nor moved to
			// the end.
			if (list.size() < 30) {
				list.add(item);
			} else {
				list.remove(0);
				list.add(item);
			}
			writeRecordsToLocal();
		}
	}

	public void clearHistory() {
		list.clear();
		writeRecordsToLocal();
	}

	private void writeRecordsToLocal() {
		ObjectOutputStream oos = null;
		try {
			FileOutputStream fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// The whole list is written over the file's earlier contents; write errors are only
			// printed.
			oos.writeObject(list);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
					oos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<SearchHistoryRecord> getRecordsFromLocal() {
		ArrayList<SearchHistoryRecord> result = new ArrayList<SearchHistoryRecord>();

		FileInputStream fis = null;
		try {
			fis = c.openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Any failure, such as no file on first run, keeps the empty list created above.
			result = (ArrayList<SearchHistoryRecord>) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					// Closing the file stream releases the file; the object stream around it is
					// not closed separately.
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private boolean isHistoryExist(SearchHistoryRecord item) {
		boolean result = false;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Comparison is exact and case-sensitive, and a stored record with null keywords
				// matches nothing.
				if (list.get(i) != null && list.get(i).keywords != null && list.get(i).keywords.equals(item.keywords)) {
					return true;
				}
			}
		}
		return result;
	}

	public ArrayList<SearchHistoryRecord> getSearchHistoryRecords() {
		return list;
	}
}
