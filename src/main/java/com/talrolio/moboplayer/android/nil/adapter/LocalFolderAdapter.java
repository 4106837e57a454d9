/*
 * Lists local folders, each with a name, a count of valid children, an icon and a delete button.
 * setData copies the given list into the adapter's own list, and setSelectIndex and setEdit change
 * display state and redraw. A click on a delete button passes the row position, stored in the
 * button's tag, to a RemoveListener that the caller supplies. delete(int) removes the row from the
 * adapter's copy. Row styling also depends on Global.isTv and Global.isPad.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.view.SlideDeleteListView;

import java.util.ArrayList;

public class LocalFolderAdapter extends BaseAdapter{
	
	Context mContext = null;
	
	ArrayList<LocalFolderData> dataList = new ArrayList<LocalFolderData>();
	
	LayoutInflater inflater = null;
	
	/**
	 * -1 means no row is selected.
	 */
	int selectIndex = -1;
	
	/*
	is in edit state*/
	boolean isEdit = false;
	
	
	public LocalFolderAdapter(Context con){
		mContext = con;
		inflater = LayoutInflater.from(con);
	}
	
	public void setRemoveListener(SlideDeleteListView.RemoveListener listener){
		mRemoveListener = listener;
	}
	
	public void setData(ArrayList<LocalFolderData> list){
		// A null list is ignored and the current rows stay. Otherwise the items are copied, so
		// later changes to the caller's list do not reach the adapter.
		if(list!=null){
			dataList.clear();
			dataList.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	public void setSelectIndex(int index){
		// Nothing is redrawn when the index is unchanged.
		if(selectIndex!=index){
			selectIndex = index;
			this.notifyDataSetChanged();
		}
	}
	
	/*
	is in edit state*/
	public boolean isEdited(){
		return isEdit;
	}
	
	/*
	set edit state*/
	public void setEdit(boolean b){
		isEdit = b;
		this.notifyDataSetChanged();
	}
	
	/*
	delete specified position item*/
	public void delete(int index){
		// Later rows shift down one position. An index out of range throws
		// IndexOutOfBoundsException.
		dataList.remove(index);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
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
		LocalFolderData data = dataList.get(position);
		
		// A new row is inflated on every call with no recycling, so layout defaults apply wherever
		// no branch sets a value.
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.adaper_local_folder, null);
		
		TextView local_folder_name = (TextView)layout.findViewById(R.id.local_folder_name);
		TextView local_folder_count = (TextView)layout.findViewById(R.id.local_folder_count);
		ImageView local_folder_image =(ImageView)layout.findViewById(R.id.local_folder_image);
		Button local_folder_delete = (Button)layout.findViewById(R.id.local_folder_delete);
		
		if(Global.isTv){
			layout.setBackgroundResource(R.drawable.local_list_item_bg_tv);
		}
		
		if(Global.isPad){
			// On a pad, the horizontal padding is removed and the selected row gets a solid fill
			// color instead of the item drawable.
			layout.setPadding(0, layout.getPaddingTop(), 0, layout.getPaddingBottom());
			if(selectIndex==position){
				layout.setBackgroundResource(0);
				layout.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}else{
				layout.setBackgroundResource(R.drawable.local_item_bg);
			}
		}
		
		
		if(selectIndex==position){
			// On a TV or a pad, a selected row keeps the layout's default name color and icon,
			// because neither branch sets them.
			if(!Global.isTv&&(!Global.isPad)){
				local_folder_name.setTextColor(mContext.getResources().getColor(R.color.online_title_back_green));
				local_folder_image.setBackgroundResource(R.drawable.local_folder_list_2);
			}
			
		}else{	
			local_folder_name.setTextColor(Color.BLACK);
			local_folder_image.setBackgroundResource(R.drawable.local_folder_list_1);
		}
		local_folder_delete.setTag(position);
		// The last row never shows a delete button. For example, with 5 rows in edit mode only
		// positions 0 to 3 show one.
		if(isEdit&&position!=dataList.size()-1){
			local_folder_delete.setVisibility(View.VISIBLE);
		}else{
			local_folder_delete.setVisibility(View.GONE);
		}
		local_folder_delete.setOnClickListener(mOnClickListener);
		local_folder_name.setText(data.name);	//folder name
		// The count text fills the local_video_count format string with the folder's valid
		// children count.
		local_folder_count.setText(String.format(mContext.getResources().getString(R.string.local_video_count), data.getVaildChildrenCount()));
		return layout;
	}
	
/*
	on click listener
	for delete button*/
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.local_folder_delete){
				Object obj = v.getTag();
				if(obj!=null){
					// The position was set as an int and autoboxed, so the Integer check passes
					// for these buttons.
					if(obj instanceof Integer){
						int position = Global.parseInt(obj.toString());
						if(mRemoveListener!=null){
							// The listener decides what happens next. This adapter's list changes
							// only when delete is called.
							mRemoveListener.removeItem(position);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Stays null until setRemoveListener is called, and until then delete clicks are ignored.
	 */
	SlideDeleteListView.RemoveListener mRemoveListener = null;
}
