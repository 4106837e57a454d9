/*
 * Runs a full-screen video player. The launching intent supplies a path, a local playlist or an
 * online video description, and a MoboVideoView plays it. onCreate either calls init directly or
 * first waits for an m3u/m3u8 playlist to be parsed; init then builds data, views, settings and
 * the video view, in that order. A one-second Timer posts msg_refrush_screen to mHandler, and
 * refrushScreen then updates progress, subtitles and battery text, hides idle controls and moves
 * on through the playlist. Touch gestures map to brightness, volume, seeking and pinch resizing,
 * and popups choose the display mode, subtitle, audio track, decode mode or definition. Per-path
 * volume, brightness and scale are read in initSetting and written back by saveSetting in
 * onDestroy.
 */
package com.talrolio.moboplayer.android.nil.utils.dualdiaplay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.PlayerSettingActivity;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.PlayerListAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.OnlineVideoDataLib;
import com.talrolio.moboplayer.android.nil.data.PlayerStateData;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.lib.BatteryInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.M3u8ParseLib;
import com.talrolio.moboplayer.android.nil.lib.ScreenShotLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.Subtitle;
import com.talrolio.moboplayer.android.nil.view.HoloImageView;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.QuickSeekView;
import com.talrolio.moboplayer.android.nil.view.ScreenShotDialogLib;
import com.talrolio.moboplayer.android.nil.view.VerticalGallery;
import com.talrolio.moboplayer.android.nil.view.VerticalGalleryAdapterView;
import com.talrolio.moboplayer.android.nil.view.WindowCreateLib;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All player state lives in protected fields so subclasses can reuse it. While dualstate is true,
 * onCreate does nothing beyond the superclass call, onRestart does not resume, and onPause pauses
 * only while the settings screen is open.
 */
public class DualParentActivity extends BaseActivity {

	/**
	 * Intent extra keys. onCreate reads the path, playlist index, local playlist and online video
	 * with them, and setResult writes the playlist, the float-window flag and the index back with
	 * the same keys.
	 */
	public final static String key_video_data_of_local = "key_video_data_of_local";
	public final static String key_video_data_of_online = "key_video_data_of_online";
	public final static String key_video_path = "key_video_path";
	public final static String key_show_float_window = "key_show_float_window";
	public final static String key_playing_index = "playingIndex";

	/**
	 * Request code used to start PlayerSettingActivity; onActivityResult reacts only to this code.
	 */
	public final static int activity_result_setting = 111;

	/**
	 * Seconds added up during one horizontal drag. onDown resets it, and adjustPlayerProgress
	 * shows it as the bracketed +/- offset.
	 */
	protected int allTime = 0;
	protected int angulation = 0;
	protected BatteryInfo mBatteryInfo;
	protected Button cancel, ok;
	/**
	 * The playList entry being played, or the entry that initData builds for a single path. Most
	 * listeners null-check it before touching subtitles, tracks or resume time.
	 */
	protected LocalVideoData currentLocalVideoData = null;
	/**
	 * Both values are in seconds, because every position read from the video view is divided by
	 * 1000. A duration of 0 means it is not known yet, and refrushScreen and adjustPlayerProgress
	 * fill it in lazily.
	 */
	protected int currentTime = 0, duration = 0;
	protected String currentVideoPath = null;
	protected Dialog dialog = null;
	/**
	 * Handles OK and Cancel in the custom aspect-ratio dialog. Each box gives its typed text, or
	 * its hint when it is empty, and the hint is the current ratio. Example: width left empty with
	 * hint "16" and height typed as "10" gives 16:10.
	 */
	protected View.OnClickListener dialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (ok == v) {
				String widthScale = null, heightScale = null;
				Editable editable1 = scale1.getEditableText(), editable2 = scale2.getEditableText();
				if (editable1 != null && !"".equals(editable1.toString()))
					widthScale = editable1.toString();
				else if (scale1.getHint() != null) {
					widthScale = scale1.getHint().toString();
				}

				if (editable2 != null && !"".equals(editable2.toString()))
					heightScale = editable2.toString();
				else if (scale2.getHint() != null) {
					heightScale = scale2.getHint().toString();
				}

				// A parse failure is swallowed, so the fields keep their previous values, and the
				// checks below validate whatever remains.
				try {
					savedWidthScale = Global.parseInt(widthScale);
					savedHeightScale = Global.parseInt(heightScale);
				} catch (Exception e) {
				}

				// An invalid value only shows a toast and leaves the dialog open. Playback resumes
				// anyway, because selectItem paused it before opening the dialog.
				if (savedWidthScale <= 0) {
					Global.showToast(getString(R.string.player_invalid_width), DualParentActivity.this);
					if (player_state != state_play) {
						DualParentActivity.this.exchangePlayState();
					}
				} else if (savedHeightScale <= 0) {
					Global.showToast(getString(R.string.player_invalid_height), DualParentActivity.this);
					if (player_state != state_play) {
						DualParentActivity.this.exchangePlayState();
					}
				} else {
					// exchangePlayerScale increments displayMode before it uses it, so
					// decrementing first keeps the mode on PLAY_DISPLAY_MODE_CUSTOM instead of
					// wrapping to normal.
					displayMode -= 1;
					exchangePlayerScale();
					if (player_state != state_play) {
						DualParentActivity.this.exchangePlayState();
					}

					// The accepted ratio is kept globally and also stored per video under the path
					// + "-width-" and path + "-height-" keys, the same keys that initSetting reads
					// back.
					Global.lastHeightScale = savedHeightScale;
					Global.lastWidthScale = savedWidthScale;

					SharedPreverenceLib.saveSetting(DualParentActivity.this, currentVideoPath + "-width-",
							savedWidthScale);
					SharedPreverenceLib.saveSetting(DualParentActivity.this, currentVideoPath + "-height-",
							savedHeightScale);

					dialog.dismiss();
				}
			} else if (cancel == v) {
				// Cancel closes without changing the ratio and resumes playback, since the player
				// was paused when the dialog opened.
				dialog.dismiss();
				if (player_state != state_play) {
					DualParentActivity.this.exchangePlayState();
				}
			}

		}
	};
	/**
	 * isSetting is true while the settings screen is open, and hasSetted makes setResult run once.
	 * isQuickSeekVisible remembers which seek panel was shown. isHorizontal follows
	 * onConfigurationChanged and decides which screen dimension exchangePlayerScale treats as the
	 * width.
	 */
	protected boolean dualstate = false, hasSetted = false, isActivityPaused = false, isLandscape = true,
			isQuickSeekVisible = false, isScreenShoting = false, isScreenOff = false, isSetting = false,
			isHorizontal = false, playedFromOut = false;
	protected boolean isVerticleDefault = true;
	protected String lastSubtitleText = null;
	/**
	 * lastVideoWidth and lastVideoHeight are the size last applied to the video view's layout,
	 * which controlSystemBar re-applies. lastX is the previous drag offset used by
	 * adjustPlayerProgress.
	 */
	protected int lastVideoWidth = 0, lastVideoHeight = 0, lastX = 0;
	protected AudioManager mAudioManager = null;
	protected GestureDetector mGestureDetector = null;
	/**
	 * Callbacks from the timer and the playlist parser arrive through this Handler, so the view
	 * updates in handleMessage run on the thread that created the activity, not on the worker
	 * threads.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 112 carries the paths from M3u8ParseLib. A null or empty list closes the
			// player. Otherwise every path becomes a LocalVideoData and the first one is played.
			// The name keeps the last slash, so "/a/b.mp4" gives "/b.mp4". init runs here because
			// onCreate deferred it until parsing ended.
			case 112: {
				// play list parsed by M3u8ParseLib
				ArrayList<String> tempList = (ArrayList<String>) msg.obj;
				if (tempList == null || tempList.size() == 0) {
					finish();
					break;
				}
				currentVideoPath = tempList.get(0);
				playList = new ArrayList<LocalVideoData>();
				for (int i = 0; i < tempList.size(); i++) {
					String path = tempList.get(i);
					LocalVideoData tempData = new LocalVideoData();
					tempData.absPath = path;
					if (path != null && path.contains("/")) {
						tempData.name = path.substring(path.lastIndexOf("/"));
					}
					playList.add(tempData);
				}
				currentLocalVideoData = playList.get(0);
				init();
				break;
			}
			case msg_refrush_screen:
				// One tick per second from the Timer started in startTimer.
				refrushScreen();
				break;
			case msg_refrush_subtitle_image:
				// addSubtitle posts this message, possibly from the subtitle worker thread, so the
				// subtitle button is made visible on the handler's thread.
				if (!player_subtitle.isShown()) {
					player_subtitle.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Bounds on the width, in pixels, that pinch resizing in resizeVideoView may reach.
	 */
	protected int minVideoWidth = 240, maxVideoWidth = 2160;
	protected LocalDecodeModelLib mLocalDecodeModelLib = null;
	protected MoboVideoView mMoboVideoView = null;
	protected TvPresentation mPresentation = null;
	protected SeekBar player_seek_bar;
	/**
	 * savedWidthScale:savedHeightScale is the custom aspect ratio, defaulting to 16:9. volume is a
	 * music-stream index between 0 and maxVolume.
	 */
	protected int maxVolume, savedHeightScale, savedWidthScale, videoWidth, videoHeight, volume;
	/**
	 * Window brightness as a fraction; adjustBrightness keeps it between 0.03 and 1.
	 */
	protected float light;
	protected LinearLayout player_seek_layout_normal, player_seek_layout_quick;
	protected QuickSeekView player_seek_image;
	protected EditText scale1, scale2;
	protected RelativeLayout player_seek_layout;
	/* Global View Begin */
	protected ImageView player_help, player_screen_shot, player_subtitle, player_playlist_img, player_multi_screen,
			player_battery_bg, player_battery_value, player_video_charging, player_sound_track;
	protected LinearLayout player_top_layout, player_bottom_layout, player_left_layout, player_touch_layout,
			player_loading_layout, player_volume_brightness_layout, player_controller_layout;
	protected HoloImageView player_setting, player_pause, player_resize, player_seek_next, player_seek_prev,
			player_exchange_image_1, player_exchange_image_2;
	protected Button player_decode_mode;
	protected Button player_definition;
	protected TextView player_video_name, player_time, player_surplus_time, player_battery_text, player_used_time;

	protected int mSdkVersion = 0;
	/**
	 * Playback states. player_state is the current one. onPause copies it into player_last_state,
	 * and replay restores it from there.
	 */
	public static final int state_play = 0, state_pause = 1, state_stop = 2;

	public int player_last_state = state_stop;
	public int player_state = state_stop;
	protected LinearLayout player_playlist_layout;
	protected VerticalGallery player_playlist;
	protected TextView player_center_text, player_volume_brightness_text, player_subtitle_textview;
	protected ImageView player_center_image, player_volume_brightness_image;
	/* Global View End */
	protected FrameLayout player_battery_layout;
	protected RelativeLayout player_center_layout;

	/* PlayList Begin */
	protected PlayerListAdapter playerListAdapter = null;
	/* PlayList End */
	protected FrameLayout player_layout = null;
	/**
	 * Flag passed to setVideoPath. playIndexOf resets it to 0, and a switch to hard decoding
	 * passes it on again.
	 */
	protected int playFlag = 0;
	/**
	 * Index of currentLocalVideoData inside playList.
	 */
	protected int playingIndex = 0;
	protected ArrayList<LocalVideoData> playList = new ArrayList<LocalVideoData>();
	/**
	 * Index into the scale popup and the PLAY_DISPLAY_MODE_* values. Because exchangePlayerScale
	 * increments it first, callers subtract 1 to re-apply the same mode.
	 */
	protected int displayMode = 1;
	/**
	 * Seconds since the last user interaction. refrushScreen hides the controls when it reaches 6,
	 * and most listeners reset it to 0.
	 */
	protected int screenViewShowTime = 0;
	/**
	 * While this is 0, adjustPlayerProgress works out its seek step from the duration. playIndexOf
	 * resets it for each new item.
	 */
	protected float seekTimerPerPixel = 0;
	boolean showInnerSubtitle = false;
	protected RelativeLayout smallLayout = null;
	protected int subtitleAdjustAmount = 0;
	
	protected boolean visibilityOfScreenView = true;
	protected WindowManager.LayoutParams vmLayoutParams = null;
	/**
	 * Tick counter that refrushScreen uses to hide the volume, brightness and centre-text overlay
	 * after a few seconds.
	 */
	protected int volumeBrightnessViewShowTime = 0;
	
	/**
	 * Display modes. selectItem stores the popup position directly as displayMode, so these values
	 * follow the order of the entries in R.array.player_scale.
	 */
	protected final static int PLAY_DISPLAY_MODE_NORMAL = 0, PLAY_DISPLAY_MODE_FULL_SCREEN = 1,
			PLAY_DISPLAY_MODE_FILL = 2, PLAY_DISPLAY_MODE_NINE = 3, PLAY_DISPLAY_MODE_FOUR = 4,
			PLAY_DISPLAY_MODE_CUSTOM = 5;

	public static final int msg_refrush_screen = 1110;
	public static final int msg_refrush_subtitle_image = 1111;

	/* Battery Listener Begin */
	protected BatteryInfo.OnBatteryInitedListener mOnBatteryInitedListener = new BatteryInfo.OnBatteryInitedListener() {

		@Override
		public void onInited() {
			// init info view data
			player_battery_text.setText(mBatteryInfo.getBatteryScale() + "%");
			refrushBatteryView();
		}
	};

	/* View Event Listener Begin */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.player_screen_shot:
				if (!isScreenShoting) {
					mScreenShotLib = new ScreenShotLib(mMoboVideoView, currentVideoPath, 1);
					mScreenShotLib.setScreenShotListener(mScreenShotListener);
					mScreenShotLib.execute(new Integer[] { currentTime });
				}
				break;
			case R.id.player_playlist_img:
				onPlayListButtonClicked();
				break;
			case R.id.player_definition:
				// The definition picker exists only for online videos, whose OnlineVideoDataLib
				// holds the list of definition titles and URLs.
				if (mOnlineVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(DualParentActivity.this,
							mOnlineVideoDataLib.getDefinitionTitleList());
					mSingleChoiceDialogCreateLib.showDialog(player_definition, mOnlineVideoDataLib.getSelectIndex(),
							mOnPopwindowSelectedListener);
				}
				break;
			case R.id.player_subtitle:
				if (currentLocalVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(DualParentActivity.this,
							currentLocalVideoData.getSubtitleList());
					// Under hardware decoding, an extra optional entry with the soft-decode hint
					// is added to the subtitle popup.
					if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) {
						mSingleChoiceDialogCreateLib.setOptionalState(true, false,
								getString(R.string.player_soft_decode_subtitle));
					}
					mSingleChoiceDialogCreateLib.showDialog(player_subtitle, currentLocalVideoData.subtitleSelectedIndex,
							mOnPopwindowSelectedListener);
				}
				break;
			case R.id.player_sound_track:
				if (currentLocalVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(DualParentActivity.this,
							currentLocalVideoData.getSoundTrackList());
					if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) {
						mSingleChoiceDialogCreateLib.setOptionalState(true, false,
								getString(R.string.player_soft_decode_audio));
					}
					mSingleChoiceDialogCreateLib.showDialog(player_sound_track,
							currentLocalVideoData.soundTrackSelectedIndex, mOnPopwindowSelectedListener);
				}
				break;
			case R.id.player_decode_mode:
				// The popup shows index 0 for hard or mediacodec decoding and 1 for anything else,
				// matching the order that selectItem assumes for R.array.decode_mode.
				if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
						|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
					currentDecodeModeIndex = 0;
				} else {
					currentDecodeModeIndex = 1;
				}
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(DualParentActivity.this,
						R.array.decode_mode);
				mSingleChoiceDialogCreateLib.showDialog(player_decode_mode, currentDecodeModeIndex,
						mOnPopwindowSelectedListener);
				break;
			case R.id.player_exchange_image_1:
				// Quick seek is offered only for non-music paths. Thumbnails load on the first
				// open and are then reused.
				if (!LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
					if (!player_seek_image.hasListThumbnail) {
						player_seek_image.setMoboVideoView(mMoboVideoView);
						player_seek_image.setImageOf(currentVideoPath);
					}
					player_seek_layout_normal.setVisibility(View.INVISIBLE);
					player_seek_layout_quick.setVisibility(View.VISIBLE);
					isQuickSeekVisible = true;
				}
				break;
			case R.id.player_exchange_image_2:
				player_seek_layout_normal.setVisibility(View.VISIBLE);
				player_seek_layout_quick.setVisibility(View.INVISIBLE);
				isQuickSeekVisible = false;
				break;
			case R.id.player_seek_prev:
				// Steps are in seconds. seekTo ignores negative targets, and a target within the
				// last second moves on to the next playlist item.
				seekTo(currentTime - MainInterface.mSettingItem.getSkipInterval());
				break;
			case R.id.player_pause:
				DualParentActivity.this.exchangePlayState();
				break;
			case R.id.player_seek_next:
				seekTo(currentTime + MainInterface.mSettingItem.getSkipInterval());
				break;
			case R.id.player_resize:
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(DualParentActivity.this, R.array.player_scale);
				mSingleChoiceDialogCreateLib.showDialog(player_resize, displayMode, mOnPopwindowSelectedListener);
				break;
			case R.id.player_setting:
				onSettingButtonClicked();
				break;
				
			default:
				break;
			}
		}
	};
	protected VerticalGalleryAdapterView.OnItemClickListener mOnItemClickListener = new VerticalGalleryAdapterView.OnItemClickListener() {
		// Tapping the item that is already playing only resets the hide countdown.
		public void onItemClick(VerticalGalleryAdapterView<?> parent, View v, int position, long id) {
			screenViewShowTime = 0;
			if (playingIndex != position)
				playIndexOf(position);
		}
	};

	protected OnlineVideoData mOnlineVideoData = null;

	protected OnlineVideoDataLib mOnlineVideoDataLib = null;

	/**
	 * Applies a popup choice according to the anchor view that opened the popup, after first
	 * dismissing the popup window.
	 */
	protected PopupWindowCreateLib.OnPopwindowSelectedListener mOnPopwindowSelectedListener = new PopupWindowCreateLib.OnPopwindowSelectedListener() {

		@Override
		public void onOptionalStateChanged(boolean b, View v) {
		}

		@Override
		public void onScrolling(View v) {
			screenViewShowTime = 0;
		}

		@Override
		public void selectItem(int position, PopupWindow dialog, View v) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (v == player_resize) {
				displayMode = position;
				// Custom mode pauses playback and opens the ratio dialog, and dialogListener
				// applies the ratio on OK. Any other mode is applied at once using the
				// decrement-then-increment pair.
				if (position == PLAY_DISPLAY_MODE_CUSTOM) {
					if (player_state == state_play) {
						DualParentActivity.this.exchangePlayState();
					}
					showScaleDialog();
				} else {
					displayMode -= 1;
					exchangePlayerScale();
				}
			} else if (v == player_subtitle) {
				if (currentLocalVideoData != null) {
					currentLocalVideoData.subtitleSelectedIndex = position;
					exchangeSubtitle();
				}
			} else if (v == player_sound_track) {
				// Remembers the chosen track in the entry, so playIndexOf and startPlay pass it
				// back in videoParams later.
				if (currentLocalVideoData != null) {
					currentLocalVideoData.soundTrackSelectedIndex = position;
					mMoboVideoView.changeAudioChannel(position);
				}
			} else if (v == player_decode_mode) {
				// Switching the decode mode reopens the same path. The current index is computed
				// again from the view, and nothing happens when the choice matches it. Otherwise
				// playback stops, the loading view shows, and the path is set again with the new
				// mode. Only hard decoding keeps playFlag; soft decoding passes 0.
				int currentHardDecodeMode = LocalDecodeModelLib.decode_mode_hard;
				if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
						|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
					currentDecodeModeIndex = 0;
				} else {
					currentDecodeModeIndex = 1;
				}

				if (position != currentDecodeModeIndex) {
					player_loading_layout.setVisibility(View.VISIBLE);
					mMoboVideoView.pause();

					mMoboVideoView.stop();
					int decodeMode = -1;
					if (position == 0) {
						player_decode_mode.setText(getString(R.string.player_decode_hard));
						decodeMode = LocalDecodeModelLib.decode_mode_hard;
					} else {
						player_decode_mode.setText(getString(R.string.player_decode_soft));
						decodeMode = LocalDecodeModelLib.decode_mode_soft;
					}
					if (currentLocalVideoData != null) {
						currentLocalVideoData.lastDecodeMode = mMoboVideoView.getDecodeMode();
					}
					int flag = 0;
					if (position == 0) {
						flag = playFlag;
					}
					mMoboVideoView.setVideoPath(currentVideoPath, videoParams, flag);

					mMoboVideoView.resetDecodeMode(decodeMode);
				}
			} else if (v == player_definition) {
				// Switching the definition loads the new URL. The current second is stored as
				// lastEndTime, so afterChanged seeks back to it when more than 10 seconds remain.
				// Example: at 95 s of a 600 s video, the new stream resumes at 95.
				if (position != mOnlineVideoDataLib.getSelectIndex()) {
					int firstHopePlayTime = 0;
					mOnlineVideoDataLib.selectIndexOf(position);
					player_definition.setText(mOnlineVideoDataLib.getSelectDefinitionTitle());
					currentVideoPath = mOnlineVideoDataLib.getSelectDefinitionUrl();
					firstHopePlayTime = mMoboVideoView.getCurrentPosition() / 1000;
					currentTime = firstHopePlayTime;

					if (currentLocalVideoData != null) {
						currentLocalVideoData.lastEndTime = currentTime;
					}

					mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);

					mMoboVideoView.resetDecodeMode(mMoboVideoView.getDecodeMode());
				}
			}
		}
	};
	protected VerticalGallery.OnScrollListener mOnScrollListener = new VerticalGallery.OnScrollListener() {
		@Override
		public void onScroll() {
			screenViewShowTime = 0;
		}
	};
	/**
	 * The seek bar's max is the duration in seconds, so progress is a second count. Seeking
	 * happens only when the finger lifts, not while dragging.
	 */
	protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			screenViewShowTime = 0;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			seekTo(progress);
		}
	};
	/**
	 * Pinch zoom on the centre layout. A second finger landing more than 30 px from the first
	 * enters ZOOM, and oldDist stays fixed at that distance. While the spacing differs from it by
	 * more than 10 px, every fifth move scales the video by 5%. Example: start 200 px, now 260 px,
	 * so every fifth move grows it by 1.05. Events outside ZOOM go to the gesture detector.
	 */
	protected View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		static final int DRAG = 1;
		static final int NONE = 0;
		static final int ZOOM = 2;
		final int scaleBase = 30;
		int action_mode = NONE;
		int flag = 0;

		float newDist = 1f;
		float oldDist = 1f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (player_center_layout == v) {
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					action_mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					if (oldDist > scaleBase) {
						action_mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					action_mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (action_mode == ZOOM) {
						newDist = spacing(event);
						if (Math.abs(newDist - oldDist) > 10f) {
							if (flag++ % 5 == 0) {
								if (newDist - oldDist > 10) {
									resizeVideoView(1.05f);
									return true;
								} else if (oldDist - newDist > 10) {
									resizeVideoView(0.95f);
									return true;
								}
							}
						}
						return true;
					}
					break;
				}

				mGestureDetector.onTouchEvent(event);
			}
			// Returning true for every event keeps this listener receiving the rest of the touch
			// stream, including the moves the detector needs.
			return true;
		}
	};
	/**
	 * The same pinch logic without the view check. It is attached to player_touch_layout, which
	 * initViews hides.
	 */
	protected View.OnTouchListener mOnTouchListener_2 = new View.OnTouchListener() {
		static final int DRAG = 1;
		static final int NONE = 0;
		static final int ZOOM = 2;
		final int scaleBase = 30;
		int action_mode = NONE;
		int flag = 0;

		float newDist = 1f;
		float oldDist = 1f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				action_mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > scaleBase) {
					action_mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				action_mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (action_mode == ZOOM) {
					newDist = spacing(event);
					if (Math.abs(newDist - oldDist) > 10f) {
						if (flag++ % 5 == 0) {
							if (newDist - oldDist > 10) {
								resizeVideoView(1.05f);
								return true;
							} else if (oldDist - newDist > 10) {
								resizeVideoView(0.95f);
								return true;
							}
						}
					}
					return true;
				}
				break;
			}

			mGestureDetector.onTouchEvent(event);

			return true;
		}
	};
	protected MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		// Runs when a new source is ready. It starts playback, restarts the tick timer, reloads
		// the size, duration and name, and re-applies the current display mode through the
		// decrement-then-increment pair.
		@Override
		public void afterChanged(String path) {
			currentVideoPath = path;

			currentLocalVideoData.lastDecodeMode = mMoboVideoView.getDecodeMode();
			start();
			startTimer();
			resetVideoInfo();
			player_loading_layout.setVisibility(View.GONE);
			displayMode -= 1;
			exchangePlayerScale();
			// Two children means the video view plus music_bg. The image is detached from any
			// parent and added last, so it sits above the video view.
			if (player_layout.getChildCount() == 2) {
				player_layout.removeView(music_bg);
			}

			if (music_bg != null && music_bg.getParent() != null) {
				ViewGroup parent = (ViewGroup) music_bg.getParent();
				parent.removeView(music_bg);
			}
			player_layout.addView(music_bg, musicParams);

			if (currentLocalVideoData != null) {
				// Resumes only when more than 10 seconds remain before the end. Example: full 600,
				// last end 595 means playback starts from the beginning.
				if (currentLocalVideoData.videoFullTime - currentLocalVideoData.lastEndTime > 10) {
					mMoboVideoView.seekTo(currentLocalVideoData.lastEndTime);
				}

				currentLocalVideoData.isNew = false;
				if (currentLocalVideoData.subtitleMap.size() > 0) {
					player_subtitle.setVisibility(View.VISIBLE);
				} else {
					player_subtitle.setVisibility(View.GONE);
				}

				if (currentLocalVideoData.audioMap.size() > 0
						|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) {
					player_sound_track.setVisibility(View.VISIBLE);
				} else {
					player_sound_track.setVisibility(View.GONE);
				}

				exchangeSubtitle();
			} else {
				player_subtitle.setVisibility(View.GONE);
			}

			// start() has already run, so a player that was not playing before the switch is
			// paused again to keep that state.
			if (player_last_state != state_play) {
				pause();
			}

			if (player_seek_image != null) {
				// Quick-seek thumbnails belong to the previous path. They are reset, and rebuilt
				// at once when the strip is showing; music hides the strip.
				if (LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
					player_seek_image.setVisibility(View.GONE);
				} else if (player_seek_image.isShown()) {
					player_seek_image.setVisibility(View.INVISIBLE);
					player_seek_image.reSet();
					player_seek_image.setMoboVideoView(mMoboVideoView);
					player_seek_image.setImageOf(currentVideoPath);
					player_seek_image.setVisibility(View.VISIBLE);
				} else {
					player_seek_image.reSet();
				}
			}
		}

		@Override
		public void beforeChange(String path) {
			// Stops the timer before the source changes, so refrushScreen does not read positions
			// from the old stream, and shows the loading view.
			if (currentLocalVideoData != null) {
				currentLocalVideoData.isNew = false;
			}
			currentTime = 0;
			cancelTimer();
			player_loading_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void playFailed(String path, final int msg) {
			player_loading_layout.setVisibility(View.GONE);
			if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
					|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
				if (currentLocalVideoData != null) {
					currentLocalVideoData.lastDecodeMode = LocalDecodeModelLib.decode_mode_soft;
				}
				setDecodeModelInfo(mMoboVideoView.getDecodeMode());
			} else {
				if (currentLocalVideoData != null) {
					currentLocalVideoData.lastDecodeMode = -1;
				}
				// file: URIs are turned into plain paths. Only local-looking paths that do not
				// exist get the "file not existed" message.
				File file = new File(path.startsWith("file:/") ? Uri.parse(path).getPath() : path);
				if ((path.startsWith("/mnt") || path.startsWith("/sdcard") || path.startsWith("file:/"))
						&& !file.exists()) {
					Global.showToast(String.format(getString(R.string.player_file_not_existed), path),
							DualParentActivity.this);
				} else {
					Global.showToast(String.format(getString(R.string.player_play_failed), path),
							DualParentActivity.this);
				}
				// The field is incremented before the call because playIndexOf checks playingIndex
				// against the list size. If the failed item was the last one, the index equals the
				// size and playIndexOf closes the player.
				playIndexOf(++playingIndex);
			}
		}

		@Override
		public void onPlayFinished(String path) {

		}

	};
	protected PlayerStateData mPlayerStateData = null;
	/**
	 * Maps a percentage from the quick-seek strip onto the seek bar range. Example: 25 with a max
	 * of 3600 seeks to 900 seconds.
	 */
	protected QuickSeekView.ProgressChangedListener mProgressChangedListener = new QuickSeekView.ProgressChangedListener() {

		@Override
		public void onChanged(int progress) {
			screenViewShowTime = 0;
			int maMax = player_seek_bar.getMax();
			float percent = progress / 100.0f;
			int seekTo = (int) (percent * maMax);
			seekTo(seekTo);
			player_center_text.setText(progress + "%");
			player_center_text.setVisibility(View.VISIBLE);
		}
	};

	/* For Screen Shot */
	protected ScreenShotLib mScreenShotLib = null;
	/**
	 * Only the callback that carries a file path shows the result dialog; the time-based callback
	 * does nothing here.
	 */
	protected ScreenShotLib.ScreenShotListener mScreenShotListener = new ScreenShotLib.ScreenShotListener() {

		@Override
		public void onFinished(final int reason, String path, Bitmap bitmap) {
			showScreenShotDialog(bitmap, path);
		}

		@Override
		public void onFinished(int reason, int time, Bitmap bitmap) {
		}
	};
	protected PopupWindowCreateLib mSingleChoiceDialogCreateLib = null;
	protected Subtitle mSubtitle = null;
	protected Timer mTimer = null;
	protected ImageView music_bg = null;
	protected FrameLayout.LayoutParams musicParams = null;

	protected WindowCreateLib mWindowCreateLib = null;

	/**
	 * External subtitle path returned by the settings screen.
	 */
	protected String outSubtitlePath = null;

	protected int currentDecodeModeIndex = 0;
	/**
	 * Three lines, "soundTrackIndex\nsubtitleIndex\ndecodePriority", passed with every
	 * setVideoPath call.
	 */
	protected String videoParams;

	protected void onSettingButtonClicked() {
		// isSetting makes onPause pause and stops replay from restarting. The replay in
		// onActivityResult runs after isSetting is cleared, so that is where playback resumes.
		isSetting = true;
		Intent intent = new Intent(this, PlayerSettingActivity.class);
		intent.putExtra("key_of_video_name", Global.getNameOf(currentVideoPath));
		intent.putExtra("key_of_video_path", currentVideoPath);
		intent.putExtra("key_of_subtitle_adjust_amount", (float) subtitleAdjustAmount);
		startActivityForResult(intent, activity_result_setting);
	}

	/**
	 * Appends an external subtitle, selects it, and gives it the index equal to the list size
	 * before adding. It needs a non-null currentLocalVideoData. exchangeSubtitle may call it from
	 * its worker thread, so the view change goes through mHandler.
	 */
	public void addSubtitle(String path) {
		if (path != null) {
			LocalSubtitle mLocalSubtitle = new LocalSubtitle();
			mLocalSubtitle.isInnerSubtitle = false;
			mLocalSubtitle.title = path;
			mLocalSubtitle.index = currentLocalVideoData.getSubtitleList().size();
			currentLocalVideoData.addSubtitle(mLocalSubtitle);
			currentLocalVideoData.subtitleSelectedIndex = currentLocalVideoData
					.getSubtitleIndexOf(mLocalSubtitle.title);
			mHandler.sendEmptyMessage(msg_refrush_subtitle_image);
		}
	}

	/**
	 * percent is the vertical scroll distance divided by the screen height, and half of it is
	 * added. Example: light 0.5 and a 200 px scroll on a 1080 px screen give 0.5 + 0.093 = 0.593,
	 * shown as "59%". The result is clamped to 0.03..1 and applied to the window.
	 */
	protected void adjustBrightness(float percent) {
		volumeBrightnessViewShowTime = 0;
		player_volume_brightness_layout.setVisibility(View.VISIBLE);
		player_volume_brightness_image.setBackgroundResource(R.drawable.player_brightness);
		player_center_text.setVisibility(View.GONE);
		float currentLight = light + (percent / 2);
		if (currentLight > 1) {
			currentLight = 1;
		} else if (currentLight <= 0.03f) {
			currentLight = 0.03f;
		}
		light = currentLight;
		vmLayoutParams.screenBrightness = currentLight;
		getWindow().setAttributes(vmLayoutParams);
		player_volume_brightness_text.setText((int) (currentLight * 100) + "%");
	}

	/**
	 * Called for each scroll event with the x offset from the gesture start. Every call moves one
	 * fixed step whose direction is the sign of disX. The step depends on duration: over 1000 s
	 * and under 2000 s gives 13; up to 3600 s gives duration/100; longer gives duration/150; 601
	 * to 1000 s gives 5; anything shorter gives 2. Every step is capped at 20.
	 */
	protected void adjustPlayerProgress(int disX) {
		if (lastX == 0) {
			lastX = disX;
		} else {
			int i = disX - lastX;
			lastX = disX;
		}
		int current = mMoboVideoView.getCurrentPosition() / 1000;
		if (duration == 0) {
			duration = mMoboVideoView.getDuration() / 1000;
		}
		if (duration != 0) {
			int incremental = 0;
			if (seekTimerPerPixel == 0) {
				if (duration > 1000) {
					if (duration < 2000) {
						incremental = 13;
					} else if (duration <= 3600) {
						incremental = duration / 100;
					} else {
						incremental = duration / 150;
					}
				} else if (duration > 600) {
					incremental = 5;
				} else {
					incremental = 2;
				}
			}
			// Example: a 3000 s video gives 3000/100 = 30, which is capped to 20 seconds per
			// event.
			if (incremental > 20) {
				incremental = 20;
			}
			allTime += incremental;
			current += disX > 0 ? incremental : -incremental;
			if (duration > 0 && current > duration) {
				current = duration - 1;
			} else if (current < 0) {
				current = 0;
			}
			player_center_text.setVisibility(View.VISIBLE);
			player_volume_brightness_layout.setVisibility(View.GONE);
			String text = "[";
			if (disX > 0) {
				text += "+" + Global.formatTime(allTime) + "]";
			} else {
				text += "-" + Global.formatTime(-allTime) + "]";
			}
			player_center_text.setText(Global.formatTime(current) + text);
			seekTo(current);
		}
	}
	
	
	/**
	 * Seeks by half of disX, in seconds, and only while the timer runs. Steps smaller than 3
	 * seconds in either direction are ignored. Example: disX 10 moves forward 5 seconds.
	 */
	protected void adjustProgress(int disX) {
		if (mTimer != null) {
			int current = mMoboVideoView.getCurrentPosition() / 1000;
			
			int incremental = disX / 2;
			if (incremental >= 3 || incremental <= -3) {
				current += incremental;
				if (duration > 0 && current > duration) {
					current = duration;
				} else if (current < 0) {
					current = 0;
				}
				player_center_text.setVisibility(View.VISIBLE);
				player_volume_brightness_layout.setVisibility(View.GONE);
				String text = "[";
				if (disX > 0) {
					text += "+" + Global.formatTime(incremental) + "]";
				} else {
					text += "-" + Global.formatTime(incremental) + "]";
				}
				player_center_text.setText(Global.formatTime(current) + text);
				seekTo(current);
			}
		}
	}
	
	
	/**
	 * Only the sign of percent matters. Each call changes the music stream by one index, clamped
	 * to 0..maxVolume, and shows the value in the overlay.
	 */
	protected void adjustVolume(float percent) {
		volumeBrightnessViewShowTime = 0;
		player_volume_brightness_layout.setVisibility(View.VISIBLE);
		player_volume_brightness_image.setBackgroundResource(R.drawable.player_volume);
		player_center_text.setVisibility(View.GONE);
		if (percent > 0) {
			volume += 1;
		} else if (percent < 0) {
			volume -= 1;
		}

		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		player_volume_brightness_text.setText(volume + "");
	}

	/**
	 * Sets mTimer to null, which also tells adjustProgress that no tick is running.
	 */
	protected void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Calls setSystemUiVisibility through reflection, and only on API 11–13 or when the device has
	 * no permanent menu key. A value of 2, SYSTEM_UI_FLAG_HIDE_NAVIGATION, re-applies the last
	 * video size. Any failure is ignored.
	 */
	protected void controlSystemBar(int visiblity) {
		try {
			View parent = getWindow().getDecorView();
			if ((mSdkVersion >= 11 && mSdkVersion < 14) || !hasPermanentMenuKey()) {
				parent.getClass().getMethod("setSystemUiVisibility", int.class).invoke(parent, visiblity);
				if (visiblity == 2 && lastVideoWidth != 0 && lastVideoHeight != 0) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lastVideoWidth, lastVideoHeight,
							Gravity.CENTER);
					mMoboVideoView.setLayoutParams(lp);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Volume keys are consumed on both down and up, but change the volume only on up, so one
		// press is one step. Back closes the player on up; back down returns false without
		// reaching the superclass.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (KeyEvent.ACTION_UP == event.getAction()) {
				adjustVolume(1);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (KeyEvent.ACTION_UP == event.getAction()) {
				adjustVolume(-1);
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (KeyEvent.ACTION_UP == event.getAction()) {
				stopPlayer();
				return true;
			}
			return false;
		default:
			return super.dispatchKeyEvent(event);
		}

	}

	protected void enableScreenOnSetting() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void exchangeAudioTrack() {
		mMoboVideoView.changeAudioChannel(currentLocalVideoData.soundTrackSelectedIndex);

	}

	/**
	 * Advances displayMode by one before using it, so calling it without a prior decrement cycles
	 * to the next mode, and values above CUSTOM wrap to NORMAL. Without a known video size it
	 * returns right after the increment. Each case then computes lastVideoWidth and
	 * lastVideoHeight, and setVideoSize applies them.
	 */
	protected void exchangePlayerScale() {
		displayMode += 1;
		if (videoHeight <= 0 || videoWidth <= 0) {
			videoWidth = mMoboVideoView.getVideoWidth();
			videoHeight = mMoboVideoView.getVideoHeight();
			if (videoHeight <= 0 || videoWidth <= 0) {
				return;
			}
		}

		float scale = videoWidth / (float) videoHeight;
		// reset displayMode
		if (displayMode > PLAY_DISPLAY_MODE_CUSTOM) {
			displayMode = PLAY_DISPLAY_MODE_NORMAL;
		} else if (displayMode < 0) {
			displayMode = PLAY_DISPLAY_MODE_FULL_SCREEN;
		}

		int fixedHeight, fixedWidth;
		int minHeight, minWidth;

		// In landscape the screen dimensions are swapped, so fixedWidth is always the long side on
		// screen.
		if (isHorizontal) {
			fixedHeight = Global.screenWidth;
		} else {
			fixedHeight = Global.screenHeight;
		}

		if (isHorizontal) {
			fixedWidth = Global.screenHeight;
		} else {
			fixedWidth = Global.screenWidth;
		}

		switch (displayMode) {
		case PLAY_DISPLAY_MODE_NORMAL:
			lastVideoWidth = videoWidth;
			lastVideoHeight = videoHeight;

			break;
		case PLAY_DISPLAY_MODE_FULL_SCREEN:
			// Full screen fits the video's aspect inside the screen. Example: a 640x480 video
			// (1.333) on a 1920x1080 area gives 1080*1.333 = 1440 < 1920, so 1440x1080.
			if (fixedWidth > (int) (fixedHeight * scale)) {
				lastVideoWidth = (int) (fixedHeight * scale);
				lastVideoHeight = fixedHeight;
			} else {
				lastVideoWidth = fixedWidth;
				lastVideoHeight = (int) (fixedWidth / scale);
			}
			break;
		case PLAY_DISPLAY_MODE_FILL:
			lastVideoWidth = fixedWidth;
			lastVideoHeight = fixedHeight;
			break;
		case PLAY_DISPLAY_MODE_NINE:
			// Fits the largest 16:9 frame into the screen. Example 1920x1200: 120 < 133.3, so the
			// width is 1920 and the height 1920*9/16 = 1080.
			float widthScale = fixedWidth / 16f;
			float heightScale = fixedHeight / 9f;
			if (widthScale > heightScale) {
				minHeight = fixedHeight;
				minWidth = minHeight * 16 / 9;
			} else {
				minWidth = fixedWidth;
				minHeight = minWidth * 9 / 16;
			}
			lastVideoWidth = minWidth;
			lastVideoHeight = minHeight;
			break;
		case PLAY_DISPLAY_MODE_FOUR:
			widthScale = fixedWidth / 4f;
			heightScale = fixedHeight / 3f;
			if (widthScale > heightScale) {
				minHeight = fixedHeight;
				minWidth = minHeight * 4 / 3;
			} else {
				minWidth = fixedWidth;
				minHeight = minWidth * 3 / 4;
			}
			lastVideoWidth = minWidth;
			lastVideoHeight = minHeight;
			break;
		case PLAY_DISPLAY_MODE_CUSTOM:
			// Fits savedWidthScale:savedHeightScale the same way. A zero in either part gives a
			// 0x0 layout.
			if (savedWidthScale != 0 && savedHeightScale != 0) {
				float x = (float) fixedWidth / fixedHeight, y = (float) savedWidthScale / savedHeightScale;
				if (x > y) {
					minWidth = (savedWidthScale * fixedHeight) / savedHeightScale;
					minHeight = fixedHeight;

				} else {
					minWidth = fixedWidth;
					minHeight = (savedHeightScale * fixedWidth) / savedWidthScale;
				}

				lastVideoWidth = minWidth;
				lastVideoHeight = minHeight;
			} else {
				lastVideoWidth = 0;
				lastVideoHeight = 0;
			}
			break;
		default:
			lastVideoWidth = 0;
			lastVideoHeight = 0;
			break;
		}

		setVideoSize();
	}

	/**
	 * Centres the video view and the preview thumbnail, and gives both the same size.
	 */
	public void setVideoSize() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lastVideoWidth, lastVideoHeight, Gravity.CENTER);
		mMoboVideoView.setLayoutParams(lp);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lastVideoWidth, lastVideoHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		player_center_image.setLayoutParams(params);
	}

	public void exchangePlayState() {
		if (player_state != state_play) {
			start();
		} else {
			pause();
		}
	}

	protected void exchangeScreenViewVisiblity() {
		// Hiding the controls also dismisses any open popup. Showing them closes the playlist
		// gallery. Both paths then hide or show the system bars.
		if (visibilityOfScreenView) {
			visibilityOfScreenView = false;
			setScreenViewVisiblity(View.GONE);
			if (mSingleChoiceDialogCreateLib != null) {
				mSingleChoiceDialogCreateLib.dismiss();
				mSingleChoiceDialogCreateLib = null;
			}
			if (mSingleChoiceDialogCreateLib != null) {
				mSingleChoiceDialogCreateLib.dismiss();
				mSingleChoiceDialogCreateLib = null;
			}
		} else {
			visibilityOfScreenView = true;
			player_playlist.setVisibility(View.GONE);
			setScreenViewVisiblity(View.VISIBLE);
		}
		switchSoftKeyVisiblity(visibilityOfScreenView);
	}

	/**
	 * Subtitle loading runs on a new thread. If the entry has subtitles, an embedded one is
	 * switched inside the video view, and an external one is parsed from the file named by its
	 * title. With none, it looks for a subtitle matching the video path and registers it through
	 * addSubtitle. setSubtitle reads showInnerSubtitle and mSubtitle on every tick.
	 */
	public void exchangeSubtitle() {
		if (currentLocalVideoData != null) {
			new Thread() {
				public void run() {
					if (currentLocalVideoData.subtitleMap.size() > 0) {
						int subtitleSelectIndex = currentLocalVideoData.subtitleSelectedIndex;
						LocalSubtitle mLocalSubtitle = currentLocalVideoData.subtitleMap
								.get(currentLocalVideoData.getSubtitleList().get(subtitleSelectIndex));
						if (mLocalSubtitle != null && mLocalSubtitle.isInnerSubtitle) {
							mMoboVideoView.changeSubtitle(subtitleSelectIndex);
							showInnerSubtitle = true;
						} else {
							mSubtitle = new Subtitle();
							if (currentLocalVideoData.subtitleMap.size() > 0) {
								mSubtitle.loadSubTitle(mLocalSubtitle.title);
								showInnerSubtitle = false;
							}
						}
					} else {
						mSubtitle = new Subtitle();
						if (mSubtitle.loadSubTitleByVideo(currentLocalVideoData.absPath)) {
							addSubtitle(mSubtitle.subtitlePath);
							showInnerSubtitle = false;
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Looks up ViewConfiguration.hasPermanentMenuKey through reflection and returns true when the
	 * lookup or call fails.
	 */
	protected boolean hasPermanentMenuKey() {
		ViewConfiguration configuration = ViewConfiguration.get(this);
		try {
			Method methodName = configuration.getClass().getMethod("hasPermanentMenuKey");

			Object obj = methodName.invoke(configuration);
			if (obj != null && obj instanceof Boolean) {
				return Boolean.parseBoolean(obj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Order matters. initViews uses the playList built by initData, initSetting needs
	 * currentVideoPath, and startPlay adds the video view to player_layout found by initViews.
	 */
	protected void init() {
		initData();
		initViews();
		initSetting();
		startPlay();
	}

	/**
	 * Builds a single-entry playlist only when no entry was chosen. An online video supplies its
	 * URI and title, and type is set to 4. A local path uses the text between the last "/" and the
	 * last "." as its name, so "/sdcard/a/movie.mkv" gives "movie"; without a later dot the whole
	 * path is used.
	 */
	protected void initData() {
		if (currentLocalVideoData == null) {
			currentLocalVideoData = new LocalVideoData();
			if (mOnlineVideoData != null) {
				mOnlineVideoDataLib = new OnlineVideoDataLib(mOnlineVideoData, this);
				currentVideoPath = mOnlineVideoData.videoUri;
				currentLocalVideoData.name = mOnlineVideoData.title;
				currentLocalVideoData.absPath = mOnlineVideoData.videoUri;
				currentLocalVideoData.type = 4;
			} else {
				currentLocalVideoData.absPath = currentVideoPath;
				if (currentVideoPath.lastIndexOf("/") < currentVideoPath.lastIndexOf(".")) {
					currentLocalVideoData.name = currentVideoPath.substring(currentVideoPath.lastIndexOf("/") + 1,
							currentVideoPath.lastIndexOf("."));
				} else {
					currentLocalVideoData.name = currentVideoPath;
				}
			}
			playList.add(currentLocalVideoData);
		}
	}

	protected void initSetting() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vmLayoutParams = getWindow().getAttributes();
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With auto-save on, the per-path volume and brightness are restored. A stored 0 falls
		// back to the last global values, and the result is applied to the stream and the window.
		if (MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic()) {
			volume = Global.parseInt(SharedPreverenceLib.getByKey(currentVideoPath + "-volume-", 0), 0);
			light = Global.parseFloat(SharedPreverenceLib.getByKey(currentVideoPath + "-light-", 0f), 0f);
			if (volume == 0) {
				volume = Global.lastVolume;
			}

			if (light == 0) {
				light = Global.lastLight;
			}

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			vmLayoutParams.screenBrightness = light;
			getWindow().setAttributes(vmLayoutParams);
		} else {
			// Otherwise the system's 0..255 brightness becomes a fraction. Example: 128 gives
			// 0.502, and a reading at or below 0.01 is treated as full brightness.
			volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			light = Global.getScreenBrightness(this);
			light = light / 255.0f;

			if (light <= 0.01) {
				light = 1f;
			}
		}

		// Ratio and display mode are restored per path, defaulting to 16:9 and mode 1 when nothing
		// is stored.
		if (MainInterface.mSettingItem.isSavePlayerScale()) {
			savedWidthScale = Global.parseInt(SharedPreverenceLib.getByKey(currentVideoPath + "-width-", 16), 16);
			savedHeightScale = Global.parseInt(SharedPreverenceLib.getByKey(currentVideoPath + "-height-", 9), 9);

			displayMode = Global
					.parseInt(SharedPreverenceLib.getByKey(currentVideoPath + "-displayMode-", 1), 1);
		} else {
			savedWidthScale = 16;
			savedHeightScale = 9;
		}

		enableScreenOnSetting();
		// Battery readings arrive later through mOnBatteryInitedListener, which sizes the battery
		// bar.
		mBatteryInfo = new BatteryInfo(this);
		mBatteryInfo.initBatteryInfo();
		mBatteryInfo.setOnBatteryInitedListener(mOnBatteryInitedListener);
	}

	protected void initVideoView(int decodeModel) {
		mMoboVideoView = new MoboVideoView(this, null, decodeModel);
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
	}

	/**
	 * Looks up and wires all controls. music_bg is only created here; afterChanged adds it. The
	 * definition button appears only when the online data has definitions. player_multi_screen may
	 * be missing from the layout, so it is null-checked. setViewsVisiblity runs last and may
	 * override the playlist button visibility set here.
	 */
	protected void initViews() {
		music_bg = new ImageView(DualParentActivity.this);
		music_bg.setBackgroundResource(R.drawable.player_tv_bg);
		musicParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		musicParams.gravity = Gravity.CENTER;

		player_layout = (FrameLayout) findViewById(R.id.player_view_layout);

		player_subtitle_textview = (TextView) findViewById(R.id.player_subtitle_textview);

		player_top_layout = (LinearLayout) findViewById(R.id.player_top_layout);

		player_battery_layout = (FrameLayout) findViewById(R.id.player_battery_layout);
		player_video_name = (TextView) findViewById(R.id.player_video_name);
		player_subtitle = (ImageView) findViewById(R.id.player_subtitle);
		player_sound_track = (ImageView) findViewById(R.id.player_sound_track);
		player_battery_bg = (ImageView) findViewById(R.id.player_battery_bg);
		player_battery_value = (ImageView) findViewById(R.id.player_battery_value);
		player_video_charging = (ImageView) findViewById(R.id.player_video_charging);
		player_decode_mode = (Button) findViewById(R.id.player_decode_mode);
		player_definition = (Button) findViewById(R.id.player_definition);
		player_definition.setVisibility(View.GONE);

		player_time = (TextView) findViewById(R.id.player_time);
		player_battery_text = (TextView) findViewById(R.id.player_battery_text);
		player_battery_text.setVisibility(View.GONE);

		if (mOnlineVideoDataLib != null && mOnlineVideoDataLib.getDefinitionTitleList().size() > 0) {
			player_definition.setVisibility(View.VISIBLE);
			player_definition.setText(mOnlineVideoDataLib.getSelectDefinitionTitle());
		}
		player_video_name.setLayoutParams(new LinearLayout.LayoutParams(Global.screenHeight / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		player_top_layout.setOnTouchListener(null);

		player_bottom_layout = (LinearLayout) findViewById(R.id.player_bottom_layout);

		player_seek_layout = (RelativeLayout) findViewById(R.id.player_seek_layout);
		player_seek_bar = (SeekBar) findViewById(R.id.player_seek_bar);
		player_used_time = (TextView) findViewById(R.id.player_used_time);
		player_surplus_time = (TextView) findViewById(R.id.player_surplus_time);
		player_seek_image = (QuickSeekView) findViewById(R.id.player_seek_image);
		player_seek_layout_normal = (LinearLayout) findViewById(R.id.player_seek_layout_normal);
		player_seek_layout_quick = (LinearLayout) findViewById(R.id.player_seek_layout_quick);
		player_exchange_image_1 = (HoloImageView) findViewById(R.id.player_exchange_image_1);
		player_exchange_image_2 = (HoloImageView) findViewById(R.id.player_exchange_image_2);

		player_controller_layout = (LinearLayout) findViewById(R.id.player_controller_layout);
		player_resize = (HoloImageView) findViewById(R.id.player_resize);
		player_seek_prev = (HoloImageView) findViewById(R.id.player_seek_prev);
		player_pause = (HoloImageView) findViewById(R.id.player_pause);
		player_seek_next = (HoloImageView) findViewById(R.id.player_seek_next);
		player_setting = (HoloImageView) findViewById(R.id.player_setting);
		player_bottom_layout.setOnTouchListener(null);

		player_center_layout = (RelativeLayout) findViewById(R.id.player_center_layout);
		player_left_layout = (LinearLayout) findViewById(R.id.player_left_layout);
		player_center_text = (TextView) findViewById(R.id.player_center_text);
		player_center_image = (ImageView) findViewById(R.id.player_center_image);

		player_volume_brightness_layout = (LinearLayout) findViewById(R.id.player_volume_brightness_layout);
		player_volume_brightness_image = (ImageView) findViewById(R.id.player_volume_brightness_image);
		player_volume_brightness_text = (TextView) findViewById(R.id.player_volume_brightness_text);

		player_help = (ImageView) findViewById(R.id.player_help);
		player_screen_shot = (ImageView) findViewById(R.id.player_screen_shot);
		player_multi_screen = findViewById(R.id.player_multi_screen) == null ? null
                : (ImageView) findViewById(R.id.player_multi_screen);

		player_playlist_layout = (LinearLayout) findViewById(R.id.player_playlist_layout);
		player_playlist_img = (ImageView) findViewById(R.id.player_playlist_img);
		player_playlist = (VerticalGallery) findViewById(R.id.player_playlist);

		player_help.setVisibility(View.GONE);

		player_playlist.setOnScrollListener(mOnScrollListener);
		player_loading_layout = (LinearLayout) findViewById(R.id.player_loading_layout);
		player_touch_layout = (LinearLayout) findViewById(R.id.player_touch_layout);
		player_touch_layout.setOnTouchListener(mOnTouchListener_2);
		player_touch_layout.setVisibility(View.GONE);

		if (LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
			player_seek_image.setVisibility(View.GONE);
		}
		player_seek_image.setProgressChangedListener(mProgressChangedListener);
		player_seek_layout_quick.setVisibility(View.INVISIBLE);
		player_seek_image.setBigThumbnail(player_center_image);
		player_center_image.setVisibility(View.GONE);
		player_center_text.setVisibility(View.GONE);
		player_subtitle.setOnClickListener(mOnClickListener);
		player_sound_track.setOnClickListener(mOnClickListener);
		player_definition.setOnClickListener(mOnClickListener);

		player_decode_mode.setOnClickListener(mOnClickListener);
		player_exchange_image_1.setOnClickListener(mOnClickListener);
		player_exchange_image_2.setOnClickListener(mOnClickListener);
		player_resize.setOnClickListener(mOnClickListener);
		player_seek_prev.setOnClickListener(mOnClickListener);
		player_pause.setOnClickListener(mOnClickListener);
		player_seek_next.setOnClickListener(mOnClickListener);
		player_setting.setOnClickListener(mOnClickListener);

		player_help.setOnClickListener(mOnClickListener);
		player_screen_shot.setOnClickListener(mOnClickListener);
		player_playlist_img.setOnClickListener(mOnClickListener);
		if(player_multi_screen != null){
			player_multi_screen.setOnClickListener(mOnClickListener);
		}
		player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		player_center_layout.setOnTouchListener(mOnTouchListener);

		player_playlist.setVisibility(View.GONE);
		if (playList != null && playList.size() > 0) {
			playerListAdapter = new PlayerListAdapter(this, playList);
			playerListAdapter.setSelectIndex(playingIndex);
			player_playlist.setAdapter(playerListAdapter);
			player_playlist.setOnItemClickListener(mOnItemClickListener);

			player_playlist.scrollTo(0, 0);
			player_playlist_img.setVisibility(View.VISIBLE);
		} else {
			player_playlist_img.setVisibility(View.GONE);
		}

		setViewsVisiblity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen returns a subtitle time offset and possibly an external subtitle
		// path. addSubtitle ignores a null path, and playback resumes through replay after
		// isSetting is cleared.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == activity_result_setting) {
			isSetting = false;
			setViewsVisiblity();
			if (data != null) {
				subtitleAdjustAmount = data.getIntExtra("key_of_subtitle_adjust_amount", 0);
				if (currentLocalVideoData != null) {
					currentLocalVideoData.subtitleAdjustAmount = subtitleAdjustAmount;
				}

				outSubtitlePath = data.getStringExtra("key_of_subtitle_path");
				addSubtitle(outSubtitlePath);
				exchangeSubtitle();
			}
			replay();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orient = newConfig.orientation;
		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
			isHorizontal = true;
		} else {
			isHorizontal = false;
		}
		setViewsVisiblityOnScreenChanged(!isHorizontal);

		if (displayMode == PLAY_DISPLAY_MODE_FILL) {
			if (isHorizontal) {
				mMoboVideoView.getHolder().setFixedSize(mMoboVideoView.getVideoWidth(), mMoboVideoView.getVideoHeight());
			} else {
				if (mMoboVideoView.getDecodeMode() != MoboVideoView.decode_mode_mediacodec
						&& mMoboVideoView.getDecodeMode() != MoboVideoView.decode_mode_soft) {
					mMoboVideoView.getHolder().setFixedSize(mMoboVideoView.getVideoHeight(),
							mMoboVideoView.getVideoWidth());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!dualstate) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setIsVerticleDefault();
			setContentView(R.layout.activity_player);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			currentVideoPath = getIntent().getStringExtra(key_video_path);
			playingIndex = getIntent().getIntExtra(key_playing_index, 0);
			playList = (ArrayList<LocalVideoData>) getIntent().getSerializableExtra(key_video_data_of_local);
			mOnlineVideoData = (OnlineVideoData) getIntent().getSerializableExtra(key_video_data_of_online);

			mLocalDecodeModelLib = new LocalDecodeModelLib(this);

			if (currentVideoPath == null && mOnlineVideoData != null) {
				currentVideoPath = mOnlineVideoData.videoUri;
			}
			if (((playList == null || playList.size() == 0) && currentVideoPath == null) && mOnlineVideoData == null) {
				finish();
			} else {
			    /**
			     * 播放队列不为空的情况
			     */
				if (playList != null && playList.size() != 0) {
					currentLocalVideoData = playList.get(playingIndex);
					currentVideoPath = currentLocalVideoData.absPath;
					init();
				} else {
					if (playList == null) {
						playList = new ArrayList<LocalVideoData>();
					}
					if ((!currentVideoPath.endsWith("m3u") && !currentVideoPath.endsWith("m3u8"))
							|| currentVideoPath.startsWith("http")) {
						init();
					} else {
						M3u8ParseLib mM3u8ParseLib = new M3u8ParseLib(mHandler);
						mM3u8ParseLib.parse(currentVideoPath);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		// Stops the video, saves per-path settings while the fields still hold the current values,
		// then cancels the timer, battery listener and keep-screen-on flag.
		super.onDestroy();
		if (mMoboVideoView != null) {
			mMoboVideoView.pause();
			mMoboVideoView.stop();
		}

		saveSetting();
		release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records whether playback was running so replay can restore it, then pauses.
		if (!dualstate || isSetting) {
			isActivityPaused = true;
			player_last_state = player_state;
			if (player_state == state_play) {
				exchangePlayState();
			}
		}
	}

	protected void onPlayListButtonClicked() {
		// Toggles the gallery and scrolls it to the playing item.
		if (playList != null && playList.size() > 0) {
			if (!player_playlist.isShown()) {
				player_playlist.setVisibility(View.VISIBLE);
				player_playlist.setSelection(playingIndex);
			} else {
				player_playlist.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (!dualstate) {
			replay();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows the icon for the paused state and lets the screen turn off again.
	 */
	protected void pause() {
		mMoboVideoView.pause();
		player_state = state_pause;
		player_pause.setImageResource(R.drawable.player_pause_1);
		releaseScreenOnSetting();
	}

	/**
	 * The bound check reads the playingIndex field before it is reassigned. Callers that advance
	 * increment the field first, and an index equal to the size ends in stopPlayer. The decode
	 * mode comes from the entry's last mode, or from LocalDecodeModelLib when that is -1, and
	 * videoParams is rebuilt from the entry.
	 */
	public void playIndexOf(int i) {
		seekTimerPerPixel = 0;
		player_layout.removeView(music_bg);
		if (playingIndex < playList.size()) {
			outSubtitlePath = null;
			subtitleAdjustAmount = 0;
			playingIndex = i;
			playerListAdapter.setSelectIndex(i);
			player_playlist.setSelection(i);
			int decodeMode = -1;
			videoParams = "";
			if (playList != null) {
				currentLocalVideoData = playList.get(i);
				if (currentLocalVideoData != null) {
					decodeMode = currentLocalVideoData.lastDecodeMode;
					subtitleAdjustAmount = currentLocalVideoData.subtitleAdjustAmount;
					currentVideoPath = currentLocalVideoData.absPath;

					videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n"
							+ currentLocalVideoData.subtitleSelectedIndex + "\n" + currentLocalVideoData.decodePriority;
				}
			}

			if (decodeMode == -1) {
				decodeMode = mLocalDecodeModelLib.getDecodeModel(currentVideoPath);
			}

			setDecodeModelInfo(decodeMode);
			playFlag = 0;
			mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);
			mMoboVideoView.resetDecodeMode(decodeMode);
			player_decode_mode.setVisibility(View.VISIBLE);
		} else {
			stopPlayer();
		}
	}

	/**
	 * The bar width follows level/scale of the background drawable's width, with a scale of 0
	 * treated as 100. Example: level 45 on a 40 px background gives 18 px.
	 */
	public void refrushBatteryView() {
		int scale = mBatteryInfo.getBatteryScale();
		int level = mBatteryInfo.getCurrentBattery();
		if (scale == 0) {
			scale = 100;
		}
		int bgWidth = 100;
		int bgHeight = 100;
		if (player_battery_bg.getDrawable() != null) {
			bgWidth = player_battery_bg.getDrawable().getIntrinsicWidth();
			bgHeight = player_battery_bg.getDrawable().getIntrinsicHeight();
		}
		player_battery_bg.setLayoutParams(new FrameLayout.LayoutParams(bgWidth, bgHeight));
		float percent = level / (float) scale;
		int width = (int) (percent * bgWidth);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width, bgHeight);
		player_battery_value.setLayoutParams(lp1);
	}

	/**
	 * Runs once a second. After 6 idle ticks the controls hide. The overlay counter is tested
	 * before it is incremented, so the overlay hides on the fourth tick after a reset.
	 */
	protected void refrushScreen() {
		screenViewShowTime += 1;
		if (screenViewShowTime >= 6) {
			screenViewShowTime = 0;
			if (visibilityOfScreenView) {
				exchangeScreenViewVisiblity();
			}
		}

		if (volumeBrightnessViewShowTime++ >= 3) {
			volumeBrightnessViewShowTime = 0;
			if (player_center_text.isShown()) {
				player_center_text.setVisibility(View.GONE);
			}
			if (player_volume_brightness_layout.isShown()) {
				player_volume_brightness_layout.setVisibility(View.GONE);
			}
		}

		if (player_time.isShown()) {
			if (mBatteryInfo.getIsCharging()) {
				player_video_charging.setVisibility(View.VISIBLE);
			} else {
				player_video_charging.setVisibility(View.GONE);
			}
			player_time.setText(mBatteryInfo.getBatteryInfoText());
		}

		if (mMoboVideoView.isPlaying()) {
			currentTime = mMoboVideoView.getCurrentPosition() / 1000;
			if (duration == 0) {
				duration = mMoboVideoView.getDuration() / 1000;
				player_seek_bar.setMax(duration);
			}
			if (videoWidth == 0) {
				videoWidth = mMoboVideoView.getVideoWidth();
				videoHeight = mMoboVideoView.getVideoHeight();
			}

			// Within the last second, the player moves to the next item unless the list has one
			// entry or this is the last one, in which case it closes. The return skips the updates
			// below for the old item.
			if (duration > 0 && currentTime >= duration - 1) {
				if (playList != null && playList.size() != 1 && playingIndex != playList.size() - 1) {
					playingIndex += 1;
					playIndexOf(playingIndex);
					return;
				} else {
					stopPlayer();
				}
			} else {
				if (currentLocalVideoData != null && currentLocalVideoData.videoFullTime == 0) {
					currentLocalVideoData.videoFullTime = duration;
				}
				if (player_seek_bar.isShown()) {
					player_seek_bar.setProgress(currentTime);

					// For online sources the buffered amount, in seconds, fills the secondary
					// progress of the seek bar.
					if (mOnlineVideoData != null
							|| LocalDecodeModelLib.getInstance(this).checkIsOnlineVideo(currentVideoPath)) {
						int second_progress = mMoboVideoView.getBufferedDuration() / 1000;
						Log.e("Player", "duration=" + duration + "---> second_progress=" + second_progress);
						player_seek_bar.setSecondaryProgress(second_progress);
						mMoboVideoView.couldBePlay();
					}
				}

				if (duration > 0) {
					// The quick-seek strip takes a percentage. Example: 90 s of 360 gives 25.
					player_seek_image.setProgress(currentTime * 100 / duration);
				}
			}

			if (currentLocalVideoData != null) {
				// Saved every tick, so afterChanged and later sessions can resume from here.
				currentLocalVideoData.lastEndTime = currentTime;
			}

			if (MainInterface.mSettingItem.isShowSubtitle()) {
				player_subtitle_textview.setVisibility(View.VISIBLE);
				setSubtitle(currentTime);
			} else {
				player_subtitle_textview.setVisibility(View.GONE);
			}

			player_used_time.setText(Global.formatTimeToHourAndMin(currentTime * 1000));
			player_surplus_time.setText(Global.formatTimeToHourAndMin((duration - currentTime) * 1000));
		}

	}

	protected void release() {
		cancelTimer();
		if (mBatteryInfo != null) {
			mBatteryInfo.uninitBatteryInfo();
			mBatteryInfo = null;
		}

		releaseScreenOnSetting();
		if (player_seek_image != null) {
			player_seek_image.reSet();
		}
	}

	protected void releaseScreenOnSetting() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Restores the remembered state and restarts only if it was playing; nothing happens while the
	 * settings screen is open.
	 */
	public void replay() {
		isActivityPaused = false;
		if (!isSetting) {
			player_state = player_last_state;
			if (player_last_state == state_play) {
				start();
			}
		}
	}

	protected void resetVideoInfo() {
		videoWidth = mMoboVideoView.getVideoWidth();
		videoHeight = mMoboVideoView.getVideoHeight();
		duration = mMoboVideoView.getDuration() / 1000;
		player_seek_bar.setMax(duration);
		String name;
		if (currentLocalVideoData != null) {
			name = currentLocalVideoData.name;
		} else {
			name = Global.getNameOf(currentVideoPath);
		}
		player_video_name.setText(name);
	}

	/**
	 * Scales the current on-screen size by the factor. A result outside
	 * minVideoWidth..maxVideoWidth is clamped, and the height keeps the current ratio. Example:
	 * 1000x562 at 1.05 gives 1050x590. The percentage shown is relative to the native width, so
	 * 1050 against a 1280 px video is "82%".
	 */
	protected void resizeVideoView(float scale) {
		if (videoHeight > 0 && videoWidth > 0) {
			int width = mMoboVideoView.getWidth(), height = mMoboVideoView.getHeight();
			if (width != 0 && height != 0) {
				int aimWidth = (int) (width * scale), aimHeight;
				if (aimWidth < minVideoWidth) {
					aimWidth = minVideoWidth;
					aimHeight = aimWidth * height / width;
				} else if (aimWidth > maxVideoWidth) {
					aimWidth = maxVideoWidth;
					aimHeight = aimWidth * height / width;
				} else {
					aimHeight = (int) (height * scale);
				}

				lastVideoWidth = aimWidth;
				lastVideoHeight = aimHeight;
				FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(aimWidth, aimHeight, Gravity.CENTER);
				mMoboVideoView.setLayoutParams(lp1);
				int scaleText = (int) (((float) aimWidth) / ((float) videoWidth) * 100);
				volumeBrightnessViewShowTime = 0;
				player_center_text.setVisibility(View.VISIBLE);
				player_center_text.setText(scaleText + "%");
			}
		}
	}

	/**
	 * Writes the same volume, brightness, ratio and display mode under the key of every playlist
	 * path. The keys are the ones initSetting reads.
	 */
	protected void saveSetting() {
		if (MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic()) {
			if (playList != null) {
				for (int i = 0; i < playList.size(); i++) {
					SharedPreverenceLib.saveSetting(this, playList.get(i).absPath + "-volume-", volume);
					SharedPreverenceLib.saveSetting(this, playList.get(i).absPath + "-light-", light);
				}
			} else {
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-volume-", volume);
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-light-", light);
			}
		}

		if (MainInterface.mSettingItem.isSavePlayerScale()) {
			if (playList != null) {
				for (int i = 0; i < playList.size(); i++) {
					SharedPreverenceLib.saveSetting(this, playList.get(i).absPath + "-width-", savedWidthScale);
					SharedPreverenceLib.saveSetting(this, playList.get(i).absPath + "-height-", savedHeightScale);
					SharedPreverenceLib.saveSetting(this, playList.get(i).absPath + "-displayMode-", displayMode);
				}
			} else {
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-width-", savedWidthScale);
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-height-", savedHeightScale);
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-displayMode-", displayMode);
			}
		}
	}

	/**
	 * Targets are in seconds and negative ones are ignored. Example: with duration 600,
	 * seekTo(599) skips to the next item or closes instead of seeking.
	 */
	protected void seekTo(int seekTo) {
		if (seekTo >= 0) {
			if (duration > 0 && seekTo >= duration - 1) {
				cancelTimer();
				if (playList != null && playList.size() != 1 && playingIndex != playList.size() - 1) {
					playingIndex += 1;
					playIndexOf(playingIndex);
				} else {
					stopPlayer();
				}
			} else {
				mMoboVideoView.seekTo(seekTo);
			}
		}
	}

	/**
	 * The popup index comes from the view's actual mode, while the label comes from the argument;
	 * mediacodec counts as hard.
	 */
	public void setDecodeModelInfo(int decodeModel) {
		if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard 
				|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
			currentDecodeModeIndex = 0;
		} else if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_soft) {
			currentDecodeModeIndex = 1;
		}

		if (decodeModel == LocalDecodeModelLib.decode_mode_hard || decodeModel == LocalDecodeModelLib.decode_mode_mediacodec) {
			player_decode_mode.setText(getString(R.string.player_decode_hard));
		} else {
			player_decode_mode.setText(getString(R.string.player_decode_soft));
		}
		
		
	}

	/**
	 * Marks API levels 11–13 as not vertical by default.
	 */
	protected void setIsVerticleDefault() {
		try {
			mSdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			mSdkVersion = 0;
		}

		if (mSdkVersion > 10 && mSdkVersion < 14) {
			this.isVerticleDefault = false;
			return;
		}
	}

	protected void setScreenViewVisiblity(int visibility) {
		player_top_layout.setVisibility(visibility);
		player_bottom_layout.setVisibility(visibility);
		player_left_layout.setVisibility(visibility);
		player_playlist_layout.setVisibility(visibility);
	}

	/**
	 * An embedded subtitle arrives as bytes and is decoded with the configured charset, or UTF-8
	 * when the setting is "Auto"; an unsupported charset leaves the text null. An external
	 * subtitle is looked up in milliseconds including the offset. Example: offset -2 at 30 s
	 * queries 28000.
	 */
	public void setSubtitle(int currentTime) {
		String text = null;
		if (showInnerSubtitle) {
			byte[] subtitle = mMoboVideoView.getSubtitle();
			if (subtitle != null) {
				String str = "UTF-8";
				if (!"Auto".equals(MainInterface.mSettingItem.subtitleCharcterSet)) {
					str = MainInterface.mSettingItem.subtitleCharcterSet;
				}
				try {
					text = new String(subtitle, str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (mSubtitle != null) {
				text = mSubtitle.getSubtitleText((subtitleAdjustAmount + currentTime) * 1000);
			}
		}

		// The text view is set only when the String reference differs from the last one shown.
		if (lastSubtitleText != text) {
			lastSubtitleText = text;
			player_subtitle_textview.setText(text);
		}
	}

	/**
	 * Applies the visibility settings. The multi-screen button is only ever shown here, when a
	 * second display is ready and the button exists.
	 */
	protected void setViewsVisiblity() {
		if (MainInterface.mSettingItem.showBatteryAndTime) {
			player_battery_layout.setVisibility(View.VISIBLE);
			player_time.setVisibility(View.VISIBLE);
		} else {
			player_battery_layout.setVisibility(View.GONE);
			player_time.setVisibility(View.GONE);
		}

		if (MainInterface.mSettingItem.showPlayListButton) {
			player_playlist_img.setVisibility(View.VISIBLE);
		} else {
			player_playlist_img.setVisibility(View.GONE);
		}

		if (MainInterface.mSettingItem.showScreenShotButton) {
			player_screen_shot.setVisibility(View.VISIBLE);
		} else {
			player_screen_shot.setVisibility(View.GONE);
		}
		
		if(DualSupportUtil.getInstance(getApplicationContext()).isDualDisplayReady()  && player_multi_screen != null){
			player_multi_screen.setVisibility(View.VISIBLE);
		}

		if (MainInterface.mSettingItem.isShowSubtitle()) {
			player_subtitle_textview.setVisibility(View.VISIBLE);
			player_subtitle_textview.setTextSize(MainInterface.mSettingItem.getSubtitleTextSize());
			player_subtitle_textview.setTextColor(MainInterface.mSettingItem.getSubtitleTextColor());
		} else {
			player_subtitle_textview.setVisibility(View.GONE);
		}

	}

	/**
	 * Screens narrower than 720 px hide the resize button and name in portrait. In landscape the
	 * remembered seek panel comes back, and portrait always shows the normal bar.
	 */
	protected void setViewsVisiblityOnScreenChanged(boolean isVerticle) {
		if (Global.screenWidth < 720) {
			if (isVerticle) {
				player_resize.setVisibility(View.GONE);
				player_help.setVisibility(View.GONE);
				player_video_name.setVisibility(View.GONE);
			} else {
				player_resize.setVisibility(View.VISIBLE);
				player_video_name.setVisibility(View.VISIBLE);
				if (MainInterface.mSettingItem.isShowHelpButton()) {
					player_help.setVisibility(View.VISIBLE);
					player_help.setVisibility(View.GONE);
				}
			}
		}

		if (!isVerticle) {
			if (isQuickSeekVisible) {
				player_seek_layout_normal.setVisibility(View.INVISIBLE);
				player_seek_layout_quick.setVisibility(View.VISIBLE);
			} else {
				player_seek_layout_normal.setVisibility(View.VISIBLE);
				player_seek_layout_quick.setVisibility(View.INVISIBLE);
			}
		} else {
			player_seek_layout_normal.setVisibility(View.VISIBLE);
			player_seek_layout_quick.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Recreates the dialog and its fields on each call. The hints show the current ratio, so
	 * pressing OK with empty boxes keeps it. Closing by an outside touch or back goes through
	 * OnCancelListener, which resumes playback.
	 */
	protected void showScaleDialog() {
		dialog = new Dialog(DualParentActivity.this, R.style.NoShadowDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(DualParentActivity.this);
		final LinearLayout main = (LinearLayout) inflater.inflate(R.layout.dialog_user_scale, null);

		scale1 = (EditText) main.findViewById(R.id.user_scale_edittext_1);
		scale2 = (EditText) main.findViewById(R.id.user_scale_edittext_2);
		ok = (Button) main.findViewById(R.id.user_scale_ok);
		cancel = (Button) main.findViewById(R.id.user_scale_cancel);
		ok.setOnClickListener(dialogListener);
		cancel.setOnClickListener(dialogListener);

		scale1.setHint(String.valueOf(savedWidthScale));
		scale2.setHint(String.valueOf(savedHeightScale));
		dialog.setContentView(main);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (player_state != state_play) {
					DualParentActivity.this.exchangePlayState();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Returns the possibly changed playlist to the caller. hasSetted keeps later calls from
	 * overwriting the first result.
	 */
	protected void setResult(boolean showFloatWindow) {
		if (!hasSetted) {
			hasSetted = true;
			Intent intent = new Intent();

			if (playList != null) {
				intent.putExtra(key_video_data_of_local, playList);
			}

			if (showFloatWindow) {
				intent.putExtra(key_show_float_window, showFloatWindow);
				intent.putExtra(key_playing_index, playingIndex);
			}
			this.setResult(RESULT_OK, intent);

		}
	}

	protected void showScreenShotDialog(Bitmap bitmap, String path) {
		// Skipped while the activity is finishing, since the dialog needs a live window.
		if (!isFinishing()) {
			new ScreenShotDialogLib(this, bitmap, path, Global.getNameOf(currentVideoPath)).showDialog();
		}
	}

	/**
	 * Distance between the first two pointers, or 0 with fewer pointers or on error. Example:
	 * (100,100) and (400,500) give 500.
	 */
	protected float spacing(MotionEvent event) {
		float x = 0, y;
		try {
			if (event.getPointerCount() >= 2) {
				x = event.getX(0) - event.getX(1);
				y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Shows the icon for the playing state and keeps the screen on.
	 */
	protected void start() {
		mMoboVideoView.start();
		player_state = state_play;
		player_pause.setImageResource(R.drawable.player_play_1);
		enableScreenOnSetting();
	}

	/**
	 * The entry's last decode mode is used, or one is chosen per path. The state is set to playing
	 * before the source is ready, so afterChanged does not pause. The video view goes in at child
	 * index 0, so the controls stay drawn above it.
	 */
	protected void startPlay() {
		int decodeMode = -1;
		videoParams = "";
		if (currentLocalVideoData != null) {
			decodeMode = currentLocalVideoData.lastDecodeMode;

			videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n"
					+ currentLocalVideoData.subtitleSelectedIndex + "\n" + currentLocalVideoData.decodePriority;
		}

		if (decodeMode == -1) {
			decodeMode = mLocalDecodeModelLib.getDecodeModel(currentVideoPath);
		}

		player_state = state_play;
		player_last_state = player_state;
        currentDecodeModeIndex = decodeMode - 1;
		initVideoView(decodeMode);
        player_layout.addView(mMoboVideoView, 0);
		mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);

		setDecodeModelInfo(decodeMode);
	}

	/**
	 * Ticks start after one second and repeat every second. TimerTask runs on the timer thread, so
	 * it only posts to mHandler.
	 */
	protected void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(msg_refrush_screen);
			}
		}, 1000, 1000);
	}

	/**
	 * Returns the playlist to the caller before closing.
	 */
	public void stopPlayer() {
		setResult(false);
		finish();
	}

	/**
	 * Showing uses the visible flag. Hiding uses low profile on API 11–13 and hides the navigation
	 * bar on 14 and later.
	 */
	protected void switchSoftKeyVisiblity(boolean isVisible) {
		if (isVisible) {
			if (mSdkVersion >= 11 && mSdkVersion < 14) {
				controlSystemBar(View.SYSTEM_UI_FLAG_VISIBLE);
			} else if (mSdkVersion >= 14) {
				controlSystemBar(View.VISIBLE);
			}
		} else {
			if (mSdkVersion >= 11 && mSdkVersion < 14) {
				controlSystemBar(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else if (mSdkVersion >= 14) {
				controlSystemBar(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	/**
	 * Maps taps and scrolls on the centre area to player actions. h and w cache the display size
	 * on the first scroll.
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		int flag = 0;
		int h, w;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			DualParentActivity.this.exchangePlayState();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch starts a new drag, so the progress offset starts again from zero.
			lastX = 0;
			allTime = 0;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * rate > 1 means a mostly vertical drag. It changes brightness in the left quarter and
		 * volume on every fifth event in the right quarter, and a finger moving up gives a
		 * positive distanceY. A mostly horizontal drag in the middle half seeks. Example: w = 1920
		 * gives left < 480 and right > 1440.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int disx = (int) (e2.getX() - e1.getX());
			float rate = Math.abs((e1.getY() - e2.getY()) / (e1.getX() - e2.getX()));
			if (w == 0 || h == 0) {
				h = DualParentActivity.this.getWindowManager().getDefaultDisplay().getHeight();
				w = DualParentActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			}
			
			float w1 = w * 3 / 4;
			if (rate > 1) {
				if (e2.getX() < w / 4) {
					adjustBrightness(distanceY / h);
				} else if (e2.getX() > w1) {
					if (flag++ % 5 == 0) {
						adjustVolume(distanceY);
					}
				}
			} else {
				if (e2.getX() > w / 4 && e2.getX() < w1) {
					adjustPlayerProgress(disx);
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles the controls and restarts the hide countdown.
			screenViewShowTime = 0;
			exchangeScreenViewVisiblity();
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}
}
