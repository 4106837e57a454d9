/*
 * Renders a video playlist as rows of thumbnail plus name, sizing every thumbnail box once in the
 * constructor. Each row loads the stored thumbnail for its video and falls back to a shared
 * default picture. setSelectIndex colors one title, and on TV setFocusIndex colors one row's
 * background; both redraw the list.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.ImageHelper;

import java.util.ArrayList;

public class PlayerListAdapter extends BaseAdapter{
	ArrayList<LocalVideoData> dataList = new ArrayList<LocalVideoData>();
	Context mContext = null;
	LayoutInflater inflater = null;
	Bitmap defaultBitmap = null;
	/**
	 * Thumbnail box size in pixels, fixed in the constructor and applied to every row.
	 */
	int imageWidth,imageHeight,textHeight;
	/**
	 * Row whose title is drawn in the highlight color.
	 */
	int index = 0;
	/**
	 * Row given the colored background on TV; -1 matches no row.
	 */
	int focusIndex = -1;
	
	public PlayerListAdapter(Context con,ArrayList<LocalVideoData> list){
		mContext = con;
		imageWidth = imageHeight = textHeight = 0;
		index = 0;
		inflater = LayoutInflater.from(con);
		this.dataList = list;
		index = 0;
		imageHeight = 0;
		imageWidth = imageHeight = textHeight = 0;
		if(dataList == null){
			dataList = new ArrayList<LocalVideoData>();
		}
		// Width is a fifth of the screen height, and height keeps the default thumbnail's aspect
		// ratio. With a screen height of 1080 and a 320x180 default, width is 216 and height is
		// 216*180/320 = 121 after integer division.
		imageWidth = Global.screenHeight / 5;
		// The default thumbnail is built once and shared through Global. It is decoded, scaled to
		// the global thumbnail size, then given rounded corners with a radius of a thirty-fifth of
		// its width.
		if(Global.videoThumbnailDefault==null){
			Global.videoThumbnailDefault = BitmapFactory.decodeResource(con.getResources(), R.drawable.mobo_video_default);
			Global.videoThumbnailDefault = Global.getScaledBitmap("default", Global.videoThumbnailDefault, Global.thumbnailWidth, Global.thumbnailHeight);
			Global.videoThumbnailDefault = ImageHelper.getRoundedCornerBitmap(Global.videoThumbnailDefault, Global.thumbnailWidth/35,Global.thumbnailWidth,Global.thumbnailHeight);
		}
		imageHeight = imageWidth * Global.videoThumbnailDefault.getHeight() / Global.videoThumbnailDefault.getWidth();
		defaultBitmap = Global.getScaledBitmap("default_image", Global.videoThumbnailDefault,imageWidth, imageHeight);
		int textSize = (int)con.getResources().getDimension(R.dimen.player_play_list_text_size);
		textHeight =  Global.getStringWidth(mContext.getResources(), "我", textSize) * 2;
	}

	/**
	 * Swaps the list by reference without notifying, so rows change only after the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<LocalVideoData> list){
		this.dataList = list;
	}
	
	public void setSelectIndex(int index){
		this.index = index;
		notifyDataSetChanged();
	}
	
	public void setFocusIndex(int i){
		this.focusIndex = i;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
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
		LocalVideoData data = dataList.get(arg0);
		// Loads the stored thumbnail for the video's path at the global thumbnail size; the
		// prescaled default is used when none comes back.
		Bitmap temp = Global.getScaledBitmap(Global.getOriginThumbnailPathOf(data.absPath,mContext),Global.thumbnailWidth,Global.thumbnailHeight);
		if(temp == null){
			temp = defaultBitmap;
		}
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.adapter_player_playlist, null);
		ImageView thumbnail = (ImageView)layout.findViewById(R.id.player_playlist_thumb);
		TextView videoName = (TextView)layout.findViewById(R.id.player_playlist_name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Storing the position on the row lets click handlers recover it.
		layout.setTag(arg0);
		thumbnail.setLayoutParams(params);
		thumbnail.setImageBitmap(temp);
		videoName.setText(data.name);
		videoName.setLayoutParams(params_2);
		// Keeps the name no wider than the picture above it.
		videoName.setMaxWidth(temp.getWidth());
		if (index == arg0) {
			videoName.setTextColor(mContext.getResources().getColor(R.color.online_title_back_green));
		}else{
			videoName.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		if(Global.isTv){
			if(focusIndex == arg0){
				layout.setBackgroundColor(Color.parseColor("#96D200"));
			}else{
				layout.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return layout;
	}

}
