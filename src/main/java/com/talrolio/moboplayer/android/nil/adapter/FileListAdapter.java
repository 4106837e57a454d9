/*
 * Shows a list of file entries sorted by name under the device locale's collation rules, with an
 * icon visible only on folder rows. setData copies each item's name into nameList and into
 * dataMap, which is keyed by name, then sorts nameList. getView maps a row position to a name in
 * the sorted list and then to its item through the map. If two items share a name, the map keeps
 * only the last one, so both rows with that name show the same item.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.ActivityFileList;
import com.talrolio.moboplayer.android.nil.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/*a adapter for FileListAdapter */
public class FileListAdapter extends BaseAdapter{
	
	ArrayList<ActivityFileList.FileItem> dataList = new ArrayList<ActivityFileList.FileItem>();
	ArrayList<String> nameList = new ArrayList<String>();
	HashMap<String,ActivityFileList.FileItem> dataMap = new HashMap<String,ActivityFileList.FileItem>();
	LayoutInflater inflater = null;
	Comparator cmp = null;
	
	
	public FileListAdapter(Context con)
	{
		inflater = LayoutInflater.from(con);
		if(cmp==null){
			// A Collator compares names by the default locale's rules instead of by raw char
			// values.
			cmp = Collator.getInstance(Locale.getDefault());
		}
	}
	
	/*
	set list data for show*/
	public void setData(ArrayList<ActivityFileList.FileItem> list)
	{
		dataList = list;
		if(dataList==null){
			dataList = new ArrayList<ActivityFileList.FileItem>();
		}
		nameList.clear();
		for(int i=0;i<dataList.size();i++){
			ActivityFileList.FileItem tempItem = dataList.get(i);
			nameList.add(tempItem.name);
			dataMap.put(tempItem.name, tempItem);
		}
		// Only nameList is sorted and dataList keeps the caller's order, so the rows follow the
		// sorted names.
		Collections.sort(nameList, cmp);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// This equals nameList's size because setData adds one name for each item.
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A new row is inflated on every call and the recycled view in arg1 is never reused.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.adapter_file_list, null);
		ImageView imageView = (ImageView)layout.findViewById(R.id.list_file_image);
		TextView tv = (TextView)layout.findViewById(R.id.list_file_name);
		ActivityFileList.FileItem tempItem = dataMap.get(nameList.get(arg0));
		if(tempItem.isFolder){
			imageView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the icon's space, so names on file rows line up with names on folder
			// rows.
			imageView.setVisibility(View.INVISIBLE);
		}
		tv.setText(tempItem.name);
		// The row's tag holds its item, so click handlers can read the item from the view.
		layout.setTag(tempItem);
		return layout;
	}
}
