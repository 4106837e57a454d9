/*
 * Backs an expandable list of played-video history whose groups are the labels in durationArray.
 * Each label maps to a list of Long time keys in historyTimeMap, and each time key maps to a
 * LocalVideoData in historyVideoMap, so every child is resolved through both maps. Per-video
 * selection lives in each object's isSelected flag, while groupSelectState separately tracks the
 * group checkboxes. delete gathers the paths of selected videos, removes them from both maps and
 * returns the paths to the caller. Group positions index durationArray while getGroupCount uses
 * the map's size, so every label in the array must have a list in the map.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * An adapter class for history page.
 * */
public class HistoryAdapter extends BaseExpandableListAdapter{

	/**
	 * context 
	 * */
	Context mContext = null;
	
	/**
	 * layout inflate object
	 * */
	LayoutInflater inflater = null;
	
	/**
	 * history time array
	 * */
	String[] durationArray = null;
	
	/**
	 * map with key-value,duration-list time
	 * */
	HashMap<String,ArrayList<Long>> historyTimeMap = new HashMap<String,ArrayList<Long>>();
	
	/**
	 * map with key-value, time- object LocalVideoData
	 * */
	HashMap<Long,LocalVideoData> historyVideoMap = new HashMap<Long,LocalVideoData>();
	
	/**
	 * Maps a group index to whether its checkbox is checked. getGroupView treats a missing key as
	 * unchecked.
	 */
	HashMap<Integer,Boolean> groupSelectState = new HashMap<Integer,Boolean>();
	
	boolean editing = false;
	
	/**
	 * constructor of HistoryAdapter
	 * @param con, context
	 * @param map1, map of key-value, 
	 * */
	public HistoryAdapter(Context con,HashMap<String,ArrayList<Long>> map1,HashMap<Long,LocalVideoData> map2,String[] array)
	{
		mContext = con;
		inflater = LayoutInflater.from(con);
		historyTimeMap = map1;
		historyVideoMap = map2;
		durationArray = array;
		// Every group starts unchecked. The array must be non-null, or this loop throws.
		for(int i=0;i<array.length;i++){		
			groupSelectState.put(i, false);
		}
	}
	
	/**
	 * set history data
	 * */
	public void setData()
	{
		
	}
	
	/**
	 * select a item with gropu index and child index
	 * */
	public void select(int groupIndex,int index){
		// Resolves the group label to its time list, then the child index to a time key, then the
		// key to a video. It throws if the label has no list or the index is out of range. The
		// group's flag in groupSelectState is not changed.
		historyVideoMap.get(historyTimeMap.get(durationArray[groupIndex]).get(index)).isSelected = true;
		this.notifyDataSetChanged();
	}
	
	public void select(int groupIndex){
		// Checks the group box and marks every child in the group. Selecting children one at a
		// time never sets this group flag.
		groupSelectState.put(groupIndex, true);
		ArrayList<Long> tempList = historyTimeMap.get(durationArray[groupIndex]);
		if(tempList!=null){
			if(tempList.size()>0){
				for(int i=0;i<tempList.size();i++){
					historyVideoMap.get(tempList.get(i)).isSelected = true;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/*
	unSelect a item with group index and child index*/
	public void unSelect(int groupIndex,int index){
		// Clears only the child's flag. The group checkbox stays as it was even if the group was
		// checked.
		historyVideoMap.get(historyTimeMap.get(durationArray[groupIndex]).get(index)).isSelected = false;
		this.notifyDataSetChanged();
	}
	
	public void unSelect(int groupIndex){
		// The group flag is set to false instead of being removed, and getGroupView reads both
		// cases as unchecked.
		groupSelectState.put(groupIndex, false);
		ArrayList<Long> tempList = historyTimeMap.get(durationArray[groupIndex]);
		if(tempList!=null){
			if(tempList.size()>0){
				for(int i=0;i<tempList.size();i++){
					historyVideoMap.get(tempList.get(i)).isSelected = false;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/*
	select all*/
	public void selectAll(){
		// Only the child flags are set, so the group checkboxes keep their current state.
		Iterator<Long> it = historyVideoMap.keySet().iterator();
		while(it.hasNext()){
			Long tempLong = it.next();
			
			historyVideoMap.get(tempLong).isSelected = true;
		}
		this.notifyDataSetChanged();
	}
	
	/*
	inverse selected*/
	public void selectInverse(){
		Iterator<Long> it = historyVideoMap.keySet().iterator();
		while(it.hasNext()){
			Long tempLong = it.next();
			
			// Each video's flag is flipped and the group flags are left as they are.
			historyVideoMap.get(tempLong).isSelected = !historyVideoMap.get(tempLong).isSelected;
		}
		this.notifyDataSetChanged();
	}
	
	/*
	delete all selected elements*/
	public ArrayList<String> delete(){
		// Keys are gathered first and removed afterwards, because deleteData removes entries from
		// historyVideoMap. Removing them during this keySet iteration would throw
		// ConcurrentModificationException.
		Iterator<Long> it = historyVideoMap.keySet().iterator();
		ArrayList<Long> selectList = new ArrayList<Long>();
		ArrayList<String> selectPathList = new ArrayList<String>();
		while(it.hasNext()){
			Long tempLong = it.next();
			if(historyVideoMap.get(tempLong).isSelected){
				selectPathList.add(historyVideoMap.get(tempLong).absPath);
				selectList.add(tempLong);
			}
		}
		
		for(int i=0;i<selectList.size();i++){
			deleteData(selectList.get(i));
		}
		
		this.notifyDataSetChanged();
		// The paths come in HashMap iteration order, not in displayed order.
		return selectPathList;
	}
	
	public void unSelectAll(){
		// Clearing the map is enough because a missing key counts as unchecked.
		groupSelectState.clear();
		Iterator<Long> it = historyVideoMap.keySet().iterator();
		while(it.hasNext()){
			Long tempLong = it.next();
			
			historyVideoMap.get(tempLong).isSelected = false;
		}
		this.notifyDataSetChanged();
	}
	
	/*
	set edit state*/
	public void setEditable(boolean b){
		editing = b;		
		this.notifyDataSetChanged();
	}
	
	/*
	get item at specified group index and child index
	*/
	public LocalVideoData getItemAt(int groupIndex,int index){
		return historyVideoMap.get(historyTimeMap.get(durationArray[groupIndex]).get(index));
	}
	
	/*
	get the selected state*/
	public boolean getStateOf(int groupIndex,int index){
		return getItemAt(groupIndex,index).isSelected;
	}
	
	/**
	 * Removes the video and then its key from the first group list that holds it. The break relies
	 * on each time key belonging to only one group. A group left empty stays in the map and shows
	 * a count of 0.
	 */
	public void deleteData(long time){
		historyVideoMap.remove(time);
		Iterator<String> it = historyTimeMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			ArrayList<Long> timeList = historyTimeMap.get(key);
			if(timeList.contains(time)){
				// Since time is a long, it cannot narrow to the int index overload, so it is boxed
				// and remove(Object) deletes the matching value.
				timeList.remove(time);
				break;
			}
		}
	}

	/**
	 * get child at specified group index and child index
	 * */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * get child view at specified position, with groupPosition,childPosition
	 * */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// This uses the same label, time key and video lookup as getItemAt, and it throws if the
		// group label has no list.
		LocalVideoData tempData = historyVideoMap.get(historyTimeMap.get(durationArray[groupPosition]).get(childPosition));
		LinearLayout layout;
		ViewObject viewObject;
		if(convertView==null){
			layout = (LinearLayout)inflater.inflate(R.layout.adapter_history_list,null);
			viewObject = new ViewObject();
			viewObject.thumbnail = (ImageView)layout.findViewById(R.id.history_list_thumb);
			viewObject.select = (ImageView)layout.findViewById(R.id.history_list_select);
			viewObject.title = (TextView)layout.findViewById(R.id.history_list_title);
			viewObject.duration = (TextView)layout.findViewById(R.id.history_list_progress);
			viewObject.size = (TextView)layout.findViewById(R.id.history_list_size);
			viewObject.resolution = (TextView)layout.findViewById(R.id.history_list_resolution);
			layout.setTag(viewObject);
		}else{
			layout = (LinearLayout)convertView;
			viewObject = (ViewObject)layout.getTag();
		}
		
		Bitmap tempBitmap = null;
		String thumbPath = null;
		// Music files skip the thumbnail lookup and fall through to the default bitmap.
		if(!LocalDecodeModelLib.checkIsMusic(tempData.absPath)){	//video thumbnail
			thumbPath = Global.getOriginThumbnailPathOf(tempData.absPath,mContext);
			
			
			tempBitmap = Global.getScaledBitmap(thumbPath, Global.thumbnailWidth, Global.thumbnailHeight);
		}
		if(tempBitmap==null){	//if bitmap is null, just use the default thumbnail
			tempBitmap = Global.videoThumbnailDefault;
		}
		viewObject.thumbnail.setImageBitmap(tempBitmap);	
		// Thumbnails are shown at two thirds of the global size, multiplied before dividing. For
		// example, a width of 100 gives 200/3, which truncates to 66.
		viewObject.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Global.thumbnailWidth*2/3, Global.thumbnailHeight*2/3));
		
		viewObject.select.setVisibility(View.GONE);
		// Only edit mode shows the checkbox, and its drawable reflects the video's isSelected
		// flag.
		if(editing){
			viewObject.select.setVisibility(View.VISIBLE);
			if(tempData.isSelected){			
				viewObject.select.setBackgroundResource(R.drawable.local_list_check_box_2);
			}else{
				viewObject.select.setBackgroundResource(R.drawable.local_list_check_box_1);
			}
		}else{
			viewObject.select.setVisibility(View.GONE);
		}
		
		viewObject.title.setText(tempData.name);
		if(tempData.resolution!=null){
			viewObject.resolution.setText(tempData.resolution);
		}else{
			viewObject.resolution.setText("");
		}
		
		
		viewObject.size.setText(Global.formatFileSize(tempData.fileSize));
		
		// Html.fromHtml turns the font tag into styled text, so the last end time appears colored
		// before "/" and the full duration.
		viewObject.duration.setText(Html.fromHtml("<font color=\"#96D200\">"+Global.formatTime(tempData.lastEndTime)+"</font>/"
				+Global.formatTime(tempData.videoFullTime)));
		
		return layout;
	}

	/**
	 * get child count at specified group index
	 * */
	@Override
	public int getChildrenCount(int groupPosition) {
		return historyTimeMap.get(durationArray[groupPosition]).size();
	}

	/**
	 * get group
	 * */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * get group count
	 * */
	@Override
	public int getGroupCount() {
		// The group count comes from the map's size, while getGroupView and getChildrenCount index
		// durationArray with the same positions.
		return historyTimeMap.size();
	}

	/**
	 * get group id
	 * */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// The group header is inflated again on every call, and convertView is ignored.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.adapter_history_folder,null);
		ImageView select = (ImageView)layout.findViewById(R.id.history_folder_select);
		TextView title = (TextView)layout.findViewById(R.id.history_folder_title);
		title.setText(durationArray[groupPosition]+"("+historyTimeMap.get(durationArray[groupPosition]).size()+")");
		
		select.setOnClickListener(mOnClickListener);
		// The tag carries the group position for the click listener.
		select.setTag(groupPosition);
		if(editing){
			select.setVisibility(View.VISIBLE);
			if(groupSelectState.containsKey(groupPosition)&&groupSelectState.get(groupPosition)){
				select.setBackgroundResource(R.drawable.local_list_check_box_2);
			}else{
				select.setBackgroundResource(R.drawable.local_list_check_box_1);
			}
		}else{
			select.setVisibility(View.INVISIBLE);
		}
		// The highlight depends only on the group flag, not on editing, so a checked group stays
		// tinted after edit mode ends until it is unselected.
		if(groupSelectState.containsKey(groupPosition)&&groupSelectState.get(groupPosition)){
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.history_expend_item_color));
		}else{
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return layout;
	}

	/**
	 * view ids are not stable
	 * */
	@Override
	public boolean hasStableIds() {
		// Every id returned here is 0, so the ids cannot be stable.
		return false;
	}

	/**
	 * item selectable
	 * */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on a child row reach the list's child click listener.
		return true;
	}

	/**
	 * view holder class
	 * */
	class ViewObject{
		ImageView thumbnail;
		ImageView select;
		TextView title;
		TextView duration;
		TextView size;
		TextView resolution;
	}
	
	/*
	click listener of the group select box, does nothing*/
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v)
		{
		}
	};
}
