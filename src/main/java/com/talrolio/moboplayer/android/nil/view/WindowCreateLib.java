/*
 * Shows one local video or audio item from a PlayerStateData playlist in a movable, resizable
 * overlay window drawn over other apps, and can shrink it to a small logo window. The constructor
 * sizes the window and inflates the views, and addVideoView then creates the MoboVideoView and
 * attaches the overlay through WindowManager. Touch, click and gesture listeners move, resize and
 * control it. A one-second Timer polls playback on a background thread and posts tagged messages
 * to mHandler, which hides toolbars, updates progress, resizes and advances the playlist.
 * Screen-lock and call-state listeners pause, minimize or restore the window until removeView
 * tears everything down.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.PlayerActivity;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.PlayerStateData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WindowCreateLib {
	Context mContext = null;
	RelativeLayout layout = null;
	LayoutInflater inflater = null;
	MoboVideoView mMoboVideoView = null;
	LinearLayout topLayout = null, bottomLayout = null;
	TextView subtitleView = null;
	SeekBar playProgress = null;
	ImageView mutipleLogo = null;
	ImageView topLogo, topEntrance, topClose, bottomPlay, topIncrease,
			topDecrease;
	ImageView player_window_bg = null;
	ProgressBar loading = null;

	WindowManager mWindowManager = null;
	/**
	 * Shared by the main overlay and the minimized logo window: updateViewPosition, minisizeWindow
	 * and restoreWindow all overwrite its size and position before passing it to WindowManager.
	 */
	WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * 记录当前的位置
	 */
	int currentPosition = 0, duration = 0;

	// 要播放视频的数据
	PlayerStateData mPlayerStateData = null;
	LocalVideoData mLocalVideoData = null;

	// 标志播放界面是否退出
	boolean hasPlayerActivityFinished = false;
	// 标志是否悬浮窗口已经点击过，没有在打开播放界面
	boolean hasEntranced = false;

	// 记录悬浮窗口创建的位置
	public WindowParams mWindowParams = null;
	LocalDecodeModelLib mLocalDecodeModelLib = null;

	// 锁屏的监听
	PhoneScreenReceiver mPhoneScreenReceiver = null;

	// 电话
	TelephonyManager mTelephonyManager = null;
	PhoneCommingListener mPhoneCommingListener = null;

	public boolean isEnabled = false;
	private boolean hasSoftDecodeEnabled = false;

	AudioManager mAudioManager = null;

	private int tag = 0;

	// 悬浮窗播放状态：0 为播放，1 为暂停，默认为 2
	private int float_player_state = 2;

	// 悬浮窗口的监听class
	PlayerWindowListener mPlayerWindowListener = null;

	/**
	 * isMinisized is true while the logo window is attached in place of the overlay. hasGotWidth
	 * makes the first click or touch replace the computed minWidth with the measured toolbar
	 * width, still floored at 270.
	 */
	boolean isMinisized = false;
	boolean hasGotWidth = false;
	// 这个需要给初始化
	int minWidth = 270, minHeight = 0, maxWidth = 0, maxHeight = 0,
			miniVideoWidth = 0, miniVideoHeight = 0;
	/**
	 * Width divided by height of the current video, set together with minHeight on the first
	 * rescale and used to keep the aspect ratio when a size is clamped to the display.
	 */
	float videoScale = 0.0F;

	PowerManager.WakeLock mWakeLock = null;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Runs once per instance, on whichever comes first of a click or a touch. A toolbar
			// 240 px wide still gives minWidth 270.
			if (!hasGotWidth) {
				hasGotWidth = true;
				minWidth = topLayout.getWidth();
				if (minWidth < 270) {
					minWidth = 270;
				}
			}

			if (v == topClose) {
				sendMessage(msg_finish_player, 0, null);
			} else if (v == topLogo) {
				minisizeWindow();
			} else if (v == mutipleLogo) {
				restoreWindow();
			} else if (v == topEntrance) {

				// Before leaving the overlay, the play state, current music volume and button
				// brightness are copied so the full player can pick them up.
				mPlayerStateData.playerState = mMoboVideoView.getPlayState();
				Global.lastVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				Global.lastLight = wmParams.buttonBrightness;

				// 当自动保存的设置保存到文件
				// 否则，将音量等设置与设备绑定在一块
				if (MainInterface.mSettingItem
						.isSaveBrightnessAndVolumeAutomatic()) {

					// Keys are the file path plus "-volume-" or "-light-", so each file keeps its
					// own saved volume and brightness.
					SharedPreverenceLib
							.saveSetting(
									mContext,
									new StringBuilder().append(
											mLocalVideoData.absPath).append(
											"-volume-").toString(), mAudioManager
											.getStreamVolume(AudioManager.STREAM_MUSIC));

					SharedPreverenceLib.saveSetting(mContext, new StringBuilder().append(
							mLocalVideoData.absPath).append("-light-")
							.toString(), wmParams.buttonBrightness);
				}

				// 跳转到Activity的条件
				// Activity没有退出才打开
				// 点击一次跳转之后，就不需要在跳转
				// 跳转需要判断播放界面是否已经退出，因为可能某些原因导致播放界面退出
				// 也就是说，播放界面退出了，跳转到出来播放的Activity
				if (!(((Activity) mContext).isFinishing())
						&& hasPlayerActivityFinished && !hasEntranced) {
					// Set before launching so that a second tap on the entrance icon goes to
					// startMain instead of opening PlayerActivity again.
					hasEntranced = true;
					Intent intent = new Intent((Activity) mContext,
							PlayerActivity.class);
					intent.putExtra("key_video_data_of_local",
							mPlayerStateData.dataList);
					intent.putExtra("playingIndex",
							mPlayerStateData.currentIndex);
					intent.putExtra("key_show_float_player_state",
							mMoboVideoView.getPlayState());
					intent.putExtra("key_loop_mode",
							mPlayerStateData.play_recyle_mode);
					intent.putExtra("key_loop_ab_start_time",
							mPlayerStateData.recyle_partly_start_time);
					intent.putExtra("key_loop_ab_end_time",
							mPlayerStateData.recyle_partly_end_time);
					((Activity) mContext)
							.startActivityForResult(intent, 1);
				} else {
					// Covers the case where the player activity is still open, the context
					// activity is finishing, or the entrance was already used.
					startMain();
				}

			} else if (v == bottomPlay) {
				exchangePlayState();
			} else if (v == topIncrease) {
				rescaleVideoView(1.1F);
			} else if (v == topDecrease) {
				rescaleVideoView(0.9F);
			}
		}

		/**
		 * 以启动器方式重新打开当前Activity
		 */
		void startMain() {

			// Relaunches the context's own activity class as a launcher entry. NEW_TASK is needed
			// because the start goes through the application context, and RESET_TASK_IF_NEEDED
			// brings the existing task forward.
			Intent i = new Intent((Activity) mContext, mContext.getClass());
			// 设置Intent.FLAG_ACTIVITY_NEW_TASK属性
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.setAction("android.intent.action.MAIN");
			i.addCategory("android.intent.category.LAUNCHER");
			mContext.getApplicationContext().startActivity(i);
		}

	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Progress is a percentage and getDuration is in milliseconds, so this yields seconds.
			// For example, 50% of 120000 ms gives 50*120000/100/1000 = 60.
			mMoboVideoView.seekTo(seekBar.getProgress() * mMoboVideoView.getDuration()
					/ 100 / 1000);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	OnVideoPlayedStateChangedListener mOnVideoPlayedStateChangedListener = new OnVideoPlayedStateChangedListener() {

		@Override
		public void onSizeChanged(int width, int height) {

			// Window, root layout and video view all take the new size. Any WindowManager failure,
			// such as the window already being removed, is swallowed.
			wmParams.width = width;
			wmParams.height = height;

			try {
				mWindowManager.updateViewLayout(layout, wmParams);

				layout.layout(wmParams.x, wmParams.y, wmParams.x
						+ wmParams.width, wmParams.y + wmParams.height);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				mMoboVideoView.setLayoutParams(layoutParams);
			} catch (Exception e) {

			}
		}

		@Override
		public void onStart() {

			// A zero duration, which occurs before media is known, would otherwise divide by zero.
			if (mMoboVideoView.getDuration() != 0) {
				playProgress.setProgress(mMoboVideoView.getCurrentPosition()
						* 100 / mMoboVideoView.getDuration());
			}

			bottomPlay.setBackgroundResource(R.drawable.float_window_pause);
		}

		@Override
		public void onFinished() {

			// Tears down the windows first and then hides the video view, so nothing is left
			// drawing after close.
			removeView();
			mMoboVideoView.setVisibility(View.GONE);
		}

		@Override
		public void onProgressChanged(int progress) {

			playProgress.setProgress(progress);

		}
	};

	public WindowCreateLib(Context con, PlayerStateData data,
			boolean hasPlayerActivityFinished, boolean hasSoftDecodeEnabled) {
		this.hasSoftDecodeEnabled = hasSoftDecodeEnabled;

		this.mContext = con;
		this.mLocalDecodeModelLib = new LocalDecodeModelLib(con);
		this.hasPlayerActivityFinished = hasPlayerActivityFinished;
		mWindowParams = new WindowParams();

		mGestureDetector = new GestureDetector(mContext,
				new MyGestureListener());
		mPlayerStateData = data;

		// With an out-of-range index nothing is inflated and the views stay null, so addVideoView
		// must not be called on such an instance.
		if (mPlayerStateData.currentIndex < mPlayerStateData.dataList.size()) {
			this.mLocalVideoData = mPlayerStateData.dataList
					.get(mPlayerStateData.currentIndex);

			inflater = LayoutInflater.from(con);
			float_player_state = mPlayerStateData.playerState;

			// The default width is a fraction of screen height: 1/7 on large pads (size >= 10 and
			// width >= 1024), 1/5 on other pads, and 1/3 on phones. A 720 px phone gives 240,
			// which is raised to 270 with a 16:9 height of 270*9/16 = 151.
			if (Global.isPad) {
				if (Global.screenSize >= 10 && Global.screenWidth >= 1024) {
					minWidth = Global.screenHeight / 7;
				} else {
					minWidth = Global.screenHeight / 5;
				}
			} else {
				minWidth = Global.screenHeight / 3;
			}

			if (minWidth < 270) {
				minWidth = 270;
			}

			// Background playback keeps a 1x1 window so the player stays attached without being
			// visible.
			if (data.playBackground) {
				mWindowParams.windowWidth = 1;
				mWindowParams.windowHeight = 1;
			} else {
				mWindowParams.windowWidth = minWidth;
				mWindowParams.windowHeight = minWidth * 9 / 16;
			}

			init();
		}
	}

	void init() {

		// The root is inflated without a parent because it is attached later as a top-level window
		// in initWindowManager.
		layout = (RelativeLayout) inflater.inflate(R.layout.float_window_layout,
				null);

		mutipleLogo = new ImageView(this.mContext);
		mutipleLogo.setBackgroundResource(R.drawable.float_window_logo);
		mutipleLogo.setOnTouchListener(mOnTouchListener);

		// The logo is a separate view that only gets its own window in minisizeWindow.
		mutipleLogo.setVisibility(View.GONE);

		topLayout = (LinearLayout) layout.findViewById(R.id.top_layout);
		bottomLayout = (LinearLayout) layout.findViewById(R.id.bottom_layout);

		topLogo = (ImageView) layout.findViewById(R.id.top_logo);
		topEntrance = (ImageView) layout.findViewById(R.id.top_entrance);
		topClose = (ImageView) layout.findViewById(R.id.top_close);
		topIncrease = (ImageView) layout.findViewById(R.id.top_increase);
		topDecrease = (ImageView) layout.findViewById(R.id.top_decrease);

		bottomPlay = (ImageView) layout.findViewById(R.id.bottom_play);
		subtitleView = (TextView) layout.findViewById(R.id.subtitle_view);
		playProgress = (SeekBar) layout.findViewById(R.id.bottom_progress);

		loading = (ProgressBar) layout.findViewById(R.id.loading);
		player_window_bg = (ImageView) layout
				.findViewById(R.id.player_window_bg);

		player_window_bg.setVisibility(View.INVISIBLE);

		topLogo.setOnClickListener(mOnClickListener);
		topEntrance.setOnClickListener(mOnClickListener);
		topClose.setOnClickListener(mOnClickListener);
		bottomPlay.setOnClickListener(mOnClickListener);
		topIncrease.setOnClickListener(mOnClickListener);
		topDecrease.setOnClickListener(mOnClickListener);
		mutipleLogo.setOnClickListener(mOnClickListener);

		playProgress.setMax(100);
		playProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		// The same touch listener serves the root layout and the logo. Its gesture detector
		// handles double taps, and it also returns the measured toolbar width on first use.
		layout.setOnTouchListener(mOnTouchListener);
	}

	void initWindowManager() {

		mWindowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// A system-level window type lets the overlay draw above other apps' windows.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

		// Not focusable, so key events and input focus stay with whatever window is underneath.
		// LAYOUT_IN_SCREEN places x and y in full-screen coordinates.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// With top-left gravity, wmParams.x and y are absolute offsets, which is what the drag
		// code in onTouch assumes.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.format = PixelFormat.RGBA_8888;

		wmParams.buttonBrightness = Global.lastLight;

		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				Global.lastVolume, 8);

		int width = mMoboVideoView.getVideoViewWidth();
		int height = mMoboVideoView.getVideoViewHeight();

		// Size precedence is as follows: background play gives 1x1, a measured video view uses its
		// own size, and otherwise minWidth at 16:9 is used. The block below then overrides all of
		// these whenever mWindowParams holds a positive size.
		if (mPlayerStateData.playBackground) {
			wmParams.width = 1;
			wmParams.height = 1;
		} else {
			if (width != 0 && height != 0) {
				wmParams.width = width;
				wmParams.height = height;
			} else {
				wmParams.width = minWidth;
				wmParams.height = minWidth * 9 / 16;
			}
		}

		wmParams.x = mWindowParams.x;
		wmParams.y = mWindowParams.y;

		// The constructor always fills windowWidth and windowHeight, and rescaleVideoView keeps
		// them current, so the remembered size normally wins over the values above.
		if (mWindowParams.windowWidth > 0 && mWindowParams.windowHeight > 0) {
			wmParams.width = mWindowParams.windowWidth;
			wmParams.height = mWindowParams.windowHeight;
		}

		mWindowManager.addView(layout, wmParams);

	}

	public void onConfigurationChanged(int layoutParamIndex) {

		// After rotating to portrait, a window wider than the screen is re-clamped. A scale of 1.0
		// takes the enlarge branch in rescaleVideoView, which caps the size at the display size.
		if (layoutParamIndex == Configuration.ORIENTATION_PORTRAIT) {
			if (miniVideoWidth > Global.screenWidth) {
				rescaleVideoView(1.0F);
			}
		}

	}

	public void setPlayerWindowListener(PlayerWindowListener listener) {
		this.mPlayerWindowListener = listener;
	}

	void showBg(boolean showLoading) {
		player_window_bg.setVisibility(View.VISIBLE);

		// Audio files get a music backdrop and video files a default still. The loading spinner is
		// shown only when requested, as during the first preparation.
		if (LocalDecodeModelLib.checkIsMusic(mLocalVideoData.absPath)) {
			player_window_bg.setBackgroundResource(R.drawable.player_window_music_bg);
		} else {
			player_window_bg.setBackgroundResource(R.drawable.mobo_video_default);
		}

		if (showLoading)
			loading.setVisibility(View.VISIBLE);
	}

	void hideBg() {
		player_window_bg.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
	}

	public void removeView() {
		Log.e("WindowCreateLib", "removeView()");
		try {
			releaseScreenOnSetting();

			unregisterReceiver();

			// Wake lock and listeners are released even when no window was ever attached, after
			// which nothing else needs undoing.
			if (mWindowManager == null || layout == null) {
				isEnabled = false;
				return;
			}

			cancelTimer();

			try {
				if (mMoboVideoView != null)
					mMoboVideoView.stop();
			} catch (Exception e) {

			}
			mMoboVideoView.setOnTouchListener(null);
			try {
				layout.removeView(mMoboVideoView);
				mWindowManager.removeView(layout);
			} catch (Exception e) {

			}

			// The logo window exists only while minimized, so it is removed only in that state.
			try {
				if (isMinisized) {
					isMinisized = false;
					mWindowManager.removeView(mutipleLogo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception, so a failed teardown still marks the instance inactive.
		isEnabled = false;
	}

	public void start() {
		startTimer();
		mMoboVideoView.start();
		bottomPlay.setBackgroundResource(R.drawable.float_window_pause);
	}

	public void pause() {
		cancelTimer();
		mMoboVideoView.pause();
		bottomPlay.setBackgroundResource(R.drawable.float_window_play);

	}

	public void exchangePlayState() {

		if (mMoboVideoView.isPlaying()) {
			// float_player_state records the requested state (0 playing, 1 paused). pause() and
			// start() leave it alone, so screen-lock and media-ready code can restore it.
			float_player_state = 1;
			pause();
		} else {
			float_player_state = 0;
			start();
		}
	}

	public void addVideoView(int tag) {

		// The order is wake lock, tag, listeners, video view, then overlay window. The tag is set
		// first because the tag stamped on every message sent after this point comes from it.
		enableScreenOnSetting();
		this.tag = tag;
		isEnabled = true;
		registerReceiver();
		try {
			initMoboVideoView();

			initWindowManager();

			// Inserting at index 0 puts the video beneath the toolbar, subtitle and background
			// children from the layout file.
			layout.addView(mMoboVideoView, 0);

			showBg(true);

			if (mPlayerWindowListener != null)
				mPlayerWindowListener.onAdded();

		} catch (Exception e) {
			e.printStackTrace();
			if (mPlayerWindowListener != null)
				mPlayerWindowListener.onError();
		}

	}

	// 初始化MoboVideoView
	private void initMoboVideoView() {

		int decodeMode = mLocalVideoData.lastDecodeMode;

		String path = mLocalVideoData.absPath;

		String videoParams = mPlayerStateData.params;

		// A stored mode of -1 means none is known yet, so the mode saved per path by
		// LocalDecodeModelLib is looked up and cached on the item.
		if (decodeMode == -1) { // 获得对应的上次的解码模式
			decodeMode = mLocalDecodeModelLib.getDecodeModel(path);
			mLocalVideoData.lastDecodeMode = decodeMode;
		}

		// 设置了 hasSoftDecodeEnabled 时固定解码模式
		if (hasSoftDecodeEnabled)
			decodeMode = MoboVideoView.decode_mode_hard;

		mMoboVideoView = new MoboVideoView(mContext, null, decodeMode,
				hasSoftDecodeEnabled);
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);

		mMoboVideoView.setVideoPath(path, videoParams,
				mPlayerStateData.decodeAudioSoftType);

	}

	public int getCurrent() {
		return currentPosition;
	}

	public int getDecodeMode() {
		if (mMoboVideoView != null)
			return mMoboVideoView.getDecodeMode();
		else
			return MoboVideoView.decode_mode_hard;
	}

	/**
	 * 更新视图位置
	 */
	private void updateViewPosition(int x, int y) {
		// The position goes both into mWindowParams, so it survives re-adding and can seed the
		// next window's placement, and into wmParams for the live update. Whichever window is
		// currently showing is the one moved.
		mWindowParams.x = x;
		mWindowParams.y = y;

		wmParams.x = x;
		wmParams.y = y;

		try {
			if (layout.getVisibility() == View.VISIBLE)
				mWindowManager.updateViewLayout(layout, wmParams);
			else
				mWindowManager.updateViewLayout(mutipleLogo, wmParams);
		} catch (Exception e) {

		}
	}

	public void minisizeWindow() {
		// Does nothing if already minimized, if the overlay is not on screen, or if the video view
		// is not attached to it.
		if (isMinisized || layout == null || (!layout.isShown())
				|| mMoboVideoView == null
				|| mMoboVideoView.getParent() != layout)
			return;

		// 是否点击极小化按钮
		isMinisized = true;
		cancelTimer();
		mMoboVideoView.stop();
		// Playback and polling stop, and the logo window takes the logo icon's measured size at
		// the overlay's current position.
		wmParams.width = topLogo.getMeasuredWidth();
		wmParams.height = topLogo.getMeasuredHeight();
		mWindowManager.addView(mutipleLogo, wmParams);

		layout.setVisibility(View.GONE);
		mutipleLogo.setVisibility(View.VISIBLE);

	}

	public void restoreWindow() {
		// Restoring works only from the exact state minisizeWindow leaves: minimized, with the
		// layout GONE and the video still inside it.
		if (!isMinisized || layout == null
				|| layout.getVisibility() != View.GONE
				|| mMoboVideoView == null
				|| mMoboVideoView.getParent() != layout)
			return;

		isMinisized = false;
		// Playback was stopped on minimize, so it is restarted through resetDecodeMode with the
		// same decode mode.
		this.mMoboVideoView.resetDecodeMode(mMoboVideoView.getDecodeMode());
		startTimer();
		wmParams.width = mWindowParams.windowWidth;
		wmParams.height = mWindowParams.windowHeight;
		mWindowManager.updateViewLayout(layout, wmParams);
		layout.setVisibility(View.VISIBLE);
		mutipleLogo.setVisibility(View.GONE);

		// The layout is shown before the logo window is removed, so the overlay is back before the
		// logo disappears.
		mWindowManager.removeView(mutipleLogo);

	}

	public void playNextOrRemove() {
		playNextOrPrev();
	}

	protected void playNextOrPrev() {

		// Mode 3 restarts the current item, 4 jumps to the A-B start, 1 advances and wraps, 0
		// advances and closes past the end, and 2 picks a pseudo-random index. Any other value
		// replays the current index through playIndexOf.
		switch (mPlayerStateData.play_recyle_mode) {
		case 3:
			mMoboVideoView.seekTo(0);
			return;
		case 4:
			mMoboVideoView.seekTo(this.mPlayerStateData.recyle_partly_start_time);
			return;
		case 1:

			// With 5 items and index 4, the index becomes 5, which wraps to 0. The negative check
			// covers an index left below zero.
			mPlayerStateData.currentIndex++;

			if (mPlayerStateData.currentIndex >= mPlayerStateData.dataList
					.size()) {
				mPlayerStateData.currentIndex = 0;
			} else if (mPlayerStateData.currentIndex < 0)
				mPlayerStateData.currentIndex = mPlayerStateData.dataList
						.size() - 1;

			break;
		case 0:
			// 退出防止死循环
			mPlayerStateData.currentIndex++;
			// Past the last item, the window is closed by the same path as the close button, so no
			// new playback starts.
			if (mPlayerStateData.currentIndex < 0
					|| mPlayerStateData.currentIndex >= mPlayerStateData.dataList
							.size()) {
				mOnClickListener.onClick(topClose);
				return;
			}
			break;
		case 2:
			if (this.mPlayerStateData.dataList.size() == 1) {
				this.mPlayerStateData.currentIndex = 0;
			} else {
				// A value from 0 to 99 is halved until it fits. With 7 items, 58 becomes 29, then
				// 14, then 7, then 3. This favours low indexes and may pick the current item
				// again.
				this.mPlayerStateData.currentIndex = (int) (Math.random() * 100);
				while (this.mPlayerStateData.currentIndex >= this.mPlayerStateData.dataList
						.size()) {
					this.mPlayerStateData.currentIndex /= 2;
				}
			}
			break;
		}

		playIndexOf();
	}

	/**
	 * 播放列表中播放某一个视频
	 */
	private void playIndexOf() {
		cancelTimer();

		// The timer is stopped first so it cannot fire another end-of-media message while the new
		// path loads. It restarts in afterChanged.
		mLocalVideoData = mPlayerStateData.dataList
				.get(mPlayerStateData.currentIndex);
		mPlayerStateData.currentPath = mLocalVideoData.absPath;
		// 因为悬浮窗口不需要显示字幕之类的信息
		// 但是为了防止之后会在悬浮窗口显示，所以还是
		// 构造一个
		String videoParams = new StringBuilder().append(
				mLocalVideoData.soundTrackSelectedIndex).append("\n").append(
				mLocalVideoData.subtitleSelectedIndex).append("\n").append(
				mLocalVideoData.decodePriority).toString();

		// The params string carries the sound track, subtitle and decode priority separated by
		// newlines. Audio decode type 0 is passed here, unlike the initial load, which uses the
		// state's decodeAudioSoftType.
		mMoboVideoView.setVideoPath(mLocalVideoData.absPath, videoParams, 0);
		mMoboVideoView.resetDecodeMode(mLocalVideoData.lastDecodeMode);

		mPlayerStateData.params = videoParams;

		// 动态更新悬浮窗口的位置
		updateViewPosition(wmParams.x, wmParams.y);

	}

	/**
	 * 这方法的作用进行不在于修改宽高比，而只在于主动修改VideoView和进行WindowManager进行布局
	 * 
	 * @param scale
	 */
	public void rescaleVideoView(float scale) {

		try {
			if (mMoboVideoView != null) {
				// Audio files and videos of unknown size fall back to minWidth at 16:9. Real
				// videos scale from a base derived once from their aspect ratio.
				int videoWidth = mMoboVideoView.getVideoWidth(), videoHeight = mMoboVideoView
						.getVideoHeight();

				if (LocalDecodeModelLib.checkIsMusic(mMoboVideoView.getCurrentVideoPath())
						|| videoWidth == 0 || videoHeight == 0) {
					miniVideoWidth = minWidth;
					miniVideoHeight = miniVideoWidth * 9 / 16;
				} else {
					if (minHeight == 0) {

						// Computed only while minHeight is still 0. For a 1280x720 video with
						// minWidth 270, minHeight = 720*270/1280 = 151 and videoScale is about
						// 1.78.
						minHeight = (int) ((float) videoHeight * minWidth / videoWidth);
						videoScale = videoWidth / (float) videoHeight;

						miniVideoWidth = minWidth;
						miniVideoHeight = minHeight;
					}

					// Scaling compounds on the previous size: from 270x151, a factor of 1.1 gives
					// 297x166.
					miniVideoWidth = (int) (miniVideoWidth * scale);
					miniVideoHeight = (int) (miniVideoHeight * scale);

					// 放大的时候
					if (scale >= 1.0F) {
						// 计算最大的宽高
						maxWidth = ((Activity) mContext).getWindowManager()
								.getDefaultDisplay().getWidth();
						maxHeight = ((Activity) mContext).getWindowManager()
								.getDefaultDisplay().getHeight();

						// 判断当前准备放大到的宽度是否超过界面最大值
						if (miniVideoWidth >= maxWidth) {
							miniVideoWidth = maxWidth;
							miniVideoHeight = (int) (maxWidth / videoScale);

							// 宽没超比，看看高是否超界
							if (miniVideoHeight >= maxHeight) {
								miniVideoHeight = maxHeight;
								miniVideoWidth = (int) (miniVideoHeight * videoScale);
							}
						} else if (miniVideoHeight >= maxHeight) {
							miniVideoHeight = maxHeight;
							miniVideoWidth = (int) (miniVideoHeight * videoScale);
						}

					}
					// 缩小时候
					else if (scale < 1.0F) {
						// 如果出现缩小的比最小还小，就强制
						// 缩小到最小大小
						if (miniVideoWidth < minWidth
								|| miniVideoHeight < minHeight) {
							// Shrinking below the base size snaps back to the exact minWidth by
							// minHeight, not to a scaled fraction.
							miniVideoWidth = minWidth;
							miniVideoHeight = minHeight;
						}
					}

				}

				// The new size is remembered so restoreWindow and initWindowManager reapply it.
				mWindowParams.windowHeight = miniVideoHeight;
				mWindowParams.windowWidth = miniVideoWidth;

				wmParams.width = miniVideoWidth;
				wmParams.height = miniVideoHeight;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						miniVideoWidth, miniVideoHeight);

				mMoboVideoView.setLayoutParams(lp);
				mMoboVideoView.measure(View.MeasureSpec.makeMeasureSpec(
						miniVideoWidth, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(miniVideoHeight,
								View.MeasureSpec.EXACTLY));

				// The layout and video view are measured and laid out right away so the content
				// matches before WindowManager applies the new window size.
				layout.layout(wmParams.x, wmParams.y, wmParams.x
						+ wmParams.width, wmParams.y + wmParams.height);
				mWindowManager.updateViewLayout(layout, wmParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The A-B range counts only in mode 4 with a non-negative start and an end after the start.
	 */
	boolean isValidteLoopPart() {
		return mPlayerStateData.play_recyle_mode == 4
				&& mPlayerStateData.recyle_partly_start_time >= 0
				&& mPlayerStateData.recyle_partly_end_time > mPlayerStateData.recyle_partly_start_time;
	}

	void startTimer() {
		// Guarded by mTimer, so repeated calls, as in afterChanged after start(), do not stack
		// timers. The task runs on the Timer thread, and most UI changes are posted to mHandler.
		if (mTimer == null) {
			mTimer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {

					// 工具栏显示一段时间后自动隐藏
					if (topLayout.getVisibility() == View.VISIBLE
							|| bottomLayout.getVisibility() == View.VISIBLE) {

						// showTime is compared before it is incremented, so the toolbars hide on
						// the ninth tick (about nine seconds). ACTION_MOVE resets the count.
						if (showTime++ > 7) {
							showTime = 0;
							sendMessage(msg_hide_tools_bar, 0, null);
						}
					}

					if (bottomLayout.getVisibility() == View.VISIBLE) {
						sendMessage(msg_change_progress, 0, null);
					}

					// In portrait, an oversized window is rescaled on every tick until it fits the
					// screen width.
					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (miniVideoWidth > Global.screenWidth)
							sendMessage(msg_change_windowsize, 0, null);
					}

					try {
						// Positions are kept in whole seconds. lastEndTime advances only while
						// playing, so a paused item resumes from where it was paused.
						currentPosition = mMoboVideoView.getCurrentPosition() / 1000;
						if (mMoboVideoView.isPlaying())
							mLocalVideoData.lastEndTime = currentPosition;

						duration = mMoboVideoView.getDuration() / 1000;

						// The end is detected one second early, either at the A-B end or at the
						// media end, because the one-second polling could otherwise miss the final
						// second.
						if (duration > 0) {
							if (isValidteLoopPart()
									&& currentPosition >= mPlayerStateData.recyle_partly_end_time - 1) {
								sendMessage(msg_play_next_or_finish, 0, null);
							} else if (currentPosition >= duration - 1) {
								sendMessage(msg_play_next_or_finish, 0, null);
							}
						}
					} catch (Exception e) {
						// Any failure while reading the player is treated as the end of the item.
						sendMessage(msg_play_next_or_finish, 0, null);
					}

				}
			};
			// The first run comes after one second, then one every second.
			mTimer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * The TimerTask is also cancelled so that a task object still referenced cannot run again.
	 */
	void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	GestureDetector mGestureDetector;

	/**
	 * Only double tap has behavior: it toggles play and pause. The other overrides defer to the
	 * defaults.
	 */
	public class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			exchangePlayState();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	}

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		// DRAG starts on the first finger. ZOOM starts when a second finger lands more than 30 px
		// away. NONE follows any finger lifting.
		final int NONE = 0, DRAG = 1, ZOOM = 2;

		float disX = 0.0f, disY = 0.0f, oldDist = 1.0f, newDist = 1.0f,
				endX = 0, endY = 0;
		final int scaleBase = 30;

		int action_mode = NONE, flag = 0;

		long startTime = 0, endTime = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (!hasGotWidth) {
				hasGotWidth = true;
				minWidth = topLayout.getWidth();
				if (minWidth < 270) {
					minWidth = 270;
				}
			}
			endX = event.getRawX();
			endY = event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The offset between the finger and the window's top-left corner keeps the window
				// from jumping under the finger during the drag.
				disX = endX - wmParams.x;
				disY = endY - wmParams.y;
				updateViewPosition(wmParams.x, wmParams.y);
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);

				action_mode = DRAG;
				startTime = System.currentTimeMillis();

				break;
			// A second finger closer than 30 px to the first leaves the mode unchanged.
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > scaleBase) {
					action_mode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP: {
				action_mode = NONE;
				endTime = System.currentTimeMillis();
			}
				break;
			case MotionEvent.ACTION_UP:
				action_mode = NONE;
				endTime = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_MOVE:
				showTime = 0;
				// Every state other than DRAG, including NONE, runs the pinch logic, and a
				// distance of 0 from a single pointer counts as a shrink.
				if (action_mode == DRAG) {
					updateViewPosition((int) (endX - disX),
							(int) (endY - disY));
				} else {
					newDist = spacing(event);

					// Pinches change the size only when the distance differs by more than 10 px
					// from the start, and only on every third such move, so that each 1.1 or 0.9
					// step stays gradual.
					if (Math.abs(newDist - oldDist) > (scaleBase / 3)) {
						if (flag++ % 3 == 0) {
							if (newDist - oldDist > (scaleBase / 3)) {
								rescaleVideoView(1.1f);
							} else if (oldDist - newDist > (scaleBase / 3)) {
								rescaleVideoView(0.9f);
							}
						}
					}
				}

				break;
			}

			// 放大缩小触摸事件，当动作与放大最小的作用冲突的时候， 不行放大最小的点击事件。
			boolean intercepted = false;
			// On the logo, a short press is left unconsumed, so the view's own click handling runs
			// and onClick calls restoreWindow. A new press also qualifies, because its startTime
			// is later than the previous endTime.
			if (view == mutipleLogo && endTime - startTime < 300) {
				intercepted = true;
			}

			if (!intercepted) {
				mGestureDetector.onTouchEvent(event);
			}
			return !intercepted;
		}

		/**
		 * 计算当前两个触摸点之间的距离
		 * 
		 * @param event
		 * @return
		 */
		private float spacing(MotionEvent event) {
			float x;

			float result = 0.0F;

			// With fewer than two pointers the distance is 0. The values are the Euclidean
			// distance in view coordinates.
			if (event.getPointerCount() >= 2) {
				try {
					x = event.getX(0) - event.getX(1);

					float y = event.getY(0) - event.getY(1);

					result = FloatMath.sqrt(x * x + y * y);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	};

	/**
	 * The count of seconds the toolbars have been visible without a move. It is read and reset on
	 * the Timer thread as well as the UI thread.
	 */
	int showTime = 0;

	Timer mTimer = null;
	TimerTask task = null;

	private final int msg_hide_tools_bar = 0x00;
	private final int msg_change_progress = 0x01;
	private final int msg_finish_player = 0x02;
	private final int msg_play_next_or_finish = 0x03;
	private final int msg_change_windowsize = 0x04;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// arg2 carries the tag stamped by sendMessage, so messages posted before addVideoView
			// assigned a new tag are dropped.
			if (msg.arg2 != tag) {// 忽略不属于当前悬浮窗口的消息
				return;
			}

			switch (msg.what) {
			case msg_hide_tools_bar:
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case msg_change_progress:
				// The value is recomputed here from milliseconds as an integer percentage: 30000
				// of 120000 gives 25.
				int current = mMoboVideoView.getCurrentPosition();
				int total = mMoboVideoView.getDuration();
				if (total != 0)
					mOnVideoPlayedStateChangedListener
							.onProgressChanged(100 * current / total);
				break;
			case msg_finish_player:
				// Items of type 2 that are not already encrypted are encrypted through
				// MboEncryptLib before the window closes.
				if (mLocalVideoData.type == 2
						&& !MboEncryptLib.getInstance(mContext).isEncrypt(
								mLocalVideoData.absPath))
					MboEncryptLib.getInstance(mContext).encryptFile(
							mLocalVideoData.absPath, false);
				mOnVideoPlayedStateChangedListener.onFinished();
				if (mPlayerWindowListener != null) {
					mPlayerWindowListener.onClosed(WindowCreateLib.this,
							mLocalVideoData.absPath);
				}
				break;
			case msg_play_next_or_finish:
				playNextOrRemove();
				break;
			case msg_change_windowsize:
				rescaleVideoView(1.0F);
				break;
			}
		}
	};

	/**
	 * Every message carries the current tag in arg2 for the filter in handleMessage.
	 */
	void sendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = tag;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void onPlayFinished(String videoPath) {
		}

		@Override
		public void afterChanged(String videoPath) {

			// Runs once the new media is ready. start() here also starts the polling timer.
			loading.setVisibility(View.GONE);

			start();

			mLocalVideoData.lastDecodeMode = mMoboVideoView.getDecodeMode();

			// 如果保存的结束时间距离结尾不足10秒，则从头播放
			int total = mMoboVideoView.getDuration() / 1000, startPosition = mLocalVideoData.lastEndTime;
			// Resume is skipped near the end: with total 600 s and lastEndTime 595, 595 > 590, so
			// playback starts from 0.
			if (mLocalVideoData.lastEndTime > total - 10) {
				startPosition = 0;
			}
			mMoboVideoView.seekTo(startPosition);

			rescaleVideoView(1.0F);

			if (!LocalDecodeModelLib.checkIsMusic(videoPath))
				hideBg();
			else
				showBg(false);

			mMoboVideoView.changeAudioChannel(mLocalVideoData.soundTrackSelectedIndex);
			// State 0 keeps playing. State 1, or the default 2, pauses, so the item waits at its
			// resume point.
			if (float_player_state == 0) {// 判断当前状态是否是播放状态，如果不是播放状态，则设置为暂停状态
				start();
			} else {
				pause();
			}

			// Only reached if start() was not the last call above, since start() already creates
			// the timer.
			startTimer();
			if (mPlayerWindowListener != null) {
				mPlayerWindowListener.onPrepared(tag);
			}
		}

		@Override
		public void beforeChange(String videoPath) {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void playFailed(String videoPath, int failedDecodeMode) {
			cancelTimer();

			// When hard decoding fails and hasSoftDecodeEnabled is not set, soft decoding is
			// recorded for this item's next load. Any other failure shows a toast and moves on
			// along the playlist.
			if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
					&& !hasSoftDecodeEnabled) {
				mLocalVideoData.lastDecodeMode = LocalDecodeModelLib.decode_mode_soft;
			} else {
				Global.showToast(String.format(mContext.getResources().getString(R.string.player_file_plaied_failed), videoPath), mContext, Color.RED, Gravity.BOTTOM, 0, 0);
				playNextOrRemove();
			}
		}
	};

	public interface OnStateChangedListener {
		void invisibleVideoView(int tag);

		void visibleVideoView(int tag);
	}

	/**
	 * 注册广播
	 */
	void registerReceiver() {
		// Screen-off and user-present broadcasts drive pausing and resuming, and call-state
		// changes drive minimizing and restoring. Both are undone in unregisterReceiver.
		mPhoneScreenReceiver = new PhoneScreenReceiver();

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);

		this.mContext.registerReceiver(mPhoneScreenReceiver, screenFilter);

		/*
		 * 注册电话监听
		 */
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Service.TELEPHONY_SERVICE);
		mPhoneCommingListener = new PhoneCommingListener();
		mTelephonyManager.listen(mPhoneCommingListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 注销广播和电话监听
	 */
	void unregisterReceiver() {

		// The call listener is detached by passing LISTEN_NONE for the same listener object.
		if (mPhoneScreenReceiver != null)
			this.mContext.unregisterReceiver(mPhoneScreenReceiver);

		mTelephonyManager.listen(mPhoneCommingListener,
				PhoneStateListener.LISTEN_NONE);

	}

	class PhoneCommingListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing minimizes the window, which stops playback. Going off-hook restores it.
			// Other states, such as idle, are ignored.
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING: // 响铃
			{
				minisizeWindow();
			}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
			{
				restoreWindow();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 锁屏、解锁监听
	 */
	class PhoneScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Lock and unlock affect playback only when play-after-lock is off. On unlock,
			// playback resumes only if the last requested state was playing.
			if (!MainInterface.mSettingItem.isPlayAfterLockScreen()) {

				if (action != null) {
					if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						pause();
					} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
						if (float_player_state == 0) {
							start();
						}
					}
				}
			} else {
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {

				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {

				}
			}

		}

	}

	/**
	 * 保持屏幕常亮
	 */
	protected void enableScreenOnSetting() {

		// A bright-screen wake lock keeps the display on while the overlay plays. It has no
		// timeout and is released in removeView.
		PowerManager pm = (PowerManager) ((Activity) mContext)
				.getSystemService(Service.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"MoboPlayer2.0");

		mWakeLock.acquire();

	}

	/**
	 * 释放屏幕常亮锁
	 */
	protected void releaseScreenOnSetting() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public class WindowParams {

		/**
		 * The remembered position and size of one overlay, and the layout rule for stacking
		 * several overlays in columns.
		 */
		final int firstY = 40; // y 的初始值
		final int paddingLeft = 5; // 每个悬窗口之间的距离
		final int paddingTop = 5;

		int maxX = 0, maxY = 0, x = 0, y = firstY, windowWidth, windowHeight;

		public WindowParams() {

			// In landscape, the Global width and height are swapped for maxX and maxY.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxX = Global.screenHeight;
				maxY = Global.screenWidth;

			} else {
				maxX = Global.screenWidth;
				maxY = Global.screenHeight;
			}
		}

		/**
		 * 拷贝上一个参数
		 * 
		 * @param lastParams
		 */
		public void clone(WindowParams lastParams) {
			// Copies only position and size, not maxX or maxY.
			x = lastParams.x;
			y = lastParams.y;

			windowHeight = lastParams.windowHeight;
			windowWidth = lastParams.windowWidth;
		}

		/**
		 * 计算新的参数
		 * 
		 * @param lastParams
		 */
		public void addNew(WindowParams lastParams) {
			// The next window goes just below the last one with 5 px spacing. When its bottom
			// would pass maxY, it starts a new column at y 40, shifted right by the width plus 5.
			x = lastParams.x;
			y = lastParams.y + lastParams.windowHeight;

			windowHeight = lastParams.windowHeight;
			windowWidth = lastParams.windowWidth;

			// The check is made before the 5 px spacing is added. With last y 40 and height 151 on
			// a maxY of 1280, y becomes 191 and then 196.
			if (y + windowHeight > maxY) // 判断下一个窗口的底部是否超过最大屏幕高度
			{
				y = firstY;
				x += windowWidth + paddingLeft;
			} else {
				y += paddingTop;
			}
		}
	}

	/**
	 * onAdded follows a successful addVideoView and onError a failed one. onPrepared(tag) is
	 * called each time media becomes ready, and onClosed(this, path) is called when the close
	 * message is handled.
	 */
	public interface PlayerWindowListener {

		/**
		 * 当悬浮窗口的TAG位置再显示的时候
		 * 
		 * @param tag
		 */
		void onPrepared(int tag);

		void onError();

		void onAdded();

		/**
		 * 当悬浮窗口关闭之后
		 * 
		 * @param createLib
		 * @param cureentPath
		 */
		void onClosed(WindowCreateLib createLib, String cureentPath);
	}

}
