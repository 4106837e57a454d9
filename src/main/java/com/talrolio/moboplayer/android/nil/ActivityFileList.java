/*
 * Lets the user browse the file system, starting at the external storage directory, and pick a
 * subtitle file whose path comes back as the activity result. getChildrenList reads one directory,
 * keeps only folders and files that SubCheckLib accepts, sets currentPath and records each child's
 * parent in pPathMap. initList then hands that list to the adapter and shows currentPath, so the
 * two run in that order each time. Tapping a folder goes down a level. Tapping a file, or going
 * back past rootPath, ends the activity through stop, and a tap on the padded outer margin closes
 * it.
 */
package com.talrolio.moboplayer.android.nil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.adapter.FileListAdapter;
import com.talrolio.moboplayer.android.nil.lib.SubCheckLib;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityFileList extends BaseActivity {

	ImageView list_file_back = null;
	ListView list_file_listview = null;
	TextView list_file_path = null;
	LinearLayout list_file_layout;
	LinearLayout list_file_inner_layout;

	FileListAdapter mFileListAdapter = null;

	String sdcardPath = null;
	/**
	 * Top of navigation: going back from this path ends the activity instead of going up.
	 */
	String rootPath = null;
	/**
	 * Directory shown now; getChildrenList sets it, initList only displays it.
	 */
	String currentPath = null;

	HashMap<String, ArrayList<FileItem>> fileTreeMap = new HashMap<String, ArrayList<FileItem>>();
	/**
	 * Maps a path to its parent path. onCreate fills it for the storage directory's two ancestors,
	 * getChildrenList adds every listed child, and back reads it to go up one level.
	 */
	HashMap<String, String> pPathMap = new HashMap<String, String>();

	DisplayMetrics dm = null;

	int screenWidth;
	int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		list_file_layout = (LinearLayout) findViewById(R.id.list_file_layout);
		list_file_inner_layout = (LinearLayout) findViewById(R.id.list_file_inner_layout);
		list_file_back = (ImageView) findViewById(R.id.list_file_back);
		list_file_path = (TextView) findViewById(R.id.list_file_path);
		list_file_listview = (ListView) findViewById(R.id.list_file_listview);
		mFileListAdapter = new FileListAdapter(this);

		list_file_listview.setAdapter(mFileListAdapter);
		list_file_listview.setOnItemClickListener(this.mOnItemClickListener);

		// Example: for /storage/emulated/0 the parent is /storage/emulated and rootPath becomes
		// /storage, so back can climb two levels above the storage directory before it closes.
		sdcardPath = Environment.getExternalStorageDirectory().toString();
		File sdcardFile = new File(sdcardPath);
		rootPath = sdcardFile.getParentFile().getParent();
		pPathMap.put(sdcardPath, sdcardFile.getParent());

		// getParent gives null when the parent is the file system root, as for /sdcard, whose
		// parent is /. rootPath then falls back to / and no entry is stored for /, so back stops
		// there.
		if (rootPath == null) {
			rootPath = "/";
		} else {
			pPathMap.put(sdcardFile.getParent(), sdcardFile.getParentFile()
					.getParent());
		}

		// Listing starts at the storage directory itself, not at rootPath.
		initList(this.getChildrenList(sdcardPath));

		list_file_back.setOnClickListener(mOnClickListener);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Example: a 1080x1920 screen gives 135 pixels of padding left and right and 192 top and
		// bottom.
		list_file_layout.setPadding(screenWidth / 8, screenHeight / 10,
				screenWidth / 8, screenHeight / 10);
		list_file_layout.setOnClickListener(mOnClickListener);
		// A click listener makes the inner layout clickable, so taps inside it are consumed there
		// and do not reach the outer layout, whose click finishes the activity.
		list_file_inner_layout.setOnClickListener(mOnClickListener);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Relies on the adapter storing each row's FileItem as that row view's tag.
			FileItem clickItem = (FileItem) arg1.getTag();
			if (clickItem.isFolder) {
				initList(getChildrenList(clickItem.path));
			} else {
				// Any item that is not a folder is a subtitle candidate, because getChildrenList
				// keeps nothing else.
				stop(clickItem.path);
			}
		}
	};
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on the inner layout also arrive here but match neither branch, so they do
			// nothing.
			if (list_file_back == v) {
				back();
			} else if (list_file_layout == v) {
				finish();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reuses the DisplayMetrics from onCreate and recomputes the padding for the new width and
		// height, for example after rotation.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		list_file_layout.setPadding(screenWidth / 8, screenHeight / 10,
				screenWidth / 8, screenHeight / 10);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back climbs one directory instead of leaving at once; the activity ends only at rootPath
		// or at a path with no parent entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends the picker with RESULT_OK even when subtitlePath is null. The caller then finds no
	 * extra under key_of_select_local_subtitle, which is what tells a cancel apart from a choice.
	 */
	void stop(String subtitlePath) {
		Intent intent = new Intent();
		if (subtitlePath != null)
			intent.putExtra("key_of_select_local_subtitle", subtitlePath);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Goes up through pPathMap. getChildrenList records each parent as it lists, so any directory
	 * reached by tapping has an entry.
	 */
	void back() {
		if (currentPath != null && !currentPath.equals(rootPath)
				&& pPathMap.containsKey(currentPath)) {
			initList(this.getChildrenList(pPathMap.get(currentPath)));
		} else {
			stop(null);
		}
	}

	/**
	 * Sets currentPath before checking the path, so a path that is not a directory still becomes
	 * current and gives an empty list. Children keep the order listFiles returns; nothing sorts
	 * them here.
	 */
	public ArrayList<FileItem> getChildrenList(String pPath) {
		currentPath = pPath;
		ArrayList<FileItem> resultList = new ArrayList<FileItem>();
		File file = new File(pPath);
		if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read; that case and an empty
			// directory both give an empty list.
			File[] childrenList = file.listFiles();
			if (childrenList != null && childrenList.length > 0) {
				for (int i = 0; i < childrenList.length; i++) {
					File childrenFile = childrenList[i];
					String childPath = childrenFile.getAbsolutePath();

					// SubCheckLib sees the lower-cased path, so MOVIE.SRT and movie.srt are judged
					// alike.
					if (childrenFile.isDirectory()
							|| SubCheckLib.checkIsSubtitle(childPath
									.toLowerCase())) {
						FileItem tempItem = new FileItem();
						tempItem.isFolder = childrenFile.isDirectory();
						tempItem.name = childrenFile.getName();
						tempItem.pPath = pPath;
						tempItem.path = childPath;
						resultList.add(tempItem);
						// Records this child's parent so that back from the child returns here.
						pPathMap.put(childPath, currentPath);
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Must follow getChildrenList, because it displays the currentPath that call set.
	 */
	public void initList(ArrayList<FileItem> list) {
		mFileListAdapter.setData(list);
		list_file_path.setText(currentPath);
	}

	/**
	 * An inner non-static class, so each instance holds a reference to the enclosing activity.
	 */
	public class FileItem {
		public String pPath = null;
		public String path = null;
		public boolean isFolder = false;
		public String name = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume here and the pause in onPause to MobclickAgent, as a matched pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
