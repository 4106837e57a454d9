/*
 * Produces one image of a video in the background through the ScreenShotLibJni singleton and
 * reports it to a ScreenShotListener. The type chosen at construction decides the output size, the
 * capture time and the save path: a screenshot at index seconds, or a quick thumbnail, small or
 * big, at duration/10 times index plus one second. Capture is skipped when the target file already
 * exists; either way the saved file is decoded into tempBitmap. The flag field lets the listener
 * fire at most once, early through onProgressUpdate or later from onPostExecute. A ten-second
 * timer cancels a task still running.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.codec.ScreenShotLibJni;

public class ScreenShotLib extends AsyncTask<Integer, Void, Bitmap> {
	
	/**
	 * Selects how doInBackground sizes and names the capture; any other value leaves time at 0 and
	 * both paths null.
	 */
	public final static int type_of_screen_shot 	= 1;
	public final static int type_of_thumbnail		= 2;
	public final static int type_of_thumbnail_big	= 3;
	
	String videoPath	= null;
	MoboVideoView mMoboVideoView = null;
	String savePathNoSuffix = null;
	String savePath	= null;
	int width, height;
	/**
	 * Read from the view in onPreExecute, on the UI thread, before doInBackground uses it for
	 * thumbnail times.
	 */
	int duration 	= 0;
	Context mContext;
	Bitmap tempBitmap = null;
	ScreenShotListener mScreenShotListener 	= null;
	int type;
	int index	= 0;
	
	public ScreenShotLib(MoboVideoView view, String path, int type) {
		this.videoPath 		= path;
		this.mMoboVideoView	= view;
		this.type 			= type;
	}
	
	public void setScreenShotListener(ScreenShotListener listener) {
		mScreenShotListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mMoboVideoView != null) {
			duration	= mMoboVideoView.getDuration();
		}
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// For a screenshot time/1000 equals index; for thumbnails index picks a step across the
		// duration.
		index = params[0];
		int time = 0;
		if (mMoboVideoView != null && videoPath != null) {
			mContext = mMoboVideoView.getContext();
			//设置超时
			setTimeOut(10);
			if (type == type_of_screen_shot) {
				width	= mMoboVideoView.getVideoWidth();
				height 	= mMoboVideoView.getVideoHeight();
				time	= index*1000;
				savePathNoSuffix = Global.getScreenShotWithoutSuffixPathOf(videoPath, time);
				savePath = Global.getScreenShotPathOf(videoPath, time);
			} else if (type == type_of_thumbnail || type == type_of_thumbnail_big) {
				savePathNoSuffix = Global.getQuickThumbnailWithoutSuffixPathOf(videoPath, "", index);
				savePath = Global.getQuickThumbnailPathOf(videoPath, "", index);
				if (type == type_of_thumbnail_big) {
					width	= mMoboVideoView.getVideoWidth();
					height 	= mMoboVideoView.getVideoHeight();
					// Both quotients are integer divisions stored as floats: width 1920 with
					// screenHeight 1280 gives 1920/640 = 3, so both sides are divided by 3, while
					// a ratio of 1.5 truncates to 1 and leaves the size as is.
					float scale_w = width/(Global.screenHeight/2);
					float scale_h = height/(Global.screenWidth/2);
					if (scale_w > 1 || scale_h > 1) {
						if (scale_w > scale_h) {
							width/=scale_w;
							height/=scale_w;
						} else {
							width/=scale_h;
							height/=scale_h;
						}
					}
					savePathNoSuffix = Global.getQuickThumbnailWithoutSuffixPathOf(videoPath, "_big_center", index);
					savePath = Global.getQuickThumbnailPathOf(videoPath, "_big_center", index);
				} else {
					width	= Global.player_img_width;
					height	= Global.player_img_height;
				}
				// With duration 60000 and index 3 this is 6000*3+1000 = 19000, passed to the
				// native call as 19.
				time	= duration/10*index + 1000;
			}
			// An existing file is reused without a new capture, and initBitmap still decodes it.
			if (!Global.isFileExistedOf(savePath)) {
				ScreenShotLibJni.getInstance().setOnBitmapCreatedListener(mOnBitmapCreatedListener);
				ScreenShotLibJni.getInstance().getScreenShot(videoPath, savePathNoSuffix + ".png", time/1000, width, height);
				ScreenShotLibJni.getInstance().setOnBitmapCreatedListener(null);
			}
		}
		initBitmap();
		return tempBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		Log.e("Moboplayer2", "gen_thumbnail---onPostExecute finished");
		onScreenShotFinished();
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		onScreenShotFinished();
	}
	
	/**
	 * Both callers run on the UI thread, so whichever comes first, the callback's progress update
	 * or onPostExecute, is the only one to notify the listener.
	 */
	boolean flag = false;
	void onScreenShotFinished() {
		if (!flag && mScreenShotListener != null) {
			if (type == type_of_screen_shot) {
				mScreenShotListener.onFinished(index, savePath, tempBitmap);
			} else {
				mScreenShotListener.onFinished(index, type, tempBitmap);
			}
		}
		flag = true;
	}
	
	/**
	 * Recycles the native bitmap and, if nothing is loaded yet, decodes the saved file and
	 * publishes progress so the listener is told before the task ends.
	 */
	ScreenShotLibJni.OnBitmapCreatedListener mOnBitmapCreatedListener = new ScreenShotLibJni.OnBitmapCreatedListener() {
		@Override
		public void onBitmapCreated(Bitmap bitmap,
				String videoAbsPath, String saveImagePath) {
			bitmap.recycle();
			if (tempBitmap == null) {
				initBitmap();
				publishProgress(new Void[]{null});
			}
		}
		
		@Override
		public void onBitmapCreatedFailed(String videoAbsPath) {
		}
	};
	
	/**
	 * Screenshots and big thumbnails are limited to the screen; small thumbnails are decoded near
	 * width by height and then scaled.
	 */
	void initBitmap() {
		if (type == type_of_screen_shot) {
			tempBitmap = Global.getLessThanScreenBitmap(savePath);
		} else if (type == type_of_thumbnail_big) {
			tempBitmap = Global.getLessThanScreenBitmap(savePath);
		} else if (type == type_of_thumbnail) {
			tempBitmap = Global.getLessThanScreenBitmap(savePath, width, height);
			tempBitmap = Global.getScaledBitmap(savePath, tempBitmap, width, height);
		}
	}
	
	/** 设置未运行完线程的  超时 运行时长 */
	private void setTimeOut(final int time){
		// The delayed check cancels the task with interruption only if it has not finished after
		// time seconds; the Handler is built on the UI thread.
		if(mContext!=null && mContext instanceof Activity){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if(getStatus()!= AsyncTask.Status.FINISHED){
								cancel(true);
							}
						}
					}, time*1000); //设置超过这个时间后取消异步任务
				}
			});
		}
	}
	
	/**
	 * Screenshots report their saved path; both thumbnail types report their type instead.
	 */
	public static interface ScreenShotListener {
		public void onFinished(int index, String imagePath, Bitmap bitmap);
		public void onFinished(int index, int type, Bitmap bitmap);
	}
}
