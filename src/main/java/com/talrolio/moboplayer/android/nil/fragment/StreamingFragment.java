/*
 * Shows a URL field, a play button and a list whose first rows are the fixed scheme prefixes,
 * followed by the saved streaming history. The history is read from DataSaveLib in onCreate and
 * handed to StreamimgDataLib in onCreateView. From then on StreamimgDataLib holds the rows and
 * their tick states, and StreamAdapter draws the list from it. The click handlers change that
 * data, and each change ends in notifyDataSetChanged. In edit mode the rows can be ticked and
 * deleted. Whatever list StreamimgDataLib holds in onDestroy is written back.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.StreamingItem;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.view.HoloImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * streaming: http://, mms://,rtsp://
 */
public class StreamingFragment extends BaseFragment {
	
	// data base manager
	StreamimgDataLib mStreamimgDataLib = null;
	DataSaveLib  mDataSaveLib = null;
	/**
	 * Loaded in onCreate and passed by reference to StreamimgDataLib. After a delete, the data lib
	 * holds a new list, so later code must read mStreamimgDataLib.dataList instead of this field.
	 */
	ArrayList<StreamingItem> dataList = new ArrayList<StreamingItem>();
	StreamAdapter mStreamAdapter = null;

	// ui
	LinearLayout layout,
	// layout
	streaming_history_edit_layout;

	EditText streaming_input;
	HoloImageView streaming_input_clear;
	ImageView streaming_play;

	ListView streaming_history_list;
	
	Button streaming_history_edit_select_all;
	Button streaming_history_edit_select_inverse;
	Button streaming_history_edit_delete;
	
	/**
	 * Read directly by getView and the item click listener; onEdit is the only place it is
	 * flipped.
	 */
	boolean isEditing = false;

	/**
	 * Only the screen width is stored, under the argument key "WIDTH".
	 */
	public static StreamingFragment getInstance(int screenWidth,
			MainInterface mi) {
		StreamingFragment instance = new StreamingFragment();
		Bundle args = new Bundle();
		args.putInt("WIDTH", screenWidth);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataSaveLib = new DataSaveLib(getActivity(), "name_of_streaming_history_list");
		// A null result falls back to an empty list, so the data lib always receives a non-null
		// list.
		dataList = (ArrayList<StreamingItem>) mDataSaveLib.readData();
		if(dataList == null){
			dataList = new ArrayList<StreamingItem>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		layout = (LinearLayout) inflater.inflate(R.layout.f_streaming, null);
		streaming_input = (EditText) layout.findViewById(R.id.streaming_input);
		streaming_input_clear = (HoloImageView) layout
				.findViewById(R.id.streaming_input_clear);
		streaming_play = (ImageView) layout.findViewById(R.id.streaming_play);

		streaming_history_list = (ListView) layout
				.findViewById(R.id.streaming_history_list);

		streaming_history_edit_layout = (LinearLayout) layout
				.findViewById(R.id.streaming_history_edit_layout);
		streaming_history_edit_select_all = (Button) layout
				.findViewById(R.id.streaming_history_edit_select_all);
		streaming_history_edit_select_inverse = (Button) layout
				.findViewById(R.id.streaming_history_edit_select_inverse);
		streaming_history_edit_delete = (Button) layout
				.findViewById(R.id.streaming_history_edit_delete);

		streaming_history_edit_layout.setVisibility(View.GONE);

		streaming_input.setHint(R.string.streaming_hint);
		streaming_input.addTextChangedListener(mTextWatcher);

		// The adapter is built before the data lib because the data lib's constructor needs the
		// adapter for notifications. Until the data lib exists, StreamAdapter.getCount returns 0.
		mStreamAdapter = new StreamAdapter();
		streaming_history_list.setAdapter(mStreamAdapter);
		streaming_history_list.setOnItemClickListener(mOnItemClickListener);

		streaming_play.setOnClickListener(mOnClickListener);

		streaming_history_edit_select_all.setOnClickListener(mOnClickListener);
		streaming_history_edit_select_inverse
				.setOnClickListener(mOnClickListener);
		streaming_history_edit_delete.setOnClickListener(mOnClickListener);

		streaming_input_clear.setOnClickListener(mOnClickListener);

		// The constructor marks rows 0..2 unticked. setStreamingList then unticks one row per
		// history entry and refreshes the list.
		mStreamimgDataLib = new StreamimgDataLib(mStreamAdapter);
		mStreamimgDataLib.setStreamingList(dataList);
		return layout;
	}

	@Override
	public boolean onEdit() {
		if (isEditing) {
			isEditing = false;
			streaming_history_edit_layout.setVisibility(View.GONE);
		} else {
			streaming_history_edit_layout.setVisibility(View.VISIBLE);
			isEditing = true;
		}
		// setEditable has an empty body, so the rows are redrawn by the notifyDataSetChanged calls
		// that setAllStatusOf makes. Leaving or entering edit mode always starts with nothing
		// ticked.
		mStreamimgDataLib.setAllStatusOf(false);
		mStreamAdapter.setEditable(isEditing);
		return isEditing;
	}

	@Override
	public void onResume() {
		super.onResume();
		buildFragmentInfo(getString(R.string.menu_title_streaming), 3);
		setActionBarStyle();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the data lib's current list, which after a delete is the kept list.
		mDataSaveLib.saveData(mStreamimgDataLib.dataList);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (streaming_play == v) {
				String filePath = streaming_input.getText().toString();
				if (filePath != null && !filePath.equals("") && !mStreamimgDataLib.isInvalidateInnerUrl(filePath)) {
					mStreamimgDataLib.addItem(filePath);
					startPlay(filePath);
				} else {
					Global.showToast(getActivity(), R.string.streaming_url_invalid);
				}
			} else if(v == streaming_history_edit_select_all){
				mStreamimgDataLib.setAllStatusOf(true);
			}else if(v == streaming_history_edit_select_inverse){
				mStreamimgDataLib.inverseAllStatus();
			}else if(v == streaming_history_edit_delete){
				// Keeps the unticked history entries; setStreamingList unticks what stays.
				ArrayList<StreamingItem> kept = new ArrayList<StreamingItem>();
				for (int i = 0; i < mStreamimgDataLib.dataList.size(); i++) {
					// Tick states are keyed by row position, so history entry i is read at i + 3.
					// For example, dataList.get(0) is read from row 3.
					if (!mStreamimgDataLib.getStatusOf(i + mStreamimgDataLib.getInneredCount())) {
						kept.add(mStreamimgDataLib.dataList.get(i));
					}
				}
				mStreamimgDataLib.setStreamingList(kept);
			}else if(streaming_input_clear == v){
				streaming_input.setText("");
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isEditing) {
				// Prefix rows 0..2 are toggled as well, but getView hides their check boxes and
				// delete ignores them.
				mStreamimgDataLib
						.setStatusOf(position, !mStreamimgDataLib.getStatusOf(position));
				mStreamAdapter.notifyDataSetChanged();
			} else {
				String url = mStreamimgDataLib.getTitleOf(position);
				if (position < mStreamimgDataLib.getInvalidateInnerCount()){
					streaming_input.setText(url);
				}else{
					startPlay(url);
				}
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			// Hides the clear button exactly when the field is empty.
			if(s.toString().equals("")){
				streaming_input_clear.setVisibility(View.INVISIBLE);
			}else{
				streaming_input_clear.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	public void startPlay(String path){
		// If no MainInterface instance exists, the click does nothing.
		if (MainInterface.getInstance() != null) {
			MainInterface.getInstance().startPlay(0, path, null, null, -1);
		}
	}
	
	/**
	 * Holds the list rows. Positions 0 to 2 are the fixed prefixes, and position 3 onward maps to
	 * dataList, e.g. position 4 is dataList.get(1). statusMap holds check states keyed by row
	 * index.
	 */
	class StreamimgDataLib{
		/**
		 * This equals inneredArray.length, so isInvalidateInnerUrl and isInnerUrl give the same
		 * answer here.
		 */
		final int maxInvalidateIndex = 3;
		final String [] inneredArray = {
				"http://", 
				"mms://",
				"rtsp://"
		};
		ArrayList<StreamingItem> dataList = new ArrayList<StreamingItem>();
		HashMap<Integer, Boolean> statusMap = new HashMap<Integer, Boolean>();
		BaseAdapter mBaseAdapter = null;
		
		public StreamimgDataLib(BaseAdapter adapter){
			mBaseAdapter = adapter;
			for(int i=0;i<inneredArray.length;i++){
				setStatusOf(i, false);
			}
		}
		public int getCount(){
			return inneredArray.length + dataList.size();
		}
		public int getInvalidateInnerCount(){
			return maxInvalidateIndex;
		}
		public int getInneredCount(){
			return inneredArray.length;
		}
		public String getTitleOf(int index){
			return index < inneredArray.length ? inneredArray[index] : dataList.get(index - getInneredCount()).name;
		}
		/**
		 * A missing key is stored as false before false is returned. Reading a row therefore also
		 * enrolls it for inverseAllStatus.
		 */
		public boolean getStatusOf(int index){
			boolean status = false;
			if (statusMap.containsKey(index)) {
				status = statusMap.get(index);
			} else {
				statusMap.put(index, false);
			}
			return status;
		}
		public boolean isInvalidateInnerUrl(String url){
			for(int i=0;i<maxInvalidateIndex;i++){
				if(url.equals(inneredArray[i])){
					return true;
				}
			}
			return false;
		}
		public boolean isInnerUrl(String url){
			for(int i=0;i<inneredArray.length;i++){
				if(url.equals(inneredArray[i])){
					return true;
				}
			}
			return false;
		}
		public void setStreamingList(ArrayList<StreamingItem> streamList) {
			// Keeps the caller's list itself, not a copy.
			dataList = streamList;
			if(dataList == null){
				dataList = new ArrayList<StreamingItem>();
			}
			if(dataList != null){
				for(int i=0;i<dataList.size();i++){
					setStatusOf(i + getInneredCount(), false);
				}
			}
			if(mBaseAdapter != null){
				mBaseAdapter.notifyDataSetChanged();
			}
		}
		public void addItem(String url){
			StreamingItem item = new StreamingItem();
			item.url = url;
			item.name = url;
			checkAndAddItem(item);
			// Unticks the last row whether or not the URL was new. With two entries, a new URL
			// makes the size 3, so row 3 - 1 + 3 = 5 is set to false.
			setStatusOf(dataList.size() - 1 + getInneredCount(), false);
			mBaseAdapter.notifyDataSetChanged();
		}
		private void checkAndAddItem(StreamingItem item) {
			StreamingItem tempItem;
			for(int i=0;i<dataList.size();i++){
				tempItem = dataList.get(i);
				// total same
				if(tempItem.url.equals(item.url)){
					return;
				}
			}
			dataList.add(item);
		}
		public void setStatusOf(int index, boolean status){
			statusMap.put(index, status);
			// Every single change notifies the adapter, so setAllStatusOf refreshes once per row.
			mBaseAdapter.notifyDataSetChanged();
		}
		public void setAllStatusOf(boolean status){
			for (int i = 0; i < getCount(); i++) {
				setStatusOf(i, status);
			}
		}
		public void inverseAllStatus(){
			int index;
			// Only rows that already have a map entry are flipped. Put on an existing key leaves
			// the key set unchanged, so iteration continues over the same keys.
			for(Iterator it = statusMap.keySet().iterator();it.hasNext();){
				index = (Integer) it.next();
				setStatusOf(index, !statusMap.get(index));
			}
		}
	}

	class StreamAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public StreamAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * Has an empty body; getView reads isEditing instead.
		 */
		public void setEditable(boolean editable) {
		}

		@Override
		public int getCount() {
			return mStreamimgDataLib == null ? 0 : mStreamimgDataLib.getCount();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0l;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A fresh row is inflated on every call, and convertView is not reused.
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.adapter_stream, null);
			ImageView stream_item_state = (ImageView) layout
					.findViewById(R.id.stream_item_state);
			TextView stream_item_content = (TextView) layout
					.findViewById(R.id.stream_item_content);
			
			boolean status = mStreamimgDataLib.getStatusOf(position);
			// Check boxes appear only on history rows in edit mode, with check_box_bg_2 when
			// ticked. Prefix rows and all rows outside edit mode have the icon removed.
			if (isEditing && position >= mStreamimgDataLib.getInneredCount()) {
				if (status) {
					stream_item_state
							.setBackgroundResource(R.drawable.check_box_bg_2);
				} else {
					stream_item_state
							.setBackgroundResource(R.drawable.check_box_bg_1);
				}
			} else {
				stream_item_state.setVisibility(View.GONE);
			}
			stream_item_content.setText(mStreamimgDataLib.getTitleOf(position));
			return layout;
		}
	}
}
