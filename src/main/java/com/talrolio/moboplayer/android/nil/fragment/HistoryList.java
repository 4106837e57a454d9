/*
 * Shows the user's play history as an expandable list of videos grouped by how long ago each was
 * last played. readData joins the folder data and the stored path-to-time map into a time-to-video
 * map, and initData then sorts those times into four age groups, newest first. HistoryAdapter
 * draws the groups from these maps. Edit mode lets the user select entries and delete them from
 * the stored history. A result for request code 1 stamps the returned videos with the current time
 * and moves the entry to the front of the newest group.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.HistoryAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class HistoryList extends BaseFragment {
	/**
	 * Folder path to folder data, read in readData and only walked there to find videos that
	 * appear in the history; replaced by an empty map when the library returns null.
	 */
	HashMap<String, LocalFolderData> folderMap = new HashMap<String, LocalFolderData>();
	/**
	 * Video absolute path to last-played time in milliseconds. saveData persists this map, so each
	 * change to it needs a saveData call to outlive the fragment.
	 */
	HashMap<String, Long> historyMap = new HashMap<String, Long>();
	
	/**
	 * Group labels from resources. Entries 0 to 3 are read as the under-one-day, under-two-days,
	 * under-one-week and older groups, and the same strings are the keys of historyTimeMap.
	 */
	String[] durationArray = null;
	long oneDayDuration = 0;
	long twoDaiesDuration = 0;
	long oneWeekDuration = 0;
	
	/**
	 * Group label to play times, each list sorted newest first. Both maps below are handed to the
	 * adapter by reference in onCreateView, so later changes show once setData and
	 * notifyDataSetChanged run.
	 */
	HashMap<String, ArrayList<Long>> historyTimeMap = new HashMap<String, ArrayList<Long>>();
	HashMap<Long, LocalVideoData> historyVideoMap = new HashMap<Long, LocalVideoData>();
	
	RelativeLayout historyLayout = null;
	ExpandableListView mExpandableListView = null;
	HistoryAdapter mHistoryAdapter = null;
	
	LinearLayout editLayout = null;
	Button history_edit_select_all ;
	Button history_edit_select_inverse ;
	Button history_edit_delete ;
	int screenWidth ;
	
	TextView noHistoryNote = null;
	Drawable historyIndicator = null;
	
	/**
	 * True while the edit bar is shown and child clicks toggle selection instead of starting
	 * playback.
	 */
	boolean isEditing = false;
	/**
	 * Keeps the caller's fragment info.
	 */
	public HistoryList(int screenOrientation, MainInterface mainInterface,
			FragmentInfo lastFragmentInfo) {
		super(screenOrientation, mainInterface);
		this.lastFragmentInfo = lastFragmentInfo;
	}
	/**
	 * The labels and thresholds must be set before initData, which reads both. If either map is
	 * empty, initData is skipped and historyIndicator stays null, so every group list stays absent
	 * until onCreateView falls back to the no-history note.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildFragmentInfo(getString(R.string.history_title), 3);
		setActionBarStyle();
		
		durationArray = this.getResources().getStringArray(R.array.history_item);
		// 24 * 3600 * 1000 = 86,400,000 ms, which still fits in int arithmetic before it widens to
		// long.
		oneDayDuration = 24 * 3600 * 1000;
		twoDaiesDuration = 2 * oneDayDuration;
		oneWeekDuration = 7 * oneDayDuration;
		
		readData();
		
		if(folderMap.size() == 0 || historyMap.size() == 0){
			return;
		}
		
		historyIndicator = getResources().getDrawable(R.drawable.history_state);
		
		initData();
	}
	
	
	/**
	 * Inflates the list and edit bar, wires all listeners and hides the edit bar, so each view
	 * starts outside edit mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		historyLayout = (RelativeLayout) inflater.inflate(R.layout.f_history_list, null);
		mExpandableListView = (ExpandableListView) historyLayout.findViewById(R.id.history_list);
		
		editLayout = (LinearLayout) historyLayout.findViewById(R.id.history_edit_layout);
		noHistoryNote = (TextView) historyLayout.findViewById(R.id.history_no_content);
		
		history_edit_select_all = (Button) historyLayout.findViewById(R.id.history_edit_select_all);
		history_edit_select_inverse = (Button) historyLayout.findViewById(R.id.history_edit_select_inverse);
		history_edit_delete = (Button) historyLayout.findViewById(R.id.history_edit_delete);
		history_edit_select_all.setOnClickListener(mOnClickListener);
		history_edit_select_inverse.setOnClickListener(mOnClickListener);
		history_edit_delete.setOnClickListener(mOnClickListener);
		
		mHistoryAdapter = new HistoryAdapter(getActivity(),historyTimeMap, historyVideoMap,durationArray);
		mExpandableListView.setAdapter(mHistoryAdapter);
		mExpandableListView.setGroupIndicator(historyIndicator);
		
		screenWidth= getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Bounds are pixel offsets from the left edge. On a 1080-pixel-wide screen the indicator
		// lies between 1080 minus Global.dip2px of 53 and 1080 minus Global.dip2px of 12.
		mExpandableListView.setIndicatorBounds(screenWidth-Global.dip2px(getResources(),53) , screenWidth-Global.dip2px(getResources(),12)); 
		
		mExpandableListView.setOnGroupCollapseListener(mOnGroupCollapseListener);
		mExpandableListView.setOnGroupExpandListener(mOnGroupExpandListener);
		mExpandableListView.setOnItemClickListener(mOnItemClickListener);
		mExpandableListView.setOnChildClickListener(mOnChildClickListener);
		
		editLayout.setVisibility(View.GONE);
		
		// This repeats the emptiness test from onCreate, so the note shows exactly when initData
		// was skipped.
		if(folderMap.size() == 0 || historyMap.size() == 0){
			noHistoryNote.setVisibility(View.VISIBLE);
			mExpandableListView.setVisibility(View.GONE);
		} else {
			noHistoryNote.setVisibility(View.GONE);
			mExpandableListView.setVisibility(View.VISIBLE);
		}
		return historyLayout;
	}
	/**
	 * The width changes on rotation, so the right-anchored indicator bounds are recomputed from
	 * the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenWidth= getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mExpandableListView.setIndicatorBounds(screenWidth-Global.dip2px(getResources(),53),screenWidth-Global.dip2px(getResources(),12));
	}
	/**
	 * On back release it restores the local-video title info before leaving. It returns false so
	 * the back event still goes on to other handlers.
	 */
	@Override
	public boolean onKeyUp(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			buildFragmentInfo(getString(R.string.menu_title_local_video), 2);
			setActionBarStyle();
		}
		return false;
	}
	
	/**
	 * Toggles edit mode and returns true only when entering it.
	 */
	@Override
	public boolean onEdit() {
		boolean processEdit = false;
		if(isEditing){
			isEditing = false;
			editLayout.setVisibility(View.GONE);
			mHistoryAdapter.setEditable(isEditing);
		} else {
			isEditing = true;
			processEdit = true;
			mHistoryAdapter.setEditable(isEditing);
			editLayout.setVisibility(View.VISIBLE);
		}
		return processEdit;
	}
	@Override
	public void onSearch(String content) {
		
	}
	@Override
	public void onHistory() {
		
	}
	@Override
	public void onRefrush() {
		
	}
	@Override
	public void onSort() {
		
	}
	/**
	 * Reapplies this fragment's title and action bar each time it returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		buildFragmentInfo(getString(R.string.history_title), 3);
		setActionBarStyle();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each returned path gets the same current time and the map is saved once. Then the moved
	 * entry is re-keyed in historyVideoMap and inserted at the front of group 0, whose list is
	 * newest first.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode ,Intent intent) {
		if(1 == requestCode){
			if(intent != null){
				ArrayList<LocalVideoData> tempList =  (ArrayList<LocalVideoData>) intent.getSerializableExtra("key_video_data_of_local");
				if(tempList != null && tempList.size() > 0){
					long time = System.currentTimeMillis();
					String path = null;
					long originTime = 0;
					int i = 0;
					for (; i < tempList.size(); i++) {
						path = tempList.get(i).absPath;
						originTime = historyMap.get(path);
						historyMap.put(path, time);
					}
					saveData();
					
					// originTime holds the old time of the last path in the loop.
					historyVideoMap.remove(originTime);
					historyVideoMap.put(time,tempList.get(0));
					
					ArrayList<Long> tempTimeList = historyTimeMap.get(durationArray[0]);
					tempTimeList.add(0, time);
					
					// contains and remove box originTime to Long, so this removes by value, not by
					// index. The search stops at the first group holding it.
					for (i = 0; i < durationArray.length; i++) {
						ArrayList<Long> alreadTimeList = historyTimeMap.get(durationArray[i]);
						if(alreadTimeList.contains(originTime)){
							alreadTimeList.remove(originTime);
							break;
						}
					}
					
					mHistoryAdapter.setData();
					mHistoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Every video under every folder whose path is in historyMap is added under its play time.
	 */
	private void readData(){
		folderMap = LocalVideoDataLib.getInstance(getActivity()).getLocalData();
		historyMap = LocalVideoDataLib.getInstance(getActivity()).getHistoryMap();
		if(folderMap == null){
			folderMap = new HashMap<String, LocalFolderData>();
		}
		if(historyMap == null){
			historyMap = new HashMap<String, Long>();
		}
		Iterator<String> iterator = folderMap.keySet().iterator();
		String tempPath = null;
		String folderPath = null;
		ArrayList<LocalVideoData> tempList = null;
		LocalVideoData tempData = null;
		while(iterator.hasNext()){
			folderPath = iterator.next();
			tempList = folderMap.get(folderPath).getChildrenList();
			for (int i = 0; i < tempList.size(); i++) {
				tempData = tempList.get(i);
				tempPath = tempList.get(i).absPath;
				if(historyMap.containsKey(tempPath)){
					historyVideoMap.put(historyMap.get(tempPath), tempData);
				}
			}
		}
	}

	/**
	 * An entry goes into the first group whose threshold exceeds its age. After the loop, every
	 * label gets a list even if it is empty, and each list is sorted.
	 */
	private void initData(){
		Iterator<Long> iterator = historyVideoMap.keySet().iterator();
		long tempCurrent = System.currentTimeMillis();
		long tempTime = 0;
		while(iterator.hasNext()){
			tempTime = iterator.next();
			long duration = tempCurrent-tempTime;
			String currentDuration = null ;
			ArrayList<Long> timeList = new ArrayList<Long>();
			// For an entry played 30 hours ago, the age is 108,000,000 ms. That is not under
			// 86,400,000 but is under 172,800,000, so it lands in durationArray[1].
			if(duration<oneDayDuration){
				currentDuration = durationArray[0];
			} else if(duration<twoDaiesDuration){
				currentDuration = durationArray[1];
			} else if(duration<oneWeekDuration){
				currentDuration = durationArray[2];
			} else {
				currentDuration = durationArray[3];
			}
			timeList = historyTimeMap.get(currentDuration);
			if(timeList == null){
				timeList = new ArrayList<Long>();
				historyTimeMap.put(currentDuration,timeList);
			}
			timeList.add(tempTime);
		}
		
		for (int i = 0; i < durationArray.length; i++) {
			String duration = durationArray[i];
			ArrayList<Long> tempList = historyTimeMap.get(duration);
			if(tempList == null){
				tempList = new ArrayList<Long>();
				historyTimeMap.put(duration, tempList);
			}
			Collections.sort(tempList,new MyComparator());
		}
	}
	// Sorts times newest first
	class MyComparator implements Comparator<Long> {
		@Override
		public int compare(Long lhs, Long rhs) {
			// compare(5, 3) returns -1, so 5 sorts before 3.
			return lhs>rhs?-1:(lhs<rhs?1:0);
		}
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};
	
	/**
	 * Group expand and collapse are passed to the adapter as select and unSelect by group
	 * position.
	 */
	ExpandableListView.OnGroupCollapseListener mOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			mHistoryAdapter.unSelect(groupPosition);
		}
	};
	
	ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			mHistoryAdapter.select(groupPosition);
		}
	}; 
	/**
	 * In edit mode a tap flips that child's selection in the adapter. Otherwise it plays the
	 * child's video. It returns false either way.
	 */
	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if(isEditing){
				if(mHistoryAdapter.getStateOf(groupPosition, childPosition)){
					mHistoryAdapter.unSelect(groupPosition, childPosition);
				} else {
					mHistoryAdapter.select(groupPosition, childPosition);
				}
			} else {
				LocalVideoData videoData = mHistoryAdapter.getItemAt(groupPosition, childPosition);
				startPlay(videoData);
			}
			return false;
		}
	};
	
	/**
	 * Plays a one-item list, passing 0 as the last argument when isPlayingByFloat reports true and
	 * -1 otherwise.
	 */
	void startPlay(LocalVideoData videoData){
		ArrayList<LocalVideoData> temp = new ArrayList<LocalVideoData>();
		temp.add(videoData);
		MainInterface mainInterface = (MainInterface) getActivity();
		mainInterface.startPlay(0, null, null, temp, mainInterface.isPlayingByFloat()?0:-1);
	}
	/**
	 * Buttons are told apart by identity against the three edit-bar fields.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(history_edit_select_all == view){
				mHistoryAdapter.selectAll();
			} else if(history_edit_select_inverse == view){
				mHistoryAdapter.selectInverse();
			} else if(history_edit_delete == view){
				ArrayList<String> deleteList = mHistoryAdapter.delete();
				delete(deleteList);
			}
		}
	};
	
	/**
	 * Only historyMap is changed and saved here. historyTimeMap and historyVideoMap are left as
	 * they are, and an empty or null list saves nothing.
	 */
	void delete(ArrayList<String> paths){
		if(paths == null || paths.size() <=0) return;
		for (int i = 0; i < paths.size(); i++) {
			historyMap.remove(paths.get(i));
		}
		saveData();
	}
	/**
	 * Writes the whole historyMap under the store name each time, replacing nothing else.
	 */
	void saveData(){
		DataSaveLib dataSaveLib = new DataSaveLib(getActivity(), "name_of_local_player_history");
		dataSaveLib.saveData(historyMap);
	}
	@Override
	public void onConfigurationChanged(int flag) {
	}

	@Override
	public void onClearFavourite() {
		
	}
}
