/*
 * Plays a preview in a given MoboVideoView by reacting to its state changes. startPreview stores
 * the view and video and registers the listener. Playback starts when the view reports
 * afterChanged, and a failure in soft decode mode stops it. stopPriview stops the view and drops
 * the reference.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

public class VideoPreviewLib {
	Context mContext = null;
	LocalVideoData mLocalVideoData = null;
	
	MoboVideoView mMoboVideoView = null;
	
	
	public VideoPreviewLib(Context con){
		mContext = con;
	}
	
	/**
	 * Nothing loads here; the preview begins only once the view itself fires afterChanged.
	 */
	public void startPreview(MoboVideoView moboVideoView,LocalVideoData localVideoData){
		mMoboVideoView = moboVideoView;
		mLocalVideoData = localVideoData;
		
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
		
		
	}
	
	public void stopPriview(){
		// A call before startPreview, or a repeated call, does nothing because the view is null.
		if(mMoboVideoView != null){
			mMoboVideoView.stop();
			mMoboVideoView = null;
		}
		
	}
	
	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void beforeChange(String path) {

		}

		@Override
		public void afterChanged(String path) {
			mMoboVideoView.start();
		}

		@Override
		public void playFailed(String path, int decodeModel) {

			// Failures in any other decode mode leave the view as it is.
			if (decodeModel == LocalDecodeModelLib.decode_mode_soft) {
				mMoboVideoView.stop();
			}
		}

		@Override
		public void onPlayFinished(String path) {

		}
	};

}
