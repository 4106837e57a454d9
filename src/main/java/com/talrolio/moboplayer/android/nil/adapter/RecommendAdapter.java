/*
 * Holds recommended items in insertion order and drops any item whose toString matches one already
 * held. Each item renders as a row with title, author, size and a logo loaded asynchronously by
 * ImageLoader. insertData always changes dataMap and dataList together, so the map acts as a
 * seen-set for the list. setData only appends; nothing here removes items.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.RecommendData;
import com.talrolio.moboplayer.android.nil.lib.SortComparator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RecommendAdapter extends BaseAdapter{
	private HashMap<String , Object> dataMap = new HashMap<String , Object>();
	private ArrayList<RecommendData> dataList = new ArrayList<RecommendData>();
	Context mContext = null;
	LayoutInflater inflater = null;
	/**
	 * Shared image options: one placeholder for loading, failure and empty URLs, memory and disk
	 * caching, power-of-two downsampling, and RGB_565 to halve memory per pixel. The Handler is
	 * created with the adapter, so the adapter must be built on a thread with a Looper, normally
	 * the main thread.
	 */
	public DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobo_recommend_loading)
			.showImageOnFail(R.drawable.mobo_recommend_loading)
			.showImageOnLoading(R.drawable.mobo_recommend_loading)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler())
			.build();
	
	public RecommendAdapter(Context con,ArrayList<RecommendData> list){
		mContext = con;
		inflater = LayoutInflater.from(con);
		if(list!=null)
			this.setData(list);
	}
	
	/**
	 * The array form appends in the given order and does not sort, unlike the list form.
	 */
	public void setData(RecommendData[] list){
		if(list!=null){
			for(int i=0;i<list.length;i++){
				insertData(list[i]);
			}
			notifyDataSetChanged();
		}
	}
	
	public void setData(ArrayList<RecommendData> list){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				insertData(list.get(i));
			}
			// After each append the whole list is re-sorted, earlier items included.
			Collections.sort(dataList, new SortComparator(false, 0));
			notifyDataSetChanged();
		}
	}
	
	public void insertData(RecommendData data){
		// Duplicates are judged by toString, so two items with equal text count as one, and the
		// first one kept wins.
		if(!this.dataMap.containsKey(data.toString())){
			this.dataMap.put(data.toString(), data);
			this.dataList.add(data);
		}
	}
	
	@Override
	public int getCount() {

		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.adapter_recommend, null);
			ImageView recommend_thumb = (ImageView) layout.findViewById(R.id.recommend_thumb);
			TextView recommend_title = (TextView) layout.findViewById(R.id.recommend_title);
			TextView recommend_desc = (TextView) layout.findViewById(R.id.recommend_desc);
			TextView recommend_file_size = (TextView) layout.findViewById(R.id.recommend_file_size);
			RecommendData tempData = this.dataList.get(arg0);
			recommend_title.setText(tempData.appName);
			recommend_desc.setText(tempData.appAuthor);
			recommend_file_size.setText(tempData.appSize);
			ImageLoader.getInstance().displayImage(tempData.appImgUrl, recommend_thumb, logoOptions);
			// Tagging the row with its item lets click handlers read it back.
			layout.setTag(tempData);
			return layout;
	}
}
