/*
 * Renders folder rows with one highlighted position, recycling row views through a holder. setData
 * replaces the list and setSelectIndex moves the highlight, and each of them triggers a redraw.
 * getView gives the row at the selected index green text, a visible indicator and an alternate
 * icon. Encrypted folders always get the encrypt icon, which replaces either selection icon. A
 * recycled row carries the state of whatever it showed before, so every property is set again on
 * each bind.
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

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter{
	
	/**
	 * list of Folder ,the folder list of all folders
	 * */
	ArrayList<LocalFolderData> folderList = new ArrayList<LocalFolderData>();
	/**
	 * context object
	 * */
	Context mContext = null;
	
	/**
	 * layout inflater object
	 * */
	LayoutInflater inflater = null;
	
	/**
	 * Index of the highlighted row. It defaults to 0, so the first row is highlighted before
	 * setSelectIndex is called. The value is not range checked, and an index outside the list
	 * highlights nothing.
	 */
	int index = 0;
	
	public FolderAdapter(Context con,ArrayList<LocalFolderData> list){
		mContext = con;
		inflater = LayoutInflater.from(con);
		// The caller's list is kept by reference, so later changes to it show once the adapter is
		// notified.
		folderList = list;
		if(folderList==null){
			folderList = new ArrayList<LocalFolderData>();
		}
	}
	
	public void setData(ArrayList<LocalFolderData> list){
		folderList = list;
		if(folderList==null){
			folderList = new ArrayList<LocalFolderData>();
		}
		this.notifyDataSetChanged();
	}
	
	public void setSelectIndex(int index){
		this.index = index;
		notifyDataSetChanged();
	}
	
	public int getSelectIndex(){
		return index;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LinearLayout layout = null;
		if(convertView==null){
			holder = new ViewHolder();
			layout = (LinearLayout)inflater.inflate(R.layout.adapter_folder_item,null);
			holder.folderImage = (ImageView)layout.findViewById(R.id.folder_image);
			holder.folderIndicator = (ImageView)layout.findViewById(R.id.folder_indicator);
			holder.folderName = (TextView)layout.findViewById(R.id.folder_text);
			// The holder goes in a keyed tag because the plain tag is overwritten with the folder
			// data on every bind. Keyed and unkeyed tags are separate slots.
			layout.setTag(R.id.folder_image,holder);
		}else{
			holder = (ViewHolder)convertView.getTag(R.id.folder_image);
			layout = (LinearLayout)convertView;
		}
		
		LocalFolderData tempData = folderList.get(position);
		// The plain tag holds this row's folder data, so click handlers can read it from the view.
		layout.setTag(tempData);
		holder.folderName.setText(tempData.name);
		// Both branches set the text color, the indicator and the icon, so a recycled row keeps no
		// highlight from its previous position.
		if(position==index){
			holder.folderName.setTextColor(mContext.getResources().getColor(R.color.online_title_back_green));
			holder.folderIndicator.setVisibility(View.VISIBLE);
			holder.folderImage.setBackgroundResource(R.drawable.local_folder_2);
		}else{
			holder.folderName.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.folderIndicator.setVisibility(View.INVISIBLE);
			holder.folderImage.setBackgroundResource(R.drawable.local_folder);
		}
		// This runs after the selection styling, so an encrypted folder shows the encrypt icon
		// whether or not it is selected.
		if(tempData.isEncryptFolder){
			holder.folderImage.setBackgroundResource(R.drawable.local_folder_encrypt);
		}
		
		return layout;
	}

	/**
	 * view holder class
	 * */
	class ViewHolder{
		
		/**
		 * folder image view
		 * */
		ImageView folderImage;
		/**
		 * folder name text view
		 * */
		TextView folderName;
		
		/**
		 * folder index indicator
		 * */
		ImageView folderIndicator;
	}
}
