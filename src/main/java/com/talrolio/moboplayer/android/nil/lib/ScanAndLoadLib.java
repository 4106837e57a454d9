/*
 * Runs in the background to fill in a local video's metadata and thumbnail, then shows the result
 * in a list row or in a single image view. doInBackground scans the file through MoboVideoView
 * only when no duration is known. It parses the scan text with addMoreInfoToItem and its read
 * helpers, and asks the ScreenShotLibJni singleton for a thumbnail when Global.checkNeedScan says
 * one is needed. The native callback triggers onProgressUpdate for an early display, and
 * onPostExecute shows the final bitmap and labels. A ten-second timer, started at the top of
 * doInBackground, cancels the task if it is still running.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.adapter.LocalVideoAdapter;
import com.talrolio.moboplayer.android.nil.codec.ScreenShotLibJni;
import com.talrolio.moboplayer.android.nil.data.LocalAudioInfo;
import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

public class ScanAndLoadLib extends AsyncTask<LocalVideoData, Void, LocalVideoData>{
	/**
	 * Passed to scanMediaFile along with the thumbnail size; nothing else in this class reads it.
	 */
	final int frame_of_thumbnail = 50 * 1000;
	MoboVideoView mMoboVideoView= null;
	LocalVideoData mLocalVideoData = null;
	/**
	 * Set only by the first constructor; onProgressUpdate and onPostExecute update this row when
	 * it is non-null.
	 */
	LocalVideoAdapter.ViewHolder viewHolder = null;
	/**
	 * Set only by the second constructor; onPostExecute shows the bitmap here when the row branch
	 * does not apply.
	 */
	ImageView imageView = null;
	/**
	 * Filled either by onProgressUpdate after the native callback or at the end of doInBackground,
	 * then shown by onPostExecute.
	 */
	Bitmap mBitmap = null;
	Context mContext = null;
	/**
	 * Thumbnail file path derived from the video path in doInBackground; the native calls write to
	 * it and the bitmap loads read from it.
	 */
	String imagePath = null;
	/**
	 * Each constructor creates its own MoboVideoView on the given context; this one targets a list
	 * row.
	 */
	public ScanAndLoadLib(LocalVideoAdapter.ViewHolder holder,ScanFinishedListener listener,Context con){
		super();
		mMoboVideoView = new MoboVideoView(con, null);
		viewHolder = holder;
		mScanFinishedListener = listener;
		mContext = con;
	}
	public ScanAndLoadLib(ScanFinishedListener listener,Context con,ImageView image){
		super();
		mMoboVideoView = new MoboVideoView(con, null);
		imageView = image;
		mScanFinishedListener = listener;
		mContext = con;
	}
	/**
	 * Called at the end of doInBackground, so it runs on the worker thread, and it is called even
	 * when the item or its path was missing.
	 */
	ScanFinishedListener mScanFinishedListener = null;
	public static interface ScanFinishedListener{
		public void onFinished(LocalVideoData localVideoData);
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		// Runs on the UI thread after the native callback; mBitmap is loaded from imagePath only
		// when still null, so later updates reuse it.
		if (viewHolder != null && viewHolder.thumb != null) {
			if (mBitmap == null) {
				mBitmap = Global.getScaledBitmap(imagePath, Global.thumbnailWidth, Global.thumbnailHeight);
			}
			viewHolder.thumb.setImageBitmap(mBitmap);
		}
	}
	
	@Override
	protected LocalVideoData doInBackground(LocalVideoData... params) {
		// Started before any work so that a scan still running after ten seconds is cancelled; it
		// does nothing unless mContext is an Activity.
		setTimeOut(10);
		// The local shadows the field, and the field is assigned only when the path is present;
		// the local is what gets returned to onPostExecute.
		LocalVideoData mLocalVideoData = params[0];
		if(mLocalVideoData !=null && mLocalVideoData.absPath!= null){
			this.mLocalVideoData = mLocalVideoData;
			imagePath = Global.getOriginThumbnailPathOf(mLocalVideoData.absPath, mContext);
			if(mMoboVideoView!=null) {
				mMoboVideoView.loadNativeLibs();
				// A zero duration is taken to mean the file was never scanned; the scan fills
				// duration, resolution, tracks and subtitles into the item in place.
				if(mLocalVideoData.videoFullTime == 0){
					String videoInfo = mMoboVideoView.scanMediaFile(mLocalVideoData.absPath,null,
							frame_of_thumbnail,Global.thumbnailWidth,Global.thumbnailHeight,1);
					addMoreInfoToItem(mLocalVideoData,videoInfo);
				}
				//是否需要截取缩略图
				int type = 0;
				// type is 0 for files LocalDecodeModelLib treats as music and 1 otherwise, and it
				// feeds Global.checkNeedScan.
				if(!LocalDecodeModelLib.checkIsMusic(mLocalVideoData.absPath)){
					type = 1;
				}
				if(Global.checkNeedScan(type,mLocalVideoData)){//检测本视频是否需要扫描缩略图
					// Grabs the frame a third of the way in: a videoFullTime of 90 gives 30, while
					// anything below 3 gives 0 and falls back to 5.
					int time = (int)mLocalVideoData.videoFullTime/3;
					if(time == 0){
						time = 5;
					}
					// The listener is set on the shared singleton only for this call and cleared
					// right after, so callbacks fired during the call reach this task.
					ScreenShotLibJni.getInstance().setOnBitmapCreatedListener(mOnBitmapCreatedListener);
					// Paths ending in f4v use the IDR-frame call, but the test also requires
					// fileFormat to be non-null.
					if(mLocalVideoData.fileFormat != null && mLocalVideoData.absPath.endsWith("f4v")){
						ScreenShotLibJni.getInstance().getIDRFrameThumbnail(mLocalVideoData.absPath,imagePath,Global.thumbnailWidth, Global.thumbnailHeight);
					}else{
						ScreenShotLibJni.getInstance().getKeyFrameScreenShot(mLocalVideoData.absPath, imagePath, time, Global.thumbnailWidth,Global.thumbnailHeight);
					}
					ScreenShotLibJni.getInstance().setOnBitmapCreatedListener(null);
				}
			}
			// A bitmap cached in Global.imagesMap under the thumbnail path is preferred; otherwise
			// the file at imagePath is decoded and scaled.
			mBitmap = Global.imagesMap.get(Global.getOriginThumbnailPathOf(mLocalVideoData.absPath, mContext));
			if (mBitmap == null) {
				mBitmap = Global.getScaledBitmap(imagePath, Global.thumbnailWidth, Global.thumbnailHeight);
			}
		}
		if (mScanFinishedListener != null) {
			mScanFinishedListener.onFinished(mLocalVideoData);
		}
		return mLocalVideoData;
	}
	/**
	 * Recycles the bitmap handed over by the native side and only signals progress, so
	 * onProgressUpdate reloads the image from imagePath; a failure is ignored and the end of
	 * doInBackground still tries the file.
	 */
	ScreenShotLibJni.OnBitmapCreatedListener mOnBitmapCreatedListener = new ScreenShotLibJni.OnBitmapCreatedListener() {
		@Override
		public void onBitmapCreated(Bitmap bitmap, String videoAbsPath, String saveImagePath) {
			bitmap.recycle();
			publishProgress(new Void[]{null});
		}
		@Override
		public void onBitmapCreatedFailed(String videoAbsPath) {
		}
		
	};
	@Override
	protected void onPostExecute(LocalVideoData result) {
		// result is null only when the task was started with a null item.
		if (result != null) {
			Object obj = null;
			if (viewHolder != null) {
				obj = viewHolder.thumb.getTag();
			}
			// A row whose tag holds another path is left untouched; only in that case, or with no
			// row, is the image view from the second constructor used.
			if (obj != null && obj.toString().equals(result.absPath)) {
				if (mBitmap != null) {
					viewHolder.thumb.setImageBitmap(mBitmap);
				}
				// The HD badge also depends on the user setting read from
				// MainInterface.mSettingItem.
				if (result.isHd && MainInterface.mSettingItem.isShowNewAndHdTag()) {
					viewHolder.hdFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.hdFlag.setVisibility(View.GONE);
				}
				viewHolder.videoName.setText(result.name+"."+result.fileFormat);
				// Progress text is written, as progress/duration, only when a progress string
				// exists.
				if (!result.formatProgressString.equals("")) {
					viewHolder.videoPlayProgress.setText(result.formatProgressString + "/" + result.formatDurationString);
				}
			} else {
				if (imageView != null) {
					imageView.setImageBitmap(mBitmap);
				}
			}
		}
	};
	

	/**
	 * 解析扫描得到的媒体信息，填入时长、视频、音轨和字幕信息
	 * */
	private void addMoreInfoToItem(LocalVideoData localVideoItem,String videoMediaInfo){
		// The scan text is a set of newline-separated records: per-stream lines starting with v, a
		// or s, followed by one final summary line.
		if(localVideoItem ==null || localVideoItem.absPath == null ||
				videoMediaInfo == null || videoMediaInfo.equals("")) return;
		String[] videoInfos = videoMediaInfo.split("\n");
		if(videoInfos!=null){
			// Only the third ';' field of the final line is used; it is divided by 1000, so
			// "90000" becomes a videoFullTime of 90.
			String[]  videoInfosLast = videoInfos[videoInfos.length-1].split(";");
			//在分割出来的里面最后一个就是格式的。
			for(int j = 0;j<videoInfosLast.length;j++){
				if(j ==2 && videoInfosLast[2] != null && !videoInfosLast[2].equals("")){
					localVideoItem.videoFullTime =  (Global.parseLong(videoInfosLast[2])/1000);
					localVideoItem.formatDurationString = Global.formatTime(localVideoItem.videoFullTime);
				}
			}
			// The counters advance for every a or s line, even when the helper rejects its field
			// count, so indexes follow line order among streams of that kind.
			int audioTrackIndex = 0;
			int spuTrackIndex = 0;
			for(int i = 0;i<videoInfos.length-1;i++){
				String videoInfo = videoInfos[i];
				if(videoInfo.startsWith("v")){//视频的基本信息
					readVinfo(videoInfo,localVideoItem);
				}else if(videoInfo.startsWith("a")){//音频的基本信息
					readAinfo(videoInfo,localVideoItem,audioTrackIndex++);
				}else if(videoInfo.startsWith("s")){//字幕基本信息
					readInnerSubtitle(videoInfo,localVideoItem,spuTrackIndex++);
				}
			}
		}
	}

	/**
	 * Expects exactly four ';' fields: a tag, then title, language and codec name; any other count
	 * adds nothing.
	 */
	private void readInnerSubtitle(String videoInfo,LocalVideoData localVideoItem,int index){
		if(videoInfo!=null&&!"".equals(videoInfo)){
			LocalSubtitle tempSubtitle = new LocalSubtitle();
			String[] subtitleInfo = videoInfo.split(";");
			if(subtitleInfo!=null && subtitleInfo.length ==4){
				tempSubtitle.title  = subtitleInfo[1];
				tempSubtitle.lanuage = subtitleInfo[2];
				tempSubtitle.codecName= subtitleInfo[3]+"";
				tempSubtitle.index = index;
				localVideoItem.addSubtitle(tempSubtitle);
			}
		}
	}
	/**
	 * Expects exactly six ';' fields: a tag, then title, language, sample rate, track and codec
	 * name; any other count adds nothing.
	 */
	private void readAinfo(String videoInfo,LocalVideoData localVideoItem,int index){
		if(videoInfo!=null){
			LocalAudioInfo tempAudioInfo = new LocalAudioInfo();
			String[] audioInfo = videoInfo.split(";");
			if(audioInfo!= null && audioInfo.length == 6){
				tempAudioInfo.title  = audioInfo[1];
				tempAudioInfo.lanuage = audioInfo[2];
				tempAudioInfo.sampleRate= audioInfo[3]+"";
				tempAudioInfo.soundTrack = audioInfo[4]+"";
				tempAudioInfo.codecName = audioInfo[5];
				tempAudioInfo.index = index;
				localVideoItem.addSoundTrack(tempAudioInfo);
			}
		}
	}
	private void readVinfo(String videoInfo,LocalVideoData localVideoItem){
		//video  width height  bitrate(kbps)  and codecname
		if(videoInfo!=null){
			String[] videoInfos = videoInfo.split(";");
			// Expects exactly five fields, with width in the second and height in the third.
			if(videoInfos!=null && videoInfos.length == 5){
				localVideoItem.resolution = videoInfos[1]+"x"+videoInfos[2];
				int widthIhdmin = Global.parseInt(videoInfos[1]);
				int heightIhdmin = Global.parseInt(videoInfos[2]);
				int max_width	 = Math.min(1080, Global.screenHeight);
				int max_height   = Math.min(720,Global.screenWidth);
				// Marks HD when width exceeds Global.screenHeight, height reaches min(1080,
				// screenHeight), or height exceeds min(720, screenWidth); with screenHeight 1920
				// and screenWidth 1080, 1920x1080 is HD by the second test, while 1280x720 passes
				// none.
				if(videoInfos[2]!=null&&(widthIhdmin>Global.screenHeight||
						Global.parseInt(videoInfos[2])>=max_width || heightIhdmin>max_height)){
					localVideoItem.isHd = true;
				}else{
					localVideoItem.isHd = false;
				}
				localVideoItem.maxBitrate = videoInfos[3]+"";
				localVideoItem.codecName = videoInfos[4] ;
			}
		}
	}
	
	 
	String musicAlbumArtPath = null;
	/*
     *通过音频数据库里提供的方法("album_art")获取音频的缩略图
    **/
  private String getAudioThumbnail(String musicPath,int album_id){

  	String musicAlbumArtPath = null;  
     String musicAlbumUri = "content://media/external/audio/album";
 	String projection[] = { "album_art" };  
  	
  	ContentResolver cr = ((Activity)mContext).getContentResolver(); 
  	Cursor cur = cr.query(Uri.parse(musicAlbumUri+"/"+album_id), projection, null, null, null);  
  	if (cur.moveToFirst()) { 
  		musicAlbumArtPath = cur.getString(0);  
  	}  
  	cur.close();  
      return musicAlbumArtPath;  
  }  

  /**
   * Looks up the album id of the track whose DATA column equals musicPath, returning 0 when no row
   * matches; mContext must be an Activity.
   */
  private int getAlbumId(String musicPath){
  	String where = MediaStore.Audio.Media.DATA + "=?"; 
  	String[] whereArgs = { String.valueOf(musicPath) };
      String[] proj = { MediaStore.Audio.Media.ALBUM_ID };  
  	
  	ContentResolver cr = ((Activity)mContext).getContentResolver(); 
  	Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,where, whereArgs, null);  
  	int albumId = 0;
  	if (cur.moveToFirst()) { 
  		albumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
  	}
  	cur.close();
  	return albumId;
  }
  /**
   * 超过指定时间（秒）后取消未完成的任务
   * @param time
   */
	private void setTimeOut(final int time) {
		if (mContext != null && mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getStatus() != AsyncTask.Status.FINISHED) {
								cancel(true);
							}
						}
					}, time*1000);
				}
			});
		}
	}

}
