package com.talrolio.moboplayer.android.nil.codec;

import android.graphics.Bitmap;

/**
 * JNI facade of the player library's frame grabber. The natives live in the player library that
 * MoboVideoView.loadNativeLibs loads. Each call saves one frame of a video as an image file and
 * reports the outcome, from the native side, to the listener set last.
 */
public class ScreenShotLibJni {

	private static ScreenShotLibJni sInstance;

	private OnBitmapCreatedListener mOnBitmapCreatedListener;

	public static synchronized ScreenShotLibJni getInstance() {
		if (sInstance == null) {
			sInstance = new ScreenShotLibJni();
		}
		return sInstance;
	}

	public void setOnBitmapCreatedListener(OnBitmapCreatedListener listener) {
		mOnBitmapCreatedListener = listener;
	}

	/** The frame at timeSec, width x height, saved at savePath; negative when none was saved. */
	public native int getScreenShot(String videoPath, String savePath, int timeSec, int width, int height);

	/** The key frame nearest timeSec, width x height, saved at imagePath; negative when none was saved. */
	public native int getKeyFrameScreenShot(String videoPath, String imagePath, int timeSec, int width, int height);

	/** The first IDR frame, width x height, saved at imagePath; negative when none was saved. */
	public native int getIDRFrameThumbnail(String videoPath, String imagePath, int width, int height);

	/** Called from the native side with the saved frame (the listener recycles it). */
	private void onBitmapCreated(Bitmap bmp, String videoAbsPath, String saveImagePath) {
		if (mOnBitmapCreatedListener != null) {
			mOnBitmapCreatedListener.onBitmapCreated(bmp, videoAbsPath, saveImagePath);
		}
	}

	/** Called from the native side when no frame could be saved. */
	private void onBitmapCreatedFailed(String videoAbsPath) {
		if (mOnBitmapCreatedListener != null) {
			mOnBitmapCreatedListener.onBitmapCreatedFailed(videoAbsPath);
		}
	}

	public interface OnBitmapCreatedListener {
		void onBitmapCreated(Bitmap bmp, String videoAbsPath, String saveImagePath);

		void onBitmapCreatedFailed(String videoAbsPath);
	}
}
