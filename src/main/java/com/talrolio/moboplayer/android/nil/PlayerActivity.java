/*
 * Full-screen player screen that plays one item of a play list in a MoboVideoView and draws the
 * controls, subtitles, battery and clock on top of it. It turns touches, keys and system
 * broadcasts into play, seek, volume, brightness, zoom and lock actions. A one-second Timer posts
 * message 1110 to mHandler, and refrushScreen then moves the seek bar, subtitles and clock, saves
 * the resume point and hides idle controls; many handlers reset screenViewShowTime to keep the
 * controls up. Play state lives in player_state and player_last_state, where 0 means playing and 1
 * paused; onPause saves it and replay restores it. Leaving the screen can hand playback to a
 * floating WindowCreateLib window or to PlayBackgroundService, and restoreToNormanlWindow takes it
 * back; finishing goes through stopPlayer, which writes the result intent once, and then onPause
 * calls release.
 */
package com.talrolio.moboplayer.android.nil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.adapter.PlayerListAdapter;
import com.talrolio.moboplayer.android.nil.data.PlayerStateData;
import com.talrolio.moboplayer.android.nil.lib.BatteryInfo;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.ScreenShotLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.service.PlayBackgroundService;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualSupportUtil;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;
import com.talrolio.moboplayer.android.nil.view.FloatingWindowDialogLib;
import com.talrolio.moboplayer.android.nil.view.HoloImageView;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.QuickSeekView;
import com.talrolio.moboplayer.android.nil.view.ScreenShotDialogLib;
import com.talrolio.moboplayer.android.nil.view.SortDialogCreateLib;
import com.talrolio.moboplayer.android.nil.view.TvPlayerLoopDialogLib;
import com.talrolio.moboplayer.android.nil.view.WindowCreateLib;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields used here but not declared in this class, such as player_state, currentLocalVideoData,
 * playList, playingIndex, duration, currentTime and the animations, come from PlayerActivityBase.
 */
public class PlayerActivity extends PlayerActivityBase {

	/**
	 * onCreate, onPause and onRestart skip their player work while this is true.
	 */
	protected boolean dualstate = false;
	/**
	 * releaseAll clears this, so release() does not stop the video view again after releaseAll has
	 * already stopped it.
	 */
	private boolean executeOnDestroy = true;

	/**
	 * Static, so a floating window left by an earlier instance can still be reached: onCreate
	 * removes it before it builds a new screen, and the ringing and audio-focus handlers close it.
	 */
	protected static WindowCreateLib mWindowCreateLib = null;

	protected FrameLayout player_layout = null;

	ImageView player_subtitle_image;
	ImageView player_subtitle_image_3d;
	LinearLayout player_subtitle_layout;
	protected TextView player_subtitle_textview_3d;
	protected TextView player_subtitle_textview;

	protected ImageView player_back;

	protected ImageView player_rorate_screen;

	protected TextView player_video_name;

	protected ImageView player_subtitle;
	protected ImageView player_sound_track;

	protected Button player_decode_mode;
	protected Button player_decode_decode_priority;

	protected Button player_definition;

	protected TextView player_time;

	protected TextView player_battery_text;

	protected ImageView player_battery_value;
	protected ImageView player_battery_bg;

	protected HoloImageView player_exchange_image_1;
	protected HoloImageView player_exchange_image_2;

	protected SeekBar player_seek_bar;

	protected HoloImageView player_play_mode;

	protected HoloImageView player_speed;
	protected HoloImageView player_minisize;
	protected HoloImageView player_setting;
	protected HoloImageView player_pause;
	protected HoloImageView player_resize;
	protected ImageView player_screen_lock;
	protected TextView player_center_text;
	protected ImageView player_center_image;
	protected ImageView player_volume_brightness_image;
	protected TextView player_volume_brightness_text;
	protected ImageView player_help;

	protected ImageView player_multi_screen;
	protected TextView player_used_time;
	protected TextView player_surplus_time;

	protected LinearLayout player_loading_layout;
	protected FrameLayout player_center_layout;

	protected LinearLayout player_top_layout;
	protected LinearLayout player_bottom_layout;
	protected LinearLayout player_volume_brightness_layout;
	protected LinearLayout player_left_layout;
	protected RelativeLayout player_seek_layout;
	LinearLayout player_text_subtitle_layout;
	LinearLayout player_image_subtitle_layout;

	protected LinearLayout player_seek_layout_normal;
	protected LinearLayout player_seek_layout_quick;

	protected LinearLayout player_controller_layout;
	protected FrameLayout player_battery_layout;
	protected ImageView player_battery_header;

	protected ImageView player_download;

	protected ImageView player_screen_shot;

	protected ImageView player_video_charging;

	protected ImageView player_playlist_img;
	protected ListView player_playlist;

	protected FrameLayout.LayoutParams musicParams = null;

	protected LinearLayout player_playlist_layout;
	protected QuickSeekView player_seek_image;

	protected LinearLayout player_touch_layout;

	/**
	 * The three receiver fields are created lazily in registerListener; null means not registered,
	 * which lets register and unregister be called more than once.
	 */
	protected PhoneScreenReceiver mPhoneScreenReceiver = null;
	protected PhoneCommingListener mPhoneCommingListener = null;
	protected HomeKeyBroadCastReceiver mHomeKeyBroadCastReceiver = null;
	protected GestureDetector mGestureDetector = null;
	/**
	 * Built in initSetting on SDK 11 and later and attached to the root view, or to the lock
	 * overlay, by controlSystemBar.
	 */
	View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener = null;
	/**
	 * mWindowManager, lockLayout and unlock make up the transparent overlay window that
	 * switchLockView adds while the screen is locked; lockOrUnlock removes it again.
	 */
	WindowManager mWindowManager = null;
	RelativeLayout lockLayout = null;
	ImageView unlock = null;

	/**
	 * Set by changeToFloatWindow and cleared by restoreToNormanlWindow; while it is set,
	 * refrushScreen stops updating and several handlers route play state to mWindowCreateLib.
	 */
	protected boolean isFloatWindowMode = false;
	/**
	 * Set when the home key hands playback to PlayBackgroundService; replay then restores the
	 * normal window.
	 */
	protected boolean isPlayBackgroundMode = false;
	protected boolean isScreenOff = false;
	/**
	 * True from the tap on the settings button until onActivityResult gets request 111; while set,
	 * screen-on and replay leave playback alone.
	 */
	protected boolean isSetting = false;
	protected boolean playedFromOut = false;
	/**
	 * While true, refrushScreen does not overwrite the seek bar and time labels, so a drag or
	 * gesture seek shows its own position; finger-up and onStopTrackingTouch clear it.
	 */
	protected boolean isProgressChanging = false;
	protected boolean isPasswordRight = false;
	/**
	 * Set by the first onScroll of a gesture and cleared on finger-up; it lets the first scroll
	 * step pass the distance throttle in onScroll.
	 */
	protected boolean isGestureScrolling = false;

	/**
	 * A horizontal scroll only moves playback when its pixel distance is a multiple of this unit:
	 * with 3, a drag that has reached 6 px seeks but 7 px does not. initSetting raises it to 5 on
	 * tablets.
	 */
	protected int scrollProgressUnit = 3; // seek适配
	/**
	 * The same throttle for volume on the vertical distance; initSetting sets it to 7 on every
	 * device, replacing this 5.
	 */
	protected int scrollVolumeUnit = 5;// volume调节比例
	/**
	 * Subtitle file picked in the settings screen; playIndexOf clears it when another item starts.
	 */
	protected String outSubtitlePath = null;

	private boolean hasChecked = false;

	/**
	 * How a saved resume point is used: 1 seeks to it at once in afterChanged, 2 asks through
	 * showProgressDialog, and 0 (picked in that dialog) starts from the beginning. Read from
	 * preferences, default 1.
	 */
	protected int default_player_seek_type = 1;

	boolean isDestroied = false;
	/**
	 * Sent back in the result intent by setResult; replay clears it when the screen returns.
	 */
	protected boolean isHomeKeyClicked = false; // 是否home键点击

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra, so a home-key press
	 * moves playback to a floating window or to the background service instead of simply leaving.
	 */
	public class HomeKeyBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the close-system-dialogs action is acted on, and only when the intent carries a
			// reason.
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {

						// Ignored while the screen is locked or while isActivityPaused is set.
						if (!stateLocked && !isActivityPaused) {
							isHomeKeyClicked = true;
							// For an online item with the "no float window for online video"
							// setting on, the home key does nothing here.
							if (MainInterface.mSettingItem.NotshowFloatWindwoForLineVideo && LocalDecodeModelLib.getInstance(PlayerActivity.this).checkIsOnlineVideo(currentVideoPath)) {
							} else {
								// With background play off, the floating window is built inside
								// this activity (isFromOut false) rather than handed to the
								// caller.
								if (!MainInterface.mSettingItem.isPlayer_setting_play_background()) {
									changeToFloatWindow(false);
								} else {
									// Background mode stops the local view and empties the layout
									// so only the service plays; when the screen returns, replay
									// sees isPlayBackgroundMode and calls restoreToNormanlWindow.
									isPlayBackgroundMode = true;
									mMoboVideoView.stop();
									player_layout.removeAllViews();

									startBackgroundPlayService();
								}
							}
						}

					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						if (stateLocked) {

						}
					}
				}
			}
		}

		/**
		 * Starts PlayerActivity as a MAIN/LAUNCHER intent from the application context, which
		 * needs FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
		 */
		void restart() {
			Intent intent = new Intent(PlayerActivity.this, PlayerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			getApplicationContext().startActivity(intent);
		}

	}

	/**
	 * Fed by both touch listeners: vertical drags at the screen edges change brightness or volume,
	 * horizontal drags seek, a double tap toggles play and a single tap toggles the controls.
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Read from the default display on the first scroll and kept for the life of this
		 * listener.
		 */
		int displayHeight;
		int displayWidth;

		@Override
		public boolean onDown(MotionEvent e) {
			// Resets allTime so the [+n]/[-n] total shown by adjustProgress counts only from this
			// touch.
			lastX = 0;
			allTime = 0;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// While locked, drags change nothing and the event is reported as consumed.
			if (!stateLocked) {
				// Any drag keeps the controls up by restarting the idle count that refrushScreen
				// uses.
				screenViewShowTime = 0;
				int disx = (int) (e2.getX() - e1.getX());// 相对手下的位置
				float disy = (int) (e2.getY() - e1.getY());
				// Steepness of the drag from its start point: above 1 the move is more vertical
				// than horizontal. Example: 80 px down and 20 px across gives 4, a vertical
				// gesture; a purely vertical drag divides by zero in float and gives Infinity,
				// which still counts as vertical.
				float slop = Math.abs((e1.getY() - e2.getY()) / (e1.getX() - e2.getX()));
				if (displayWidth == 0 || displayHeight == 0) {
					displayHeight = getWindowManager().getDefaultDisplay().getHeight();
					displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				}
				// Right-quarter boundary, computed in ints: a 1920 px width gives 1440, and the
				// left quarter ends at 480; vertical drags between the two do nothing.
				float f = displayWidth * 3 / 4;
				if (slop > 1) {// 亮度
					if (e2.getX() < displayWidth / 4) {
						// distanceY is the movement since the previous callback, positive when the
						// finger goes up, so upward drags brighten; dividing by the height turns
						// pixels into a fraction of the screen.
						adjustBrightness(distanceY / displayHeight);
					} else if (e2.getX() > f) {
						// disy was cast to int before being stored, so the remainder test works on
						// whole pixels; only the sign of distanceY matters to adjustVolume.
						if (disy % scrollVolumeUnit == 0 || (!isGestureScrolling)) {
							adjustVolume(distanceY);
						}
					}
				} else {
					// No seeking while the loading layout is up.
					if (!player_loading_layout.isShown()) {
						// 进度适配
						if (disx % scrollProgressUnit == 0 || (!isGestureScrolling)) {
							adjustProgress(disx);
						}
					}
				}

				if (!isGestureScrolling) {
					isGestureScrolling = true;
				}
			}

			return stateLocked;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		/**
		 * A double tap toggles play or pause, except while locked or loading; the result says
		 * whether the tap was blocked.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean isStateLocked = true;
			if (!stateLocked && !player_loading_layout.isShown()) {
				isStateLocked = false;
				exchangePlayState();
			}
			return isStateLocked;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/**
		 * A single tap toggles the controls when unlocked; while locked it only restarts the idle
		 * count.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			screenViewShowTime = 0;
			boolean difVisibility = false;
			if (stateLocked) {
				difVisibility = true;
			} else {
				exchangeScreenViewVisiblity();
			}
			return difVisibility;
		}

	}

	/**
	 * Registered for SCREEN_OFF and USER_PRESENT and, unlike the other receivers, kept registered
	 * through onStop, so screen events still arrive while the activity is in the background.
	 */
	protected class PhoneScreenReceiver extends BroadcastReceiver {

		public PhoneScreenReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Without the "play after lock screen" setting, onPause has saved the play state; this
			// branch resumes after the user unlocks.
			if (!MainInterface.mSettingItem.isPlayAfterLockScreen()) {
				if (action != null) {
					if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						isScreenOff = true;
						if (isFloatWindowMode) {
							// In float mode the window keeps playing, so its live state is
							// recorded here for use later.
							player_last_state = mMoboVideoView.getPlayState();
						}
					} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
						isScreenOff = false;
						// player_last_state 0 means playback was running before the screen went
						// off, so unlocking resumes it unless the player is stopped, in settings
						// or in float mode.
						if (!isFloatWindowMode && !isSetting && !isStoped && (player_last_state == 0)) {
							exchangePlayState();
						}
					}
				}
			} else {

				// With "play after lock screen" on, screen-off calls exchangePlayState when the
				// last state was playing, outside float mode and settings.
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					isScreenOff = true;
					if (!isFloatWindowMode && !isSetting && (player_last_state == 0)) {
						exchangePlayState();
					}
				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
					isScreenOff = false;
				}
			}

		}

	}

	/**
	 * Reacts only to the ringing state; other call states are ignored.
	 */
	protected class PhoneCommingListener extends PhoneStateListener {
		public PhoneCommingListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (isFloatWindowMode) {
					if (mWindowCreateLib != null) {
						if (currentLocalVideoData != null) {
							// The position is saved in seconds as the resume point before the
							// floating window is closed.
							currentLocalVideoData.lastEndTime = mMoboVideoView.getCurrentPosition() / 1000;
						}
						mWindowCreateLib.removeView();
					}
				} else {
					// Unlocks so the full-screen lock overlay, which takes every touch, does not
					// stay over the ringing call.
					if (stateLocked) {
						lockOrUnlock();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finishes what exchangeScreenViewVisiblity starts: the control views change visibility only
	 * when their animations end.
	 */
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == hideAnimation || animation == playListDisappearAnimation) {
				// While the controls are hidden, the touch layer is shown to catch taps, drags and
				// pinches; if the screen is locked, the lock overlay is rebuilt at this point.
				player_touch_layout.setVisibility(View.VISIBLE);
				setScreenViewVisiblity(View.INVISIBLE);
				if (stateLocked) {
					switchLockView();
				}
			} else if (animation == appearAnimation || animation == playListAppearAnimation) {
				// Once the controls have appeared, the touch layer is removed so taps reach the
				// buttons.
				player_touch_layout.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Shows or hides the lock button when its own animations end: the in-layout lock button while
	 * unlocked, or the overlay's unlock button while locked.
	 */
	Animation.AnimationListener mAnimationListener_lock_screen_button = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) { 

			if (animation == hideAnimation_lock_screen_button) {

				if (!stateLocked) {
					player_screen_lock.setVisibility(View.GONE);
				} else {
					if (unlock != null) {
						unlock.setVisibility(View.GONE);
					}
				}

			} else {
				if (!stateLocked) {
					player_screen_lock.setVisibility(View.VISIBLE);
				} else {
					if (unlock != null) {
						unlock.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	/**
	 * Driven by the video view around each load; afterChanged applies the item's saved choices
	 * once the new item is ready.
	 */
	protected MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void onPlayFinished(String path) {
			// The resume point is cleared so the finished item starts from 0 next time, then the
			// next item plays.
			currentLocalVideoData.lastEndTime = 0;
			playNextOrPrev(true);
		}

		@Override
		public void playFailed(String path, int decodeMode) {
			player_loading_layout.setVisibility(View.GONE);

			// Trace of fixEncryptTimes: first failure calls fixEncrypt, counts 1 and retries
			// playIndexOf; second failure calls fixEncrypt and counts 2 without retrying; third
			// failure shows a toast and moves on.
			if (currentLocalVideoData.fixEncryptTimes < 2) {
				MboEncryptLib.getInstance(PlayerActivity.this).fixEncrypt(path);
				currentLocalVideoData.fixEncryptTimes++;
				if (currentLocalVideoData.fixEncryptTimes == 1) {
					playIndexOf(playingIndex);
				}
			} else {

				if (currentLocalVideoData != null) {
					// -1 as lastDecodeMode makes playIndexOf ask mLocalDecodeModelLib for a mode
					// the next time this item plays.
					currentLocalVideoData.lastDecodeMode = -1;
				}
				// A "file:/" URI is turned into a plain path so File.exists can test it.
				File file = new File(path.startsWith("file:/") ? Uri.parse(path).getPath() : path);
				// Only local paths get the "file not existed" message; anything else, such as a
				// URL, gets the general failure toast.
				if ((path.startsWith("/mnt")) || (path.startsWith("/sdcard")) || (path.startsWith("file:/"))) {
					if (file.exists()) {
						Global.showToast(String.format(getString(R.string.player_play_failed), path), PlayerActivity.this);
					} else {
						Global.showToast(String.format(getString(R.string.player_file_not_existed), path), PlayerActivity.this);
					}
				} else {
					Global.showToast(String.format(getString(R.string.player_play_failed), path), PlayerActivity.this);
				}
				playNextOrPrev(true);
			}
		}

		@Override
		public void beforeChange(String path) {
			if (currentLocalVideoData != null) {
				currentLocalVideoData.isNew = false;
			}

			currentTime = 0;
			cancelTimer();
			player_loading_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterChanged(String path) {

			// Called once the new item is ready; every step below uses the new path.
			currentVideoPath = path;
			if (!isFloatWindowMode) {
				currentLocalVideoData.lastDecodeMode = mMoboVideoView.getDecodeMode();
				// Sizes the surface buffer to the video's pixel size.
				mMoboVideoView.getHolder().setFixedSize(mMoboVideoView.getVideoWidth(), mMoboVideoView.getVideoHeight());
				setDecodeModelInfo(mMoboVideoView.getDecodeMode());

				// Audio is muted while there are several audio tracks or hardware decoding, until
				// the saved track has been applied further down.
				if (currentLocalVideoData.audioMap.size() > 1 || currentLocalVideoData.lastDecodeMode == MoboVideoView.decode_mode_hard) {
					closeVolume();
				}
				start();
				startTimer();
				resetVideoInfo();
				player_loading_layout.setVisibility(View.GONE);
				// displayMode is stepped back by one before exchangePlayerScale, the same
				// decrement-then-exchange pairing that selectItem uses, so the current scale is
				// applied to the new item.
				displayMode--;
				exchangePlayerScale();

				if (LocalDecodeModelLib.checkIsMusic(path)) {
					// When the layout already holds two children, music_bg is removed first so it
					// is not added a second time.
					if (player_layout.getChildCount() == 2) {
						player_layout.removeView(music_bg);
					}
					player_layout.addView(music_bg, musicParams);
				} else {
					player_layout.removeView(music_bg);
				}
			} else {
				// In float mode only the window is updated: its play state is flipped and its
				// video view is rescaled by 1.1.
				exchangeFloatWindowPlayState();
				mWindowCreateLib.rescaleVideoView(1.1f);
			}

			if (currentLocalVideoData != null) {

				// Resume example: duration 600 and lastEndTime 598 leave 2 s, which is not more
				// than 3, so play starts from 0; lastEndTime 300 with seek type 1 seeks to 300.
				if (currentLocalVideoData.lastEndTime > 0) {
					if ((currentLocalVideoData.duration - currentLocalVideoData.lastEndTime) > 3) {
						if (default_player_seek_type == 1) {
							mMoboVideoView.seekTo(currentLocalVideoData.lastEndTime);
						}
					}
				}

				currentLocalVideoData.isNew = false;
				if (currentLocalVideoData.subtitleMap.size() > 0) {
					player_subtitle.setVisibility(View.VISIBLE);
				} else {
					player_subtitle.setVisibility(View.GONE);
				}
				// The sound-track button shows when any track is listed or the view uses hardware
				// decoding.
				if (currentLocalVideoData.audioMap.size() > 0 || (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard)) {
					player_sound_track.setVisibility(View.VISIBLE);
				} else {
					player_sound_track.setVisibility(View.GONE);
				}

				// The subtitle character set is stored per file under path + "_characterSetIndex";
				// index 0 is used when none is saved.
				int characterSetIndex = Global.parseInt(SharedPreverenceLib.getByKey(currentVideoPath + "_" + "characterSetIndex", 0), 0);
				MainInterface.mSettingItem.subtitleCharcterSet = getResources().getStringArray(R.array.encode_style)[characterSetIndex];
				exchangeSubtitle(false);

				// Volume comes back here, after the subtitle has been applied; under hardware
				// decoding the saved audio track is selected first.
				if (currentLocalVideoData.audioMap.size() > 1 || (currentLocalVideoData.lastDecodeMode == MoboVideoView.decode_mode_hard)) {
					restoreVolume();
					if (currentLocalVideoData.lastDecodeMode == MoboVideoView.decode_mode_hard) {
						exchangeAudioTrack(currentLocalVideoData.soundTrackSelectedIndex);
					}
				}
			} else {
				player_subtitle.setVisibility(View.GONE);
			}

			// If playback was paused before the load, it is paused again and the saved state is
			// cleared; a nonzero float-window state also pauses.
			if (player_last_state != 0) {
				if (!isFloatWindowMode) {
					pause();
				}else{
					exchangeFloatWindowPlayState();
				}
				player_last_state = 0;
			} else if (player_float_window_state != 0) {
				pause();
			}

			if (player_seek_image != null) {
				// For music the thumbnail strip is hidden and the method returns, which also skips
				// the resume dialog below.
				if (LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
					player_seek_image.setVisibility(View.GONE);
					return;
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
			// With seek type 2 and a resume point past 1 s, the resume dialog opens and playback
			// pauses until a choice is made.
			if (!isFloatWindowMode) {
				if (currentLocalVideoData.lastEndTime > 1) {
					if (default_player_seek_type == 2) {
						// The dialog opens only when no dialog is held or the held one is an
						// earlier resume dialog, so a dialog with another tag is not replaced.
						if (mNormalDialogLib == null || mNormalDialogLib.getTag().equals("progress")) {
							showProgressDialog();
							pause();
						}
					}
				}
			}
		}
	};

	/**
	 * The seek bar works in whole seconds; its max is set from duration by resetVideoInfo.
	 */
	protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int process = seekBar.getProgress();
			// The seek happens only on release; during the drag, only the time labels move.
			seekTo(process);
			isProgressChanging = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			screenViewShowTime = 0;
			// isProgressChanging stops refrushScreen from moving the thumb while it is being
			// dragged.
			isProgressChanging = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			player_used_time.setText(Global.formatTimeToHourAndMin(progress * 1000));
			player_surplus_time.setText(Global.formatTimeToHourAndMin((duration - progress) * 1000));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The whole setup is skipped while dualstate is true.
		if (!dualstate) {
			// A floating window from any earlier instance is removed before this screen takes over
			// playback.
			if (mWindowCreateLib != null) {
				mWindowCreateLib.removeView();
			}
			hidenFloatWindowOutside();
			// The natural orientation is read from the current configuration before
			// setRequestedOrientation forces landscape below.
			setIsVerticleDefault();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_player);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// The resume-point mode is read again here and again on every playIndexOf.
			default_player_seek_type = Global.parseInt(SharedPreverenceLib.getByKey("default_player_seek_type", 1).toString());
			playedFromOut = getIntent().getBooleanExtra("playedFromOut", false);
			initViews();
			if (needToPlay) {
				startPlay();
			}
			// May open a one-time notice dialog; it returns true when the dialog is shown.
			showXiaomiNotify();
		}
	}

	/**
	 * Binds every view, wires the shared click, touch and seek listeners, and sets the starting
	 * layout; onCreate calls it before startPlay.
	 */
	protected void initViews() {

		// music_bg is built once here and added to or removed from player_layout by afterChanged,
		// depending on whether the item is music.
		music_bg = new ImageView(this);
		music_bg.setBackgroundResource(R.drawable.player_music_bg);
		musicParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		musicParams.gravity = Gravity.CENTER;

		player_layout = (FrameLayout) findViewById(R.id.player_view_layout);

		player_subtitle_layout = (LinearLayout) findViewById(R.id.player_subtitle_layout);
		player_text_subtitle_layout = (LinearLayout) findViewById(R.id.player_text_subtitle_layout);
		player_image_subtitle_layout = (LinearLayout) findViewById(R.id.player_image_subtitle_layout);
		player_subtitle_textview_3d = (TextView) findViewById(R.id.player_subtitle_textview_3d);
		player_subtitle_image = (ImageView) findViewById(R.id.player_subtitle_image);
		player_subtitle_image_3d = (ImageView) findViewById(R.id.player_subtitle_image_3d);

		player_subtitle_image_3d.setVisibility(View.GONE);
		player_subtitle_textview_3d.setVisibility(View.GONE);

		player_subtitle_textview = (TextView) findViewById(R.id.player_subtitle_textview);
		// A two-pixel black shadow keeps subtitle text readable over bright video.
		player_subtitle_textview.setShadowLayer(2, 0, 0, Color.BLACK);
		player_subtitle_textview_3d.setShadowLayer(2, 0, 0, Color.BLACK);

		player_top_layout = (LinearLayout) findViewById(R.id.player_top_layout);
		player_battery_layout = (FrameLayout) findViewById(R.id.player_battery_layout);
		player_video_name = (TextView) findViewById(R.id.player_video_name);
		player_back = (ImageView) findViewById(R.id.player_back);
		player_battery_header = (ImageView) findViewById(R.id.player_battery_header);

		player_rorate_screen = (ImageView) findViewById(R.id.player_rorate_screen);
		player_subtitle = (ImageView) findViewById(R.id.player_subtitle);
		player_sound_track = (ImageView) findViewById(R.id.player_sound_track);

		player_battery_bg = (ImageView) findViewById(R.id.player_battery_bg);
		player_battery_value = (ImageView) findViewById(R.id.player_battery_value);
		player_video_charging = (ImageView) findViewById(R.id.player_video_charging);
		player_decode_mode = (Button) findViewById(R.id.player_decode_mode);
		player_decode_decode_priority = (Button) findViewById(R.id.player_decode_decode_priority);

		player_definition = (Button) findViewById(R.id.player_definition);

		player_definition.setVisibility(View.GONE);
		player_time = (TextView) findViewById(R.id.player_time);
		player_battery_text = (TextView) findViewById(R.id.player_battery_text);
		player_battery_text.setVisibility(View.GONE); // 这个是显示电量百分比的文本框，按UI不要显示

		// The on-screen back button is hidden only when the device has a back key and no smart
		// bar.
		if ((!Global.hasSmartBar()) && (Global.hasBackKey())) {
			player_back.setVisibility(View.GONE);
		} else {
			player_back.setVisibility(View.VISIBLE);
		}

		// The quality button shows only when the online data offers at least one definition.
		if (mOnlineVideoDataLib != null && mOnlineVideoDataLib.getDefinitionTitleList().size() > 0) {
			player_definition.setVisibility(View.VISIBLE);
			player_definition.setText(mOnlineVideoDataLib.getSelectDefinitionTitle());
		}

		// The title takes a third of Global.screenHeight as its width.
		player_video_name.setLayoutParams(new LinearLayout.LayoutParams(Global.screenHeight / 3, LinearLayout.LayoutParams.WRAP_CONTENT));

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
		player_play_mode = (HoloImageView) findViewById(R.id.player_play_mode);
		player_pause = (HoloImageView) findViewById(R.id.player_pause);
		player_speed = (HoloImageView) findViewById(R.id.player_speed);
		player_minisize = (HoloImageView) findViewById(R.id.player_minisize);
		player_setting = (HoloImageView) findViewById(R.id.player_setting);

		player_speed.setVisibility(View.GONE);

		player_bottom_layout.setOnTouchListener(null);

		player_center_layout = (FrameLayout) findViewById(R.id.player_center_layout);
		player_left_layout = (LinearLayout) findViewById(R.id.player_left_layout);
		player_center_text = (TextView) findViewById(R.id.player_center_text);
		player_center_image = (ImageView) findViewById(R.id.player_center_image);
		player_volume_brightness_layout = (LinearLayout) findViewById(R.id.player_volume_brightness_layout);
		player_volume_brightness_image = (ImageView) findViewById(R.id.player_volume_brightness_image);
		player_volume_brightness_text = (TextView) findViewById(R.id.player_volume_brightness_text);
		player_screen_lock = (ImageView) findViewById(R.id.player_screen_lock);
		player_help = (ImageView) findViewById(R.id.player_help);
		player_screen_shot = (ImageView) findViewById(R.id.player_screen_shot);
		// The multi-screen button may be absent from the layout, so the field can stay null and
		// every later use checks it.
		player_multi_screen = findViewById(R.id.player_multi_screen) == null ? null : (ImageView) findViewById(R.id.player_multi_screen);

		player_playlist_layout = (LinearLayout) findViewById(R.id.player_playlist_layout);
		player_playlist_img = (ImageView) findViewById(R.id.player_playlist_img);
		player_playlist = (ListView) findViewById(R.id.player_playlist);
		player_download = (HoloImageView) findViewById(R.id.player_download);

		player_help.setVisibility(View.GONE);

		player_playlist.setOnScrollListener(mOnScrollListener);

		// The play list is a fifth of Global.screenHeight wide plus 7 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.screenHeight / 5 + 7, LinearLayout.LayoutParams.MATCH_PARENT);
		player_playlist.setLayoutParams(params);
		player_loading_layout = (LinearLayout) findViewById(R.id.player_loading_layout);

		// The touch layer starts hidden; mAnimationListener shows it whenever the controls are
		// hidden.
		player_touch_layout = (LinearLayout) findViewById(R.id.player_touch_layout);
		player_touch_layout.setOnTouchListener(mOnTouchListener_2);
		player_touch_layout.setVisibility(View.GONE);

		if (LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
			player_seek_image.setVisibility(View.GONE);
		}

		player_seek_image.setProgressChangedListener(mProgressChangedListener);
		player_seek_layout_quick.setVisibility(View.INVISIBLE);

		// The center image doubles as the large thumbnail that QuickSeekView shows while it is
		// scrubbed.
		player_seek_image.setBigThumbnail(player_center_image);
		player_center_image.setVisibility(View.GONE);
		player_center_text.setVisibility(View.GONE);
		player_video_name.setOnClickListener(mOnClickListener);
		player_back.setOnClickListener(mOnClickListener);
		player_rorate_screen.setOnClickListener(mOnClickListener);
		player_subtitle.setOnClickListener(mOnClickListener);
		player_sound_track.setOnClickListener(mOnClickListener);
		player_definition.setOnClickListener(mOnClickListener);
		player_decode_mode.setOnClickListener(mOnClickListener);
		player_decode_decode_priority.setOnClickListener(mOnClickListener);
		player_exchange_image_1.setOnClickListener(mOnClickListener);
		player_exchange_image_2.setOnClickListener(mOnClickListener);
		player_resize.setOnClickListener(mOnClickListener);
		player_play_mode.setOnClickListener(mOnClickListener);
		player_pause.setOnClickListener(mOnClickListener);
		player_speed.setOnClickListener(mOnClickListener);
		player_minisize.setOnClickListener(mOnClickListener);
		player_setting.setOnClickListener(mOnClickListener);
		player_screen_lock.setOnClickListener(mOnClickListener);
		player_help.setOnClickListener(mOnClickListener);
		player_screen_shot.setOnClickListener(mOnClickListener);
		player_playlist_img.setOnClickListener(mOnClickListener);
		player_download.setOnClickListener(mOnClickListener);
		if (player_multi_screen != null) {
			player_multi_screen.setOnClickListener(mOnClickListener);
		}

		player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		// One GestureDetector serves both the center layout and the touch layer.
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		player_center_layout.setOnTouchListener(mOnTouchListener);

		initAnimation();

		player_playlist.setVisibility(View.GONE);
		// Made for an empty list too: a list parsed or scanned later is handed to it by startPlay.
		if (playList != null) {
			playerListAdapter = new PlayerListAdapter(this, playList);
			playerListAdapter.setSelectIndex(playingIndex);
			player_playlist.setAdapter(playerListAdapter);
			player_playlist.setOnItemClickListener(mOnItemClickListener);

			player_playlist.scrollTo(0, 0);
			player_playlist_img.setVisibility(View.VISIBLE);
		} else {

			player_playlist_img.setVisibility(View.GONE);
		}

		// Final order: apply the setting-driven visibility, size the layouts to the real screen,
		// set the loop icon without a toast (true), then toggle the controls once.
		setViewsVisiblity();
		fullVideoLayout();
		exchangePlayerRecyleMode(true);
		exchangeScreenViewVisiblity();

	}

	/**
	 * mScreenShotLib is created anew for each screen-shot tap; its listener opens the preview
	 * dialog.
	 */
	protected ScreenShotLib mScreenShotLib = null;
	protected boolean isScreenShoting = false;
	protected ScreenShotLib.ScreenShotListener mScreenShotListener = new ScreenShotLib.ScreenShotListener() {

		@Override
		public void onFinished(int flag, int type, Bitmap lastCaptured) {
		}

		// The path variant of onFinished opens the preview dialog with the saved file and the last
		// bitmap.
		@Override
		public void onFinished(int flag, String absPath, Bitmap lastCaptured) {

			showScreenShotDialog(lastCaptured, absPath);
		}
	};

	/**
	 * The base settings are loaded first, then the receivers are registered and the scroll
	 * throttles are set.
	 */
	@Override
	protected void initSetting() {
		super.initSetting();
		registerListener();
		if (Global.isPad) {
			scrollProgressUnit = 5;
		}

		scrollVolumeUnit = 7;

		if (mSdkVersion >= 11) {
			// Visibility 0 means the system bars have come back, for example after a touch on a
			// hidden navigation bar.
			mOnSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if (visibility == 0) {
						// While locked, the unlock button flashes and the bars are hidden again
						// after one second; the Timer thread posts that step back to the UI
						// thread.
						if (stateLocked) {
							if (unlock != null && !unlock.isShown()) {
								unlock.startAnimation(appearAnimation_lock_screen_button);
							}
							new Timer().schedule(new TimerTask() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											switchSoftKeyVisiblity(false);
										}
									});
								}
							}, 1000);
						} else if (!visibilityOfScreenView) {
							exchangeScreenViewVisiblity();
						}
					}
				}
			};
		}
	}

	/**
	 * Each part is created only when its field is null, so onRestart can call this again without
	 * double-registering.
	 */
	protected void registerListener() {
		if (mBatteryInfo == null) {
			mBatteryInfo = new BatteryInfo(PlayerActivity.this);
			mBatteryInfo.initBatteryInfo();
			mBatteryInfo.setOnBatteryInitedListener(mOnBatteryInitedListener);
		}
		if (mPhoneScreenReceiver == null) {
			mPhoneScreenReceiver = new PhoneScreenReceiver();
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(mPhoneScreenReceiver, screenFilter);
		}

		if (mHomeKeyBroadCastReceiver == null) {
			mHomeKeyBroadCastReceiver = new HomeKeyBroadCastReceiver();
			registerReceiver(mHomeKeyBroadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}

	}

	/**
	 * Battery and home-key listening stop on every stop, but the screen receiver goes only when
	 * the activity is destroyed (true).
	 */
	protected void unregisterListener(boolean isActivityDestroy) {

		if (mBatteryInfo != null) {
			mBatteryInfo.uninitBatteryInfo();
			mBatteryInfo = null;
		}
		if (isActivityDestroy) {
			if (mPhoneScreenReceiver != null) {
				unregisterReceiver(mPhoneScreenReceiver);
				mPhoneScreenReceiver = null;
			}
		}

		if (mHomeKeyBroadCastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadCastReceiver);
			mHomeKeyBroadCastReceiver = null;
		}
	}

	/**
	 * Builds the video view for the decode mode that initPlayData picked and starts loading; .iso
	 * paths go to mountIso instead.
	 */
	@Override
	protected void startPlay() {
		int decodeMode = initPlayData();
		initVideoView(decodeMode);

		if (currentVideoPath.endsWith(".iso")) {
			mountIso(currentVideoPath);
		} else {
			// Inserted at index 0 so the music background and overlays added later draw above the
			// video.
			player_layout.addView(mMoboVideoView, 0);

			mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
			mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);
			setDecodeModelInfo(decodeMode);
			// 电影开始的时候申请audioFocus
			requestAudioFocus();

			// The download button shows only for paths that couldBeDownloaded accepts.
			if (couldBeDownloaded()) {
				player_download.setVisibility(View.VISIBLE);
			} else {
				player_download.setVisibility(View.GONE);
			}
			// The adapter made in initViews gets the list here, in case the list was filled after
			// initViews ran.
			if(playList.size()>0 && playerListAdapter!=null ){
				playerListAdapter.setData(playList);
			}
		}
	}

	/**
	 * Writes the result intent only once per activity, tracked by hasSetted; the float-window
	 * extras let the caller continue the same item in a floating window with the same loop mode
	 * and A-B times.
	 */
	protected void setResult(boolean showFloatWindow) {
		if (!hasSetted) {
			hasSetted = true;
			Intent intent = getResultIntent();
			intent.putExtra("isHomeKeyClicked", isHomeKeyClicked);
			if (showFloatWindow) {
				intent.putExtra("key_show_float_window", showFloatWindow);
				intent.putExtra("key_show_float_player_state", player_state);
				intent.putExtra("playingIndex", playingIndex);
				intent.putExtra("key_loop_mode", play_recyle_mode);
				intent.putExtra("key_loop_ab_start_time", recyle_partly_start_time);
				intent.putExtra("key_loop_ab_end_time", recyle_partly_end_time);
			}
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Saves settings and finishes the screen, then stops the video view itself; executeOnDestroy
	 * keeps release() from stopping it a second time.
	 */
	public void releaseAll() {
		executeOnDestroy = false;
		saveSetting();
		stopPlayer(false);
		if(mMoboVideoView!=null){
			mMoboVideoView.stop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used when the settings screen is opened.
		if (requestCode == 111) {
			isSetting = false;
			setViewsVisiblity();
			if (data != null) {
				// The subtitle offset chosen in settings is kept both here and on the current
				// item's data.
				subtitleAdjustAmount = data.getIntExtra("key_of_subtitle_adjust_amount", 0);
				if (currentLocalVideoData != null) {
					currentLocalVideoData.subtitleAdjustAmount = (int) subtitleAdjustAmount;
				}
				outSubtitlePath = data.getStringExtra("key_of_subtitle_path");
				addSubtitle(outSubtitlePath);
				exchangeSubtitle(false);
			}
			// If the chosen CPU core count is unchanged, playback just resumes; otherwise the view
			// is stopped and the layout cleared, and startPlay rebuilds playback with the new
			// count.
			int cpuCoreSelectCount = Global.parseInt(SharedPreverenceLib.getByKey("selectCPUCount", CPUInfo.cpuCount).toString());
			if (cpuCoreSelectCount == Global.selectCPUCount) {
				replay();
			} else {
				Global.selectCPUCount = cpuCoreSelectCount;
				mMoboVideoView.stop();
				player_layout.removeAllViews();
				startPlay();
			}
		} else if (112 == requestCode) {
			startPlay();
		}
	}

	/**
	 * Keys are acted on at ACTION_UP; the down events of the back and volume keys are handled
	 * below so the system does not act on them first.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;

		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if (action == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			// With "volume keys seek" on, volume up calls seekBy(false) and volume down
			// seekBy(true); otherwise each press steps the volume by one.
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (MainInterface.mSettingItem.isPlayer_setting_volume_key_progress()) {
					seekBy(false);
				} else {
					adjustVolume(1);
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (MainInterface.mSettingItem.isPlayer_setting_volume_key_progress()) {
					seekBy(true);
				} else {
					adjustVolume(-1);
				}
				break;

			// Back stops the player unless the screen is locked.
			case KeyEvent.KEYCODE_BACK:
				if (!stateLocked) {
					if (!stateLocked) {
						stopPlayer(false);
					}
				}
				break;
			// The menu key toggles the lock.
			case KeyEvent.KEYCODE_MENU:
				lockOrUnlock();
				break;
			default:
				ret = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			int keyCodeTemp = keyCode;

			if (KeyEvent.KEYCODE_BACK == keyCodeTemp) {
				// The down event of back returns false at once, so only the up event above acts on
				// it.
				return false;
			}

			if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCodeTemp || KeyEvent.KEYCODE_VOLUME_UP == keyCodeTemp) {
				// The down events of the volume keys are consumed so the system does not change
				// the volume as well.
				return true;
			}

			ret = super.dispatchKeyEvent(event);

		}

		return ret;
	}

	/**
	 * Moves from currentTime by the skip interval: true adds it, false subtracts it. seekTo drops
	 * a negative target, so a step back that would go below 0 does nothing, and a step past the
	 * end counts as reaching the end.
	 */
	protected void seekBy(boolean seekForward) {
		int v = currentTime;
		if (seekForward) {
			v += MainInterface.mSettingItem.getSkipInterval();
		} else {
			v -= MainInterface.mSettingItem.getSkipInterval();
		}
		seekTo(v);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!dualstate) {
			// The state is saved before pausing so replay and the screen receiver know whether to
			// resume; a floating window keeps playing.
			player_last_state = player_state;
			if ((player_state == 0) && (!isFloatWindowMode)) {
				exchangePlayState();
			}
		}
		// Cleanup runs from onPause once the activity is finishing.
		if (isFinishing()) {
			release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back from the background re-registers the receivers that onStop dropped and
		// resumes playback.
		if(!dualstate){
			registerListener();
			replay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The lock is released so the overlay window, added through the application's
		// WindowManager, is not left on screen after the activity stops.
		if (stateLocked) {
			lockOrUnlock();
		}
		unregisterListener(false);
		cancelTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes are passed on to any floating window.
		if (mWindowCreateLib != null) {
			mWindowCreateLib.onConfigurationChanged(newConfig.orientation);
		}
	}

	protected void release() {
		// The view is stopped unless releaseAll has already done so.
		if (executeOnDestroy && mMoboVideoView != null) {
			mMoboVideoView.stop();
		}
		isDestroied = true;
		// The rest runs only if a path was ever set: the ticker stops, every receiver is dropped
		// and the screen-on setting is released.
		if (currentVideoPath != null) {
			cancelTimer();
			unregisterListener(true);
			releaseScreenOnSetting();
			if (player_seek_image != null) {
				player_seek_image.reSet();
			}
		}
	}

	@Override
	protected void initAnimation() {
		super.initAnimation();
		appearAnimation.setAnimationListener(mAnimationListener);
		hideAnimation.setAnimationListener(mAnimationListener);

		appearAnimation_lock_screen_button.setAnimationListener(mAnimationListener_lock_screen_button);
		hideAnimation_lock_screen_button.setAnimationListener(mAnimationListener_lock_screen_button);

	}

	/**
	 * Toggles the play list and scrolls it to the item playing now; it does nothing when the list
	 * is null or empty.
	 */
	protected void onPlayListButtonClicked() {

		if (playList != null && playList.size() > 0) {
			if (!player_playlist.isShown()) {
				player_playlist.setVisibility(View.VISIBLE);
				player_playlist.setSelection(playingIndex);
			} else {
				player_playlist.setVisibility(View.GONE);
			} // end if
		} // end if
	}

	/**
	 * Reads player_state after the base step: nonzero (paused) resumes and restarts the ticker, 0
	 * pauses. It also restarts the idle count.
	 */
	@Override
	protected void exchangePlayState() {
		super.exchangePlayState();

		screenViewShowTime = 0;
		if (mMoboVideoView != null) {
			if (player_state != 0) {
				start();
				startTimer();
			} else {
				pause();
			}
		}
	}

	/**
	 * Resumes the view, marks the state playing (0) and keeps the screen on.
	 */
	protected void start() {
		if (mMoboVideoView != null) {
			mMoboVideoView.start();
			player_state = 0;
			player_pause.setImageResource(R.drawable.player_play_1);

			enableScreenOnSetting();
		}
	}

	protected void pause() {
		// Does nothing when there is no view or when its getPlayState returns 2; otherwise it
		// pauses, marks the state paused (1) and lets the screen turn off again.
		if ((mMoboVideoView != null) && !(mMoboVideoView.getPlayState() == 2)) {
			mMoboVideoView.pause();
			player_state = 1;
			player_pause.setImageResource(R.drawable.player_pause_1);

			releaseScreenOnSetting();
		}
	}

	/**
	 * Called when the screen comes back: float or background playback is pulled back first;
	 * otherwise the saved state is restored unless the screen is off or settings are open.
	 */
	public void replay() {
		isActivityPaused = false;
		isHomeKeyClicked = false;
		if (isFloatWindowMode || isPlayBackgroundMode) {
			restoreToNormanlWindow();
		} else if (!isScreenOff && !isSetting) {
			player_state = player_last_state;
			if (player_last_state == 0) {
				// The view is started only if its surface still exists; the ticker restarts either
				// way.
				if (!mMoboVideoView.isSurfaceDestroyed()) {
					start();
				}
			}
			startTimer();
		}
	}

	/**
	 * Flips the floating window and mirrors the flip in player_state (0 and 1 swap); nothing
	 * happens without a window.
	 */
	protected void exchangeFloatWindowPlayState() {
		if (mWindowCreateLib != null) {
			mWindowCreateLib.exchangePlayState();
			if (player_state == 0) {
				player_state = 1;
			} else {
				player_state = 0;
			}
		}
	}

	/**
	 * Unlocking removes the overlay window; locking hides the controls and builds the overlay, at
	 * once if the lock button is already gone or, if not, when mAnimationListener sees
	 * hideAnimation end.
	 */
	protected void lockOrUnlock() {
		if (stateLocked) {
			stateLocked = false;
			Global.showToast(getString(R.string.player_is_unlocked), this);
			player_screen_lock.setImageResource(R.drawable.player_unlock_screen_1);
			if (mWindowManager != null && lockLayout != null) {
				mWindowManager.removeView(lockLayout);
				lockLayout = null;
			}
		} else {
			if (visibilityOfScreenView) {
				exchangeScreenViewVisiblity();
			}
			stateLocked = true;
			// 10 is already past the idle limit of 5, so the next one-second tick hides the lock
			// button.
			screenViewShowTime = 10;

			Global.showToast(getString(R.string.player_is_locked), this);
			player_screen_lock.setImageResource(R.drawable.player_lock_screen_1);
			if (!player_screen_lock.isShown()) {
				switchLockView();
			}
		}
	}

	/**
	 * Adds a transparent full-screen window that takes every touch while locked and carries its
	 * own unlock button; calling it again removes the old window before adding the new one.
	 */
	protected void switchLockView() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}

		if (lockLayout == null) {
			lockLayout = new RelativeLayout(this);
		} else {
			mWindowManager.removeView(lockLayout);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The unlock button is placed at the same top offset as the lock button it replaces.
		params.topMargin = player_screen_lock.getTop();

		unlock = new ImageView(this);
		unlock.setBackgroundResource(R.drawable.player_unlock_screen_1);
		// If the lock button is already gone, the unlock button starts hidden and appears on the
		// first touch.
		if (!player_screen_lock.isShown()) {
			unlock.setVisibility(View.GONE);
		}

		lockLayout.addView(unlock, params);
		lockLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// Touches on the overlay go to mOnTouchListener, which only shows the unlock button, so
		// nothing reaches the player.
		lockLayout.setOnTouchListener(mOnTouchListener);

		unlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lockOrUnlock();
			}
		});

		WindowManager.LayoutParams vmParams = new WindowManager.LayoutParams();
		vmParams.dimAmount = 0f;
		vmParams.format = 1;
		// The overlay carries the current brightness so adding it does not reset the brightness
		// set by gestures.
		vmParams.screenBrightness = light;
		vmParams.buttonBrightness = light;
		vmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// A system-level window type, so the overlay sits above ordinary application windows.
		vmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		vmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		vmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		lockLayout.setFocusable(false);

		mWindowManager.addView(lockLayout, vmParams);

	}

	/**
	 * Toggles the controls with animations: hiding leaves the final visibility change to the
	 * animation listeners, and showing sets the views visible first so they can animate in. The
	 * system bars follow the result.
	 */
	protected void exchangeScreenViewVisiblity() {
		if (visibilityOfScreenView) {
			visibilityOfScreenView = false;

			// Any open popup menu is closed before the controls go away.
			if (mSingleChoiceDialogCreateLib != null) {
				mSingleChoiceDialogCreateLib.dismiss();
				mSingleChoiceDialogCreateLib = null;
			}

			if (mSingleChoiceDialogCreateLib != null) {
				mSingleChoiceDialogCreateLib.dismiss();
				mSingleChoiceDialogCreateLib = null;
			}

			player_top_layout.startAnimation(hideAnimation);
			player_bottom_layout.startAnimation(hideAnimation);
			player_left_layout.startAnimation(hideAnimation);
			if (MainInterface.mSettingItem.showLockScreenButton && player_screen_lock.isShown()) {
				player_screen_lock.startAnimation(hideAnimation);
			}
			player_playlist_layout.startAnimation(playListDisappearAnimation);
			if (couldBeDownloaded()) {
				player_download.startAnimation(playListDisappearAnimation);
			}
		} else {

			// While the loading layout is up, the controls are not brought back.
			if (player_loading_layout.isShown()) { // 缓冲时，界面不允许再弹出
			} else {
				visibilityOfScreenView = true;

				// The play list is collapsed each time the controls come up.
				player_playlist.setVisibility(View.GONE);
				setScreenViewVisiblity(View.VISIBLE);

				player_top_layout.startAnimation(appearAnimation);
				player_bottom_layout.startAnimation(appearAnimation);
				player_left_layout.startAnimation(appearAnimation);
				if (MainInterface.mSettingItem.showLockScreenButton) {
					player_screen_lock.startAnimation(appearAnimation);
				}
				player_playlist_layout.startAnimation(playListAppearAnimation);
				if (couldBeDownloaded()) {
					player_download.startAnimation(playListAppearAnimation);
				}
			}

		}
		switchSoftKeyVisiblity(visibilityOfScreenView);
	}

	/**
	 * When the controls hide (INVISIBLE), the bottom bar is removed and subtitles drop to the
	 * bottom edge; otherwise subtitles sit just above the bottom bar.
	 */
	protected void setScreenViewVisiblity(int v) {
		player_top_layout.setVisibility(v);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (v) {
		case View.INVISIBLE:
			player_bottom_layout.setVisibility(View.GONE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		default:
			player_bottom_layout.setVisibility(v);
			params.addRule(RelativeLayout.ABOVE, player_bottom_layout.getId());
			break;
		}

		player_subtitle_layout.setLayoutParams(params);

		player_left_layout.setVisibility(v);
		player_playlist_layout.setVisibility(v);
		if (MainInterface.mSettingItem.showLockScreenButton) {
			player_screen_lock.setVisibility(v);
		}
	}

	/**
	 * If the video size is not yet known, it is read from the view; scaling runs only when both
	 * sides are positive, so a view that has not reported a size is left alone.
	 */
	@Override
	protected void exchangePlayerScale() {
		if ((videoHeight <= 0) || (videoWidth <= 0)) {
			videoWidth = mMoboVideoView.getVideoWidth();
			videoHeight = mMoboVideoView.getVideoHeight();

		}

		if ((videoHeight > 0) && (videoWidth > 0)) {

			super.exchangePlayerScale();
			setVideoSize();
		}
	}

	/**
	 * Sizes the video view and the center thumbnail to lastVideoWidth by lastVideoHeight,
	 * centered; scaling and pinch resizing set those two fields first.
	 */
	void setVideoSize() {
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(lastVideoWidth, lastVideoHeight, Gravity.CENTER);
		mMoboVideoView.setLayoutParams(lp1);

		RelativeLayout.LayoutParams layoutParames = new RelativeLayout.LayoutParams(lastVideoWidth, lastVideoHeight);
		layoutParames.addRule(RelativeLayout.CENTER_IN_PARENT);
		player_center_image.setLayoutParams(layoutParames);
	}

	/**
	 * Stretches the player and touch layouts to the real screen size, bars included.
	 */
	void fullVideoLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int screenRealHeight = Global.getRealScreenSize(false, this);
		int screenRealWidth = Global.getRealScreenSize(true, this);
		// The real sizes are swapped when the device's natural orientation is not portrait, so the
		// width is always taken along the landscape side.
		if (isVerticleDefault) {
			lp.height = screenRealHeight;
			lp.width = screenRealWidth;
		} else {
			lp.height = screenRealWidth;
			lp.width = screenRealHeight;
		}
		// negative margins let the layout extend over the system bars
		lp.setMargins(0, 0, screenWidth - lp.width, screenHeight - lp.height);
		player_layout.setLayoutParams(lp);
		player_center_layout.setLayoutParams(lp);
	}

	/**
	 * Showing uses SYSTEM_UI_FLAG_VISIBLE; hiding dims the bars on SDK 11 to 13 and hides
	 * navigation and status on 14 and later; below 11 nothing is hidden.
	 */
	protected void switchSoftKeyVisiblity(boolean visible) {
		if (visible) {
			controlSystemBar(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			if (mSdkVersion >= 11 && mSdkVersion < 14) {
				controlSystemBar(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else if (mSdkVersion >= 14) {
				controlSystemBar(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Applies the flags to the lock overlay when it is showing, else to the window's decor view;
	 * any failure is caught and ignored.
	 */
	protected void controlSystemBar(int visiblity) {
		try {
			View rootView = getWindow().getDecorView();

			if (lockLayout != null && lockLayout.isShown()) {
				rootView = lockLayout;
			}

			if (mSdkVersion >= 11) {
				rootView.setOnSystemUiVisibilityChangeListener(mOnSystemUiVisibilityChangeListener);
			}

			// The flags are applied on SDK 11 to 13 and on devices without a permanent menu key.
			if (mSdkVersion >= 11 && mSdkVersion < 14 || !Global.hasPermanentMenuKey(this)) {
				// The call goes through reflection, so the method is looked up at run time rather
				// than bound when the code is built.
				rootView.getClass().getMethod("setSystemUiVisibility", int.class).invoke(rootView, visiblity);

				// Hiding the navigation bar changes the space available, so the last video size is
				// applied again.
				if ((visiblity & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
					if ((lastVideoWidth != 0) && (lastVideoHeight != 0)) {
						setVideoSize();
					}
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * isVerticleDefault starts true and is set false when the reported orientation disagrees with
	 * the real pixel sizes, for example a landscape configuration on a screen whose real height is
	 * larger than its width.
	 */
	protected void setIsVerticleDefault() {
		int orientation = getResources().getConfiguration().orientation;
		int screenRealHeight = Global.getRealScreenSize(false, this);
		int screenRealWidth = Global.getRealScreenSize(true, this);

		if ((orientation == Configuration.ORIENTATION_LANDSCAPE && screenRealHeight > screenRealWidth) || (orientation == Configuration.ORIENTATION_PORTRAIT && screenRealWidth > screenRealHeight)) {
			isVerticleDefault = false;
		}
	}

	/**
	 * Requests the opposite sensor orientation: either landscape becomes sensor portrait and
	 * either portrait becomes sensor landscape. If none matches, 0 is requested, which is
	 * SCREEN_ORIENTATION_LANDSCAPE.
	 */
	protected int changeOrientation() {
		int orientation = getScreenOrientation();
		int dirOrientation = 0;

		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			dirOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			dirOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			dirOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			dirOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		setRequestedOrientation(dirOrientation);

		return dirOrientation;
	}

	/**
	 * Maps the display rotation (0 to 3 for 0, 90, 180 and 270 degrees) and the current pixel size
	 * to an ActivityInfo orientation.
	 */
	protected int getScreenOrientation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// the mapping from rotation depends on the device's natural orientation
		if ((rotation != 0 && rotation != 2 || height <= width) && (rotation != 1 && rotation != 3 || width <= height)) {
			switch (rotation) {
			case 0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case 1:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 2:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case 3:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = getResources().getConfiguration().orientation;
				break;
			}
		} else {
			switch (rotation) {
			case 0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 1:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case 2:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case 3:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = getResources().getConfiguration().orientation;
				break;
			}
		}
		return orientation;
	}

	/**
	 * Reads the size and the duration in whole seconds from the view, stores the duration on the
	 * item, and sets the seek bar range to it.
	 */
	protected void resetVideoInfo() {
		videoWidth = mMoboVideoView.getVideoWidth();
		videoHeight = mMoboVideoView.getVideoHeight();
		duration = mMoboVideoView.getDuration() / 1000; 
		currentLocalVideoData.duration = duration;
		player_seek_bar.setMax(duration);
		String name = Global.getNameOf(currentVideoPath);
		player_video_name.setText(name);
	}

	/** The last second of the file, or B of an A-B part: where play moves on. */
	private boolean isAtEnd(int v) {
		// Example: duration 120 makes 119 the end; a valid A-B part ending at 60 makes 59 the end.
		// A duration of 0 never counts as the end.
		return duration > 0 && (v >= duration - 1 || isValidteLoopPart() && v >= recyle_partly_end_time - 1);
	}

	@Override
	protected void seekTo(int v) {
		// Negative targets are dropped.
		if (v >= 0) {
			if (isAtEnd(v)) { // 如果拖到最后一秒，则自动完成
				if (currentLocalVideoData != null) {
					// The resume point is cleared so the item starts from 0 when it is played
					// again.
					currentLocalVideoData.lastEndTime = 0;
				}

				// With looping off, the player stops after a single item, with no list, or on the
				// last item; otherwise it moves to the next item. Every other loop mode goes
				// through playNextOrPrev.
				if (play_recyle_mode == 0) {
					cancelTimer();
					if (playList == null || (playList.size() == 1) || (playingIndex == playList.size() - 1)) {
						stopPlayer(false);
					} else {
						playNextOrPrev(true);
					}
				} else {
					playNextOrPrev(true);
				}
			} else {
				if (mMoboVideoView != null) {
					mMoboVideoView.seekTo(v);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread for the timers: 1110 is the one-second refresh, 1111 shows the
	 * subtitle button after a subtitle is added, and 1112 is a fast-forward step sent while the
	 * view's play state is 0.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1110:
				refrushScreen();
				break;
			case 1111:
				if (!player_subtitle.isShown()) {
					player_subtitle.setVisibility(View.VISIBLE);
				}
				break;
			case 1112:
				if (mMoboVideoView.getPlayState() == 0) {
					speedPlay();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs once a second from startTimer; it hides idle controls, updates the clock and battery,
	 * and while playing moves the progress, subtitles and resume point.
	 */
	protected void refrushScreen() {
		screenViewShowTime++;
		// After five ticks without a reset, visible controls are hidden; if they are already
		// hidden, the lock buttons fade instead.
		if (screenViewShowTime >= 5) {
			screenViewShowTime = 0;
			if (visibilityOfScreenView) {
				exchangeScreenViewVisiblity();
			} else {

				if (player_screen_lock.isShown() && stateLocked) {
					if (MainInterface.mSettingItem.showLockScreenButton) {
						player_screen_lock.startAnimation(hideAnimation_lock_screen_button);
						switchSoftKeyVisiblity(false);
					}
				}
				if (unlock != null && unlock.isShown()) {
					unlock.startAnimation(hideAnimation_lock_screen_button);
				}

			}
		}
		// Post-increment: from 0 the test sees 0, 1, 2 and then 3, so the volume or brightness
		// readout goes on the fourth tick.
		if (volumeBrightnessViewShowTime++ >= 3) {
			volumeBrightnessViewShowTime = 0;
			if (player_center_text.isShown()) {
				player_center_text.setVisibility(View.GONE);
			}
			if (player_volume_brightness_layout.isShown()) {
				player_volume_brightness_layout.setVisibility(View.GONE);
			}
		}

		if (player_time.isShown() && mBatteryInfo != null) { // 如果不显示时，就先不用刷新时间
			if (mBatteryInfo.getIsCharging()) {
				player_video_charging.setVisibility(View.VISIBLE);
			} else {
				player_video_charging.setVisibility(View.GONE);
			}
			player_time.setText(mBatteryInfo.getBatteryInfoText());
		}

		// Progress is updated only while the view is playing in the normal window and nothing is
		// being dragged.
		if ((mMoboVideoView != null) && (mMoboVideoView.isPlaying()) && !isFloatWindowMode && !isPlayBackgroundMode && !isProgressChanging) {
			currentTime = mMoboVideoView.getCurrentPosition() / 1000;
			if (isAtEnd(currentTime)) {
				seekTo(currentTime); // the end of the file, or B of an A-B part, as a seek there counts
			}

			// If the duration is still 0, it is read from the view; failing that, the item's
			// stored duration is used and passed back to the view in milliseconds.
			if (duration == 0) {
				duration = mMoboVideoView.getDuration() / 1000;

				if (duration == 0 && currentLocalVideoData != null) {
					duration = currentLocalVideoData.duration;

					mMoboVideoView.setDuration(currentLocalVideoData.duration * 1000);

				}
				player_seek_bar.setMax(duration);
			}

			if (videoWidth == 0) {
				videoWidth = mMoboVideoView.getVideoWidth();
				videoHeight = mMoboVideoView.getVideoHeight();
			}

			if (currentLocalVideoData != null) {
				// The position is saved every second as the resume point.
				currentLocalVideoData.lastEndTime = currentTime;
			}

			if (currentLocalVideoData != null && currentLocalVideoData.videoFullTime == 0) {
				currentLocalVideoData.videoFullTime = duration;
			}
			if (player_seek_bar.isShown()) {
				player_seek_bar.setProgress(currentTime);
				// For online items the buffered part is shown as secondary progress, in seconds.
				if (mOnlineVideoData != null || LocalDecodeModelLib.getInstance(PlayerActivity.this).checkIsOnlineVideo(currentVideoPath)) {
					int secondPro = mMoboVideoView.getBufferedDuration() / 1000;
					player_seek_bar.setSecondaryProgress(secondPro);
					mMoboVideoView.couldBePlay();
				}
			}
			if (duration > 0 && player_seek_image.isShown()) {
				// The thumbnail strip takes a percentage: 30 s into a 120 s item gives 25.
				player_seek_image.setProgress(currentTime * 100 / duration);
			}

			if (MainInterface.mSettingItem.isShowSubtitle()) {
				player_subtitle_layout.setVisibility(View.VISIBLE);
				setSubtitle(currentTime);
			} else {
				player_subtitle_layout.setVisibility(View.GONE);
			}

			player_used_time.setText(Global.formatTimeToHourAndMin(currentTime * 1000));
			// The remaining time is clamped to 0 when the position has passed the duration.
			player_surplus_time.setText(Global.formatTimeToHourAndMin((duration > currentTime) ? (duration - currentTime) * 1000 : 0));
		}

	}

	/**
	 * Only the sign of v matters: each call moves the music stream by one step, clamped to
	 * 0..maxVolume, and the value is kept in Global.lastVolume.
	 */
	protected void adjustVolume(float v) {
		volumeBrightnessViewShowTime = 0;
		player_volume_brightness_layout.setVisibility(View.VISIBLE);
		player_volume_brightness_image.setBackgroundResource(R.drawable.player_volume);
		player_center_text.setVisibility(View.GONE);

		if (v > 0) {
			volume = volume + 1;
		} else if (v < 0) {
			volume = volume - 1;
		}

		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}
		Global.lastVolume = volume;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
		player_volume_brightness_text.setText(String.valueOf(volume));
	}

	/**
	 * Adds half of v, a fraction of the screen height, to the brightness and clamps it to 0.03..1;
	 * for example, 54 px on a 1080 px screen gives 0.05, so brightness rises by 0.025.
	 */
	protected void adjustBrightness(float v) {
		volumeBrightnessViewShowTime = 0;
		player_volume_brightness_layout.setVisibility(View.VISIBLE);
		player_volume_brightness_image.setBackgroundResource(R.drawable.player_brightness);
		player_center_text.setVisibility(View.GONE);

		float lightTemp = light;

		{
			lightTemp += (v / 2);
		}

		if (lightTemp > 1) {
			lightTemp = 1;
		} else if (lightTemp <= 0.03f) {
			lightTemp = 0.03f;
		}

		Global.lastLight = lightTemp;
		light = lightTemp;

		vmLayoutParams.screenBrightness = lightTemp;
		getWindow().setAttributes(vmLayoutParams);

		player_volume_brightness_text.setText(String.valueOf((int) (lightTemp * 100)) + "%");
	}

	/**
	 * Moves one second per call in the drag's direction and shows the new time with the running
	 * total; it does nothing unless the one-second ticker is running.
	 */
	protected synchronized void adjustProgress(int v) {

		isProgressChanging = true;

		if (mTimer != null) {

			int newDuration = currentTime;
			int offsetOfDay = 1;
			if (v < 0) {
				offsetOfDay = -1;
			}
			newDuration += offsetOfDay;
			allTime += offsetOfDay;
			if (duration > 0 && newDuration > duration) {
				newDuration = duration;
			} else if (newDuration < 0) {
				newDuration = 0;
			}

			player_center_text.setVisibility(View.VISIBLE);
			player_volume_brightness_layout.setVisibility(View.GONE);

			String str = "";
			if (v > 0) {
				str = "[+" + Global.formatTime(allTime > 0 ? allTime : -allTime) + "]";
			} else {
				str = "[-" + Global.formatTime(allTime > 0 ? allTime : -allTime) + "]";
			}

			player_center_text.setText(Global.formatTime(newDuration) + str);

			player_used_time.setText(Global.formatTimeToHourAndMin(newDuration * 1000));
			player_surplus_time.setText(Global.formatTimeToHourAndMin((duration - newDuration) * 1000));

			// The real seek happens only on multiples of 3 seconds, so a long drag does not seek
			// every step.
			if (newDuration % 3 == 0) { 
				player_seek_bar.setProgress(newDuration);
				seekTo(newDuration);
			}
			currentTime = newDuration;
		}
	}

	/**
	 * A step scaled to the duration in seconds: 600 or less gives 2, 601 to 1000 gives 5, 1001 to
	 * 1999 gives 13, and longer items use duration/100 or /150 capped at 20; 7200 s gives 48,
	 * capped to 20. A nonzero seekTimerPerPixel leaves the step at 0.
	 */
	protected void adjustPlayerProgress(int v) {

		int newDuration = mMoboVideoView.getCurrentPosition() / 1000;

		if (duration == 0) {
			duration = mMoboVideoView.getDuration() / 1000;
		}

		if (duration != 0) {
			int offsetOfDay = 0;
			if (seekTimerPerPixel == 0) {
				if (duration > 1000) {
					if (duration < 2000) {
						offsetOfDay = 13;
					} else if (duration <= 3600) {
						offsetOfDay = duration / 100;
					} else {
						offsetOfDay = duration / 150;

					}
				} else {
					if (duration > 600) {
						offsetOfDay = 5;
					} else {
						offsetOfDay = 2;
					}
				}
			}

			if (offsetOfDay > 20) {
				offsetOfDay = 20;
			}

			allTime += offsetOfDay;

			if (v > 0) {
				newDuration += offsetOfDay;
			} else {
				newDuration -= offsetOfDay;
			}

			if (duration > 0 && newDuration > duration) {
				// A target past the end is set one second short of it.
				newDuration = duration - 1;
			} else if (newDuration < 0) {
				newDuration = 0;
			}

			player_center_text.setVisibility(View.VISIBLE);
			player_volume_brightness_layout.setVisibility(View.GONE);

			String str = "";
			if (v > 0) {
				str = "[+" + Global.formatTime(allTime) + "]";
			} else {
				str = "[-" + Global.formatTime(-allTime) + "]";
			}

			player_center_text.setText(Global.formatTime(newDuration) + str);

			seekTo(newDuration);
		}

	}

	/**
	 * One listener serves every control button and switches on the view id.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.player_rorate_screen:
				int rotation = changeOrientation();
				// Only a landscape target counts as horizontal; the button set changes to match.
				isHorizontal = rotation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? true : false;
				setViewsVisiblityOnScreenChanged(!isHorizontal); // 改变一些按钮的显示状态

				// In display mode 2 the surface buffer is set to the video size in landscape, and
				// in portrait swapped to height by width unless mediacodec or soft decoding is in
				// use.
				if (displayMode == 2) { // 如果是原始大小的话，切换时候，切换一下高宽。

					if (isHorizontal) {
						mMoboVideoView.getHolder().setFixedSize(mMoboVideoView.getVideoWidth(), mMoboVideoView.getVideoHeight());
					} else {
						if ((mMoboVideoView.getDecodeMode() == MoboVideoView.decode_mode_mediacodec) || (mMoboVideoView.getDecodeMode() == MoboVideoView.decode_mode_soft)) {

						} else {
							mMoboVideoView.getHolder().setFixedSize(mMoboVideoView.getVideoHeight(), mMoboVideoView.getVideoWidth());
						}
					}
				}

				break;
			case R.id.player_screen_shot:
				if (!isScreenShoting) {

					// A new ScreenShotLib captures the frame at currentTime; the listener opens
					// the preview.
					mScreenShotLib = new ScreenShotLib(mMoboVideoView, currentVideoPath, 1);
					mScreenShotLib.setScreenShotListener(mScreenShotListener);
					mScreenShotLib.execute(currentTime);
				}
				break;
			case R.id.player_playlist_img:
				onPlayListButtonClicked();
				break;

			case R.id.player_video_name:
				Global.showToast(player_video_name.getText().toString(), PlayerActivity.this);
				break;

			case R.id.player_definition:
				if (mOnlineVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, mOnlineVideoDataLib.getDefinitionTitleList());
					mSingleChoiceDialogCreateLib.showDialog(player_definition, mOnlineVideoDataLib.getSelectIndex(), mOnPopwindowSelectedListener);
				}
				break;
			case R.id.player_subtitle:
				if (currentLocalVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, currentLocalVideoData.getSubtitleTitleList());
					mSingleChoiceDialogCreateLib.showDialog(player_subtitle, currentLocalVideoData.getSubtitleStateList(), mOnPopwindowSelectedListener);

				}
				break;
			case R.id.player_sound_track:

				if (currentLocalVideoData != null) {

					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, currentLocalVideoData.getSoundTrackList());
					mSingleChoiceDialogCreateLib.showDialog(player_sound_track, currentLocalVideoData.soundTrackSelectedIndex, mOnPopwindowSelectedListener);
				}
				break;

			case R.id.player_decode_mode:
				// Popup index 0 stands for hardware decoding (hard or mediacodec) and 1 for
				// software.
				if ((mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) || (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec)) {
					currentDecodeModeIndex = 0;
				} else {
					currentDecodeModeIndex = 1;
				}

				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, R.array.decode_mode);
				mSingleChoiceDialogCreateLib.showDialog(player_decode_mode, currentDecodeModeIndex, mOnPopwindowSelectedListener);
				break;

			case R.id.player_exchange_image_1:

				// Quick seek is not offered for music; thumbnails are loaded only the first time.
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

			case R.id.player_pause:
				exchangePlayState();
				break;

			case R.id.player_resize:
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, R.array.player_scale);
				mSingleChoiceDialogCreateLib.showDialog(player_resize, displayMode, mOnPopwindowSelectedListener);
				break;
			case R.id.player_setting:
				// isSetting holds off resuming from screen events and replay until
				// onActivityResult gets request 111.
				isSetting = true;
				Intent playerSetting = new Intent(PlayerActivity.this, PlayerSettingActivity.class);
				playerSetting.putExtra("key_of_video_name", Global.getNameOf(currentVideoPath));
				playerSetting.putExtra("key_of_video_path", currentVideoPath);
				playerSetting.putExtra("key_of_subtitle_adjust_amount", subtitleAdjustAmount);

				PlayerActivity.this.startActivityForResult(playerSetting, 111);
				break;
			case R.id.player_download:
				MoboDownloadManager.getInstance(PlayerActivity.this).addDownloadTask(currentVideoPath);
				break;

			case R.id.player_multi_screen:
				// The second display goes on with the item playing now, from where it is.
				getIntent().putExtra(KEY_PLAY_INDEX, playingIndex).putExtra(key_video_data_of_local, playList);
				DualSupportUtil.getInstance().sendDualContrllerActivityIntent(getIntent(), PlayerActivity.this);
				break;
			case R.id.player_back:
				stopPlayer(false);
				break;
			case R.id.player_decode_decode_priority:

				if (currentLocalVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, R.array.play_priority_option);
					mSingleChoiceDialogCreateLib.showDialog(player_decode_decode_priority, currentLocalVideoData.decodePriority, mOnPopwindowSelectedListener);

				}

				break;
			case R.id.player_play_mode:
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerActivity.this, R.array.loop_mode_item);
				mSingleChoiceDialogCreateLib.showDialog(player_play_mode, play_recyle_mode, mOnPopwindowSelectedListener);
				break;
			case R.id.player_speed:
				changeSpeed();
				break;
			case R.id.player_minisize:
				// For online items with that setting on, a dialog may be shown instead; otherwise
				// the float window is handed to the caller (true), which finishes this screen.
				if (MainInterface.mSettingItem.NotshowFloatWindwoForLineVideo && LocalDecodeModelLib.getInstance(PlayerActivity.this).checkIsOnlineVideo(currentVideoPath)) {

					if (MainInterface.mSettingItem.showFloatDialog) {
						new FloatingWindowDialogLib(PlayerActivity.this).showDialog(mFloatDialogListener, true);
					}
				} else {
					changeToFloatWindow(true);
				}
				break;
			case R.id.player_screen_lock:
				lockOrUnlock();
				break;
			}
		}
	};

	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		// Restarts the idle count; tapping the item already playing does nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			screenViewShowTime = 0;
			if (playingIndex != position) {
				playIndexOf(position);
			}

		}
	};

	/**
	 * Used on the touch layer while the controls are hidden: a two-finger pinch resizes the video
	 * and everything else goes to the gesture detector.
	 */
	protected View.OnTouchListener mOnTouchListener_2 = new View.OnTouchListener() {

		// A pinch counts only when the fingers start more than 30 px apart; it then resizes once
		// every fifth move after the gap has changed by more than 10 px from its starting value,
		// by 5% up or down.
		final int scaleBase = 30; // 缩放基数
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int action_mode = NONE;
		float oldDist = 1f;
		float newDist = 1f;
		int flag = 0;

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

			case MotionEvent.ACTION_MOVE:
				if (action_mode == ZOOM) {
					newDist = spacing(event);// 两点间距离
					if (Math.abs(newDist - oldDist) > 10f) {
						if (flag++ % 5 == 0) { // 降低频率
							if ((newDist - oldDist) > 10f) {// 放大
								resizeVideoView(1.05f);
							} else if ((oldDist - newDist) > 10f) {
								resizeVideoView(0.95f);
							}
						}
					}
					// Moves during a pinch return early so they do not also reach the gesture
					// detector as a scroll.
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the zoom and clears the drag flags that hold off
			// refrushScreen and the scroll throttle.
			case MotionEvent.ACTION_UP:
				action_mode = NONE;
				isProgressChanging = false;
				isGestureScrolling = false;
				break;
			}

			mGestureDetector.onTouchEvent(event);

			return true;
		}

	};

	/**
	 * Same pinch and gesture handling as mOnTouchListener_2 for the center layout; on the lock
	 * overlay, touches only bring up the unlock button.
	 */
	protected View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		final int scaleBase = 30; // 缩放基数
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int action_mode = NONE;
		float oldDist = 1f;
		float newDist = 1f;
		int flag = 0;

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

				case MotionEvent.ACTION_MOVE:
					if (action_mode == ZOOM) {
						newDist = spacing(event);// 两点间距离
						if (Math.abs(newDist - oldDist) > 10f) {
							if (flag++ % 5 == 0) { // 降低频率
								if ((newDist - oldDist) > 10f) {// 放大
									resizeVideoView(1.05f);
								} else if ((oldDist - newDist) > 10f) {
									resizeVideoView(0.95f);
								}
							}
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					action_mode = NONE;
					isProgressChanging = false;
					isGestureScrolling = false;
					break;
				}

				mGestureDetector.onTouchEvent(event);
			} else if (v == lockLayout) {
				if (unlock != null) {
					if (!unlock.isShown()) {
						unlock.setVisibility(View.VISIBLE);
					}
					unlock.startAnimation(appearAnimation_lock_screen_button);
				}
			}

			return true;
		}

	};

	/**
	 * Distance between the first two pointers, or 0 with fewer than two; the catch turns a
	 * pointer-index error into 0.
	 */
	protected float spacing(MotionEvent event) {
		float f = 0;
		if (event.getPointerCount() >= 2) {
			try {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				f = FloatMath.sqrt(x * x + y * y);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return f;
	}

	/**
	 * QuickSeekView reports a percentage; it is turned into seconds on the seek bar's range, for
	 * example 25 on a max of 200 gives 50.
	 */
	protected QuickSeekView.ProgressChangedListener mProgressChangedListener = new QuickSeekView.ProgressChangedListener() {

		@Override
		public void onChanged(int v) {
			screenViewShowTime = 0;
			int maxProgress = player_seek_bar.getMax();
			int current = (int) (v / 100.0f * maxProgress);
			seekTo(current);
			player_center_text.setText(Global.formatTime(current));
			player_center_text.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Scales the current view size by v, keeps the width within minVideoWidth..maxVideoWidth with
	 * the aspect ratio kept, and shows the result as a percentage of the video width.
	 */
	protected void resizeVideoView(float v) {
		if (videoHeight > 0 && videoWidth > 0 && (mMoboVideoView != null)) {

			int currentViewWidth = mMoboVideoView.getWidth();
			int currentViewHeight = mMoboVideoView.getHeight();

			if (currentViewWidth != 0 && currentViewHeight != 0) {
				currentViewWidth = (int) (currentViewWidth * v);
				currentViewHeight = (int) (currentViewHeight * v);

				if (currentViewWidth < minVideoWidth) {
					currentViewWidth = minVideoWidth;
					currentViewHeight = currentViewWidth * mMoboVideoView.getHeight() / mMoboVideoView.getWidth();
				} else if (currentViewWidth > maxVideoWidth) {
					currentViewWidth = maxVideoWidth;
					currentViewHeight = currentViewWidth * mMoboVideoView.getHeight() / mMoboVideoView.getWidth();
				}

				// In display mode 6, gestureAdjustScaleSelectIndex picks the axes: 0 changes width
				// only, 1 height only, 2 both.
				if (displayMode == 6) {
					if ((gestureAdjustScaleSelectIndex == 2) || (gestureAdjustScaleSelectIndex == 0)) {
						lastVideoWidth = currentViewWidth;
					}

					if ((gestureAdjustScaleSelectIndex == 2) || (gestureAdjustScaleSelectIndex == 1)) {
						lastVideoHeight = currentViewHeight;
					}
				} else {
					lastVideoWidth = currentViewWidth;
					lastVideoHeight = currentViewHeight;
				}

				setVideoSize();

				// Example: a 1280 px view of a 640 px video shows 200%.
				int scale = (int) (currentViewWidth / (float) videoWidth * 100);

				volumeBrightnessViewShowTime = 0;

				player_center_text.setVisibility(View.VISIBLE);
				player_center_text.setText(scale + "%");

			}
		}
	}

	/**
	 * Replaces any running ticker with one that posts 1110 every second after a one-second delay.
	 */
	protected void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1110);
			}
		}, 1000, 1000);
	}

	protected void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Writes the result once, then finishes; onPause sees isFinishing and calls release.
	 */
	@Override
	public void stopPlayer(boolean showFloatWindow) {

		setResult(showFloatWindow);
		finish();
	}

	protected BatteryInfo mBatteryInfo;

	/**
	 * When the battery data is ready, the percentage text and the battery bar are updated.
	 */
	protected BatteryInfo.OnBatteryInitedListener mOnBatteryInitedListener = new BatteryInfo.OnBatteryInitedListener() {

		@Override
		public void onInited() {

			if (mBatteryInfo != null) {

				player_battery_text.setText(mBatteryInfo.getBatteryScale() + "%");

				refrushBatteryView();
			}

		}
	};

	protected TelephonyManager mTelephonyManager = null;

	/**
	 * Scrolling the play list keeps the controls up.
	 */
	protected AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			screenViewShowTime = 0;
		}
	};

	/**
	 * Sets the fill bar to the charge share of the empty battery image's width: a level of 45 of
	 * 100 on a 40 px image gives 18 px. A scale of 0 is treated as 100 so the divisor is never
	 * zero.
	 */
	public void refrushBatteryView() {

		int scale = mBatteryInfo.getBatteryScale();
		int currentBattery = mBatteryInfo.getCurrentBattery();
		if (scale == 0) {
			scale = 100;
		}

		int playerBatteryWidth = 100;
		int playerBatteryHeight = 100;

		if (player_battery_bg.getDrawable() != null) {
			playerBatteryWidth = player_battery_bg.getDrawable().getIntrinsicWidth();
			playerBatteryHeight = player_battery_bg.getDrawable().getIntrinsicHeight();
		}
		player_battery_bg.setLayoutParams(new FrameLayout.LayoutParams(playerBatteryWidth, playerBatteryHeight));
		currentBattery = (int) (currentBattery / (float) scale * playerBatteryWidth);

		FrameLayout.LayoutParams batteryParams = new FrameLayout.LayoutParams(currentBattery, playerBatteryHeight);

		player_battery_value.setLayoutParams(batteryParams);

	}

	/**
	 * Hands the list and index to PlayBackgroundService, but only if the index is inside the list.
	 */
	void startBackgroundPlayService() {
		if (playingIndex < playList.size()) {
			Intent playerBackground = new Intent(this, PlayBackgroundService.class);
			playerBackground.putExtra("key_command", 110);
			// The current item's data, with its resume point and track choices, is put back into
			// the list first so the service gets them.
			playList.set(playingIndex, currentLocalVideoData);
			playerBackground.putExtra("key_video_data_of_local", playList);
			playerBackground.putExtra("playingIndex", playingIndex);
			startService(playerBackground);
		}
	}

	void stopBackgroundPlayService() {
		Intent playerBackground = new Intent(PlayerActivity.this, PlayBackgroundService.class);
		stopService(playerBackground);
	}

	protected WindowCreateLib.PlayerWindowListener mPlayerWindowListener = new WindowCreateLib.PlayerWindowListener() {

		@Override
		public void onAdded() {
		}

		@Override
		public void onPrepared(int index) {
		}

		@Override
		public void onError() {
		}

		// Closing the floating window finishes this activity too, unless it is already finishing.
		@Override
		public void onClosed(WindowCreateLib wlibLib, String path) {
			if (!isFinishing()) {
				stopPlayer(false);
			}
		}

	};
	protected PlayerStateData mPlayerStateData = null;

	/**
	 * Stops the local view and moves playback to a floating window. If still loading, it just
	 * finishes; from a button it returns the float-window result to the caller; from the home key
	 * it builds the window here from PlayerStateData.
	 */
	protected void changeToFloatWindow(boolean isFromOut) {
		isFloatWindowMode = true;
		cancelTimer();
		// The volume is kept in Global.lastVolume for the window to use.
		Global.lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		player_last_state = player_state;
		player_float_window_state = 0;

		if (mMoboVideoView != null) {
			mMoboVideoView.pause();
			mMoboVideoView.stop();
			player_layout.removeView(mMoboVideoView);
		}

		if (player_loading_layout.isShown()) {
			finish();
		} else {
			if (isFromOut) {
				mMoboVideoView = null;
				invisiblePlayer();
			} else {

				// Track, subtitle and decode priority are joined with newlines into videoParams
				// for the window's player.
				videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n" + currentLocalVideoData.subtitleSelectedIndex + "\n" + currentLocalVideoData.decodePriority;

				mPlayerStateData = new PlayerStateData(playList, currentVideoPath, playingIndex, player_state, videoParams, playFlag, MainInterface.mSettingItem.player_setting_play_background,
						playedFromOut, play_recyle_mode, recyle_partly_start_time, recyle_partly_end_time);

				mWindowCreateLib = new WindowCreateLib(PlayerActivity.this, mPlayerStateData, false, false);
				mWindowCreateLib.setPlayerWindowListener(mPlayerWindowListener);
				if (!isFinishing()) {
					mWindowCreateLib.addVideoView(0);
				}

			}
		}
	}

	/**
	 * Takes playback back from the floating window or the background service and rebuilds the
	 * video view.
	 */
	protected void restoreToNormanlWindow() {

		if (isFloatWindowMode && mWindowCreateLib != null) {
			mWindowCreateLib.removeView();
			// From float mode, the item, index, params and play state are read back from
			// mPlayerStateData, the object handed to the window.
			currentLocalVideoData = mPlayerStateData.dataList.get(mPlayerStateData.currentIndex);

			if (playingIndex != mPlayerStateData.currentIndex) {
				playingIndex = mPlayerStateData.currentIndex;
			}
			videoParams = mPlayerStateData.params;
			player_last_state = mPlayerStateData.playerState;
		} else if (isPlayBackgroundMode && PlayBackgroundService.getInstance() != null) {

			// From background mode, the index and list come from the running service, which is
			// then stopped.
			playingIndex = PlayBackgroundService.getInstance().getCurrentPlayIndex();
			playList = PlayBackgroundService.getInstance().getPlayList();
			if (playingIndex < playList.size())
			{
				currentLocalVideoData = playList.get(playingIndex);
			}

			stopBackgroundPlayService();
		}
		reinitMoboVideoView();
		if (playerListAdapter != null) {
			playerListAdapter.setSelectIndex(playingIndex);
		}
		if (isPlayBackgroundMode) {
			// In background mode the local view stopped earlier, so the item is played again
			// through playIndexOf.
			playIndexOf(playingIndex);
		}
		isPlayBackgroundMode = false;
		isFloatWindowMode = false;
	}

	/**
	 * Builds a fresh view with the item's last decode mode and path and puts it at index 0 under
	 * the overlays.
	 */
	protected void reinitMoboVideoView() {
		int decodeMode = currentLocalVideoData.lastDecodeMode;
		String path = currentLocalVideoData.absPath;
		mMoboVideoView = new MoboVideoView(this, null, decodeMode);
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
		player_layout.addView(mMoboVideoView, 0);
		mMoboVideoView.setVideoPath(path, videoParams, playFlag);
		setDecodeModelInfo(decodeMode);
	}

	protected FloatingWindowDialogLib.FloatDialogListener mFloatDialogListener = new FloatingWindowDialogLib.FloatDialogListener() {
		@Override
		public void ok(boolean isFromOut) {
			changeToFloatWindow(isFromOut);
		}
	};

	protected void invisiblePlayer() {
		stopPlayer(true);
	}

	/**
	 * Shows or hides the optional controls to match the settings and applies the subtitle size and
	 * color to both subtitle views.
	 */
	protected void setViewsVisiblity() {
		if (MainInterface.mSettingItem.showBatteryAndTime) {
			player_battery_layout.setVisibility(View.VISIBLE);
			player_battery_header.setVisibility(View.VISIBLE);
			player_time.setVisibility(View.VISIBLE);
		} else {
			player_battery_header.setVisibility(View.GONE);
			player_battery_layout.setVisibility(View.GONE);
			player_time.setVisibility(View.GONE);
		}
		if (MainInterface.mSettingItem.showLockScreenButton) {
			player_screen_lock.setVisibility(View.VISIBLE);
		} else {
			player_screen_lock.setVisibility(View.GONE);
			player_screen_lock.clearAnimation();
		}
		if (MainInterface.mSettingItem.showPlayListButton) {
			player_playlist_img.setVisibility(View.VISIBLE);
		} else {
			player_playlist_img.setVisibility(View.GONE);
		}
		if (MainInterface.mSettingItem.showRorateScreenButton) {
			player_rorate_screen.setVisibility(View.VISIBLE);
		} else {
			player_rorate_screen.setVisibility(View.GONE);
		}
		if (MainInterface.mSettingItem.showScreenShotButton) {
			player_screen_shot.setVisibility(View.VISIBLE);
		} else {
			player_screen_shot.setVisibility(View.GONE);
		}
		
		// The multi-screen button appears when a second display is ready and the layout has the
		// button.
		if (DualSupportUtil.getInstance(getApplicationContext()).isDualDisplayReady() && player_multi_screen!=null) {
			player_multi_screen.setVisibility(View.VISIBLE);
		}

		if (MainInterface.mSettingItem.isShowSubtitle()) {
			player_subtitle_layout.setVisibility(View.VISIBLE);

			player_subtitle_textview.setTextSize(MainInterface.mSettingItem.getSubtitleTextSize());
			player_subtitle_textview.setTextColor(MainInterface.mSettingItem.getSubtitleTextColor());

			player_subtitle_textview_3d.setTextSize(MainInterface.mSettingItem.getSubtitleTextSize());
			player_subtitle_textview_3d.setTextColor(MainInterface.mSettingItem.getSubtitleTextColor());
		} else {
			player_subtitle_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * On phones, portrait hides the less-used buttons; quick seek can stay only in landscape.
	 * Afterwards the layout is stretched again and the scale applied again.
	 */
	protected void setViewsVisiblityOnScreenChanged(boolean isVerticle) {
		if(!Global.isPad){
			if (isVerticle) {
				player_play_mode.setVisibility(View.GONE);
				player_speed.setVisibility(View.GONE);
				player_help.setVisibility(View.GONE);

				player_video_name.setVisibility(View.GONE);

				player_exchange_image_1.setVisibility(View.GONE);
			} else {
				player_play_mode.setVisibility(View.VISIBLE);
				player_video_name.setVisibility(View.VISIBLE);
				player_decode_mode.setVisibility(View.VISIBLE);
				if (MainInterface.mSettingItem.isShowHelpButton()) {
					player_help.setVisibility(View.VISIBLE);
					player_help.setVisibility(View.GONE);
				}
				player_exchange_image_1.setVisibility(View.VISIBLE);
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

		fullVideoLayout();

		displayMode--;

		exchangePlayerScale();
	}

	/**
	 * Resets speed and seek state, saves the current item's settings, then loads item index; an
	 * index past the list stops the player.
	 */
	@Override
	public void playIndexOf(int index) {
		seekTimerPerPixel = 0;
		current_forward_speed = 1;
		default_player_seek_type = Global.parseInt(SharedPreverenceLib.getByKey("default_player_seek_type", 1).toString());

		player_speed.setImageResource(R.drawable.player_speed_x1); 
		
		player_layout.removeView(music_bg);

		playingIndex = index;
		saveSetting();
		if (playingIndex < playList.size()) {
			super.playIndexOf(index);
			// needBlockPlayer can set isBlocked; a blocked item is not loaded.
			needBlockPlayer(currentVideoPath);
			if (!isBlocked) {
				outSubtitlePath = null;

				if (playerListAdapter != null) {
					playerListAdapter.setSelectIndex(index);
				}
				player_playlist.setSelection(index);

				int decodeMode = initDataWhilePlayIndexOf(index);
				// -1 from initDataWhilePlayIndexOf means no saved mode, so one is chosen for the
				// path.
				if (decodeMode == -1) {
					decodeMode = mLocalDecodeModelLib.getDecodeModel(currentVideoPath);
				}
				setDecodeModelInfo(decodeMode);
				mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);
				mMoboVideoView.resetDecodeMode(decodeMode);
				player_decode_mode.setVisibility(View.VISIBLE);
				if (couldBeDownloaded()) {
					player_download.setVisibility(View.VISIBLE);
				} else {
					player_download.setVisibility(View.GONE);
				}
			}
		} else {
			stopPlayer(false); 
		}
	}

	@Override
	public void setDecodeModelInfo(int decodeMode) {
		super.setDecodeModelInfo(decodeMode);
		if (decodeMode == LocalDecodeModelLib.decode_mode_hard || (decodeMode == LocalDecodeModelLib.decode_mode_mediacodec)) {
			player_decode_mode.setText(getString(R.string.player_decode_hard));
			player_decode_decode_priority.setVisibility(View.GONE);
		} else {
			player_decode_mode.setText(getString(R.string.player_decode_soft));
			player_decode_decode_priority.setVisibility(View.VISIBLE);

			if (priorityTitleArray != null && currentLocalVideoData != null && currentLocalVideoData.decodePriority < priorityTitleArray.length) {
				player_decode_decode_priority.setText(priorityTitleArray[currentLocalVideoData.decodePriority]);
			}
		}

	}

	protected int lastX = 0;
	protected int allTime = 0;
	protected float seekTimerPerPixel = 0;

	protected boolean isVerticleDefault = true;

	protected RelativeLayout smallLayout = null;

	@Override
	public void addSubtitle(String path) {
		// A null path is ignored; after a subtitle is added, message 1111 shows the subtitle
		// button.
		if (path != null) {

			super.addSubtitle(path);

			mHandler.sendEmptyMessage(1111);
		}
	}

	@Override
	public void setSubtitle(int time) {
		super.setSubtitle(time);

		if (currentSubtitleBitmap != null) {
			player_subtitle_image.setImageBitmap(currentSubtitleBitmap);
			player_subtitle_image_3d.setImageBitmap(currentSubtitleBitmap);
		} else {
			player_subtitle_image.setImageBitmap(null);
			player_subtitle_image_3d.setImageBitmap(null);
		}

		if (lastSubtitleText != null && (!lastSubtitleText.equals(""))) {
			player_subtitle_textview.setText(Html.fromHtml(lastSubtitleText));
		} else {
			player_subtitle_textview.setText("");
		}

	}

	@Override
	protected void exchangeSubtitleType() {
	}

	@Override
	protected void set3DSubtitleVisible(boolean visible) {
		if (isImageSubtitle) {
			if (visible) {
				player_subtitle_image_3d.setVisibility(View.VISIBLE);
			} else {
				player_subtitle_image_3d.setVisibility(View.GONE);
			}
		} else {
			if (visible) {
				player_subtitle_textview_3d.setVisibility(View.VISIBLE);
			} else {
				player_subtitle_textview_3d.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Remembered so setViewsVisiblityOnScreenChanged can bring back the quick-seek bar after a
	 * rotation.
	 */
	protected boolean isQuickSeekVisible = false;

	/**
	 * One popup listener serves every popup menu and tells them apart by the button they were
	 * opened from.
	 */
	protected PopupWindowCreateLib.OnPopwindowSelectedListener mOnPopwindowSelectedListener = new PopupWindowCreateLib.OnPopwindowSelectedListener() {

		@Override
		public void selectItem(int index, PopupWindow popWindow, View parentView) {
			// popupWindow关闭
			if (popWindow != null) {
				popWindow.dismiss();
			}

			if (parentView == player_resize) {
				displayMode = index;
				// Items 5 and 6 pause playback and open a dialog (a scale dialog or the
				// multi-finger choice); the rest go through the decrement-then-exchange pairing.
				if ((index != 5) && (index != 6)) {
					displayMode -= 1;
					exchangePlayerScale();
				} else {
					if (player_state == 0) {
						exchangePlayState();
					}
					if (index == 5) {
						showScaleDialog();
					} else {

						SortDialogCreateLib mSortDialogCreateLib = new SortDialogCreateLib(PlayerActivity.this, R.array.multi_finger_operation_item);
						mSortDialogCreateLib.setTitle(getString(R.string.player_scale_multi_finger));
						mSortDialogCreateLib.showDialog(mOnSortItemChangedListener, gestureAdjustScaleSelectIndex);
					}

				}
			} else if (parentView == player_subtitle) {
				if (currentLocalVideoData != null) {
					currentLocalVideoData.subtitleSelectedIndex = index;
					currentLocalVideoData.exchangeSubtitleSelectState(index);
					exchangeSubtitle(true);
				}
			} else if (parentView == player_sound_track) {
				exchangeAudioTrack(index);
			} else if (parentView == player_decode_mode) {
				if ((mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) || (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec)) {
					currentDecodeModeIndex = 0;
				} else {
					currentDecodeModeIndex = 1;
				}
				// Switching decoders reloads the path in the new mode; only hardware keeps
				// playFlag. The mode stored here is the old one, which afterChanged replaces after
				// the reload.
				if (index != currentDecodeModeIndex) {
					player_loading_layout.setVisibility(View.VISIBLE);
					mMoboVideoView.pause();
					mMoboVideoView.stop();

					int decodeMode = MoboVideoView.decode_mode_hard;
					if (index == 0) {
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
					if (index == 0) {
						flag = playFlag;
					}
					mMoboVideoView.setVideoPath(currentVideoPath, videoParams, flag);
					mMoboVideoView.resetDecodeMode(decodeMode);

				}
			} else if (player_decode_decode_priority == parentView) {

				// A new priority is applied by re-running the current decode mode.
				currentLocalVideoData.decodePriority = index;
				mMoboVideoView.setDecodePriority(index);
				mMoboVideoView.resetDecodeMode(mMoboVideoView.getDecodeMode());
			} else if (parentView == player_definition) {
				if (index != mOnlineVideoDataLib.getSelectIndex()) {
					mOnlineVideoDataLib.selectIndexOf(index);

					player_definition.setText(mOnlineVideoDataLib.getSelectDefinitionTitle());
					// A new definition plays its URL from the current position, saved as the
					// resume point that afterChanged seeks to.
					currentVideoPath = mOnlineVideoDataLib.getSelectDefinitionUrl();

					currentTime = mMoboVideoView.getCurrentPosition() / 1000;

					if (currentLocalVideoData != null) {
						currentLocalVideoData.lastEndTime = currentTime;
					}
					mMoboVideoView.setVideoPath(currentVideoPath, videoParams, playFlag);
					mMoboVideoView.resetDecodeMode(mMoboVideoView.getDecodeMode());
				}
			} else if (player_play_mode == parentView) {
				play_recyle_mode = index;
				exchangePlayerRecyleMode(false);
			}
		}

		@Override
		public void onOptionalStateChanged(boolean selected, View parentView) {

		}

		@Override
		public void onScrolling(View parentView) {
			screenViewShowTime = 0;

		}

	};

	/**
	 * Sets the loop icon and, unless justChangeBg, shows a toast; mode 4 also opens the A-B
	 * dialog, and mode 5 shares mode 3's single-loop icon and toast.
	 */
	protected void exchangePlayerRecyleMode(boolean justChangeBg) {
		super.exchangePlayerRecyleMode();
		switch (play_recyle_mode) {
		case 0:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_loop_off);
			}
			player_play_mode.setImageResource(R.drawable.play_mode_off);
			break;
		case 1:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_loop_list);
			}
			player_play_mode.setImageResource(R.drawable.play_mode_list);
			break;
		case 2:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_random);
			}
			player_play_mode.setImageResource(R.drawable.play_mode_random);
			break;
		case 3:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_loop_single);
			}
			player_play_mode.setImageResource(R.drawable.play_mode_single);
			break;
		case 4:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_loop_partly);
				TvPlayerLoopDialogLib mTvPlayerLoopDialogLib = new TvPlayerLoopDialogLib(PlayerActivity.this);
				mTvPlayerLoopDialogLib.setDialogClickListener(mDialogClickListener);
				mTvPlayerLoopDialogLib.showDialog();
			}
			player_play_mode.setImageResource(R.drawable.play_mode_ab);
			break;
		case 5:
			if (!justChangeBg) {
				Global.showToast(this, R.string.tv_player_loop_single);
			}
			player_play_mode.setImageResource(R.drawable.play_mode_single);
			break;
		}
	}

	/**
	 * Cycles the fast-forward speed 1, 2, 4, 6, 8 and back to 1 (8 + 2 = 10 is over 8), then
	 * starts or stops the speed timer.
	 */
	void changeSpeed() {
		if (current_forward_speed == 1) {
			current_forward_speed = 2;
		} else {
			current_forward_speed += 2;
			if (current_forward_speed > 8) {
				current_forward_speed = 1;
			}
		}

		switch (current_forward_speed) {

		case 1:
			player_speed.setImageResource(R.drawable.player_speed_x1);
			break;
		case 2:
			player_speed.setImageResource(R.drawable.player_speed_x2);
			break;
		case 4:
			player_speed.setImageResource(R.drawable.player_speed_x4);
			break;
		case 6:
			player_speed.setImageResource(R.drawable.player_speed_x6);
			break;
		case 8:
			player_speed.setImageResource(R.drawable.player_speed_x8);
			break;
		}

		current_speed = current_forward_speed;
		startSpeedTimer();
	}

	/**
	 * Resumes playback paused before the dialog opened, and saves the choice per file under path +
	 * "-gesture_index-".
	 */
	protected SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {

		@Override
		public void onChanged(int gestureAdjustIndex) {

			exchangePlayState();

			gestureAdjustScaleSelectIndex = gestureAdjustIndex;
			SharedPreverenceLib.saveSetting(PlayerActivity.this, currentVideoPath + "-gesture_index-", gestureAdjustScaleSelectIndex);
		}
	};

	protected void showScreenShotDialog(final Bitmap bitmap, final String absPath) {
		// The preview is skipped once the activity is finishing.
		if (!isFinishing()) {
			new ScreenShotDialogLib(PlayerActivity.this, bitmap, absPath, Global.getNameOf(currentVideoPath)).showDialog();
		}
	}

	/**
	 * If the caller that started this for a result is MainInterface, its floating window is
	 * hidden; getCallingActivity is null when not started for a result, and the resulting
	 * exception is caught and printed.
	 */
	public void hidenFloatWindowOutside() {

		try {
			ComponentName cName = getCallingActivity();
			final String fromClass = cName.flattenToShortString().replace("/", "");
			if (fromClass != null && fromClass.contains("MainInterface") && MainInterface.getInstance() != null) {
				MainInterface.getInstance().hideFloatWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a one-time notice about float-window permission on one device brand, unless a dialog
	 * tagged "wifi_notify" is held; the checkbox decides whether it stays dismissed.
	 */
	protected boolean showXiaomiNotify() {
		hasChecked = Global.parseBoolean(SharedPreverenceLib.getByKey("has_xiaomi_checked", false).toString());
		if (!hasChecked) {
			String info = Build.BRAND;
			if (info != null && info.contains("Xiaomi")) {
				if (!(mNormalDialogLib != null && "wifi_notify".equals(mNormalDialogLib.getTag()))) {

					mNormalDialogLib = new NormalDialogLib(this);
					mNormalDialogLib.setTag("xiaomi");
					mNormalDialogLib.setMessage(String.format(getString(R.string.player_notify_xiaomi_float), getString(R.string.app_name)));
					mNormalDialogLib.setCheckBoxVisible(View.VISIBLE, mOnCheckedChangeListener);
					mNormalDialogLib.setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener);
					mNormalDialogLib.setNegativeButton(getString(R.string.player_to_setting));
					mNormalDialogLib.setPositiveButton(getString(R.string.ok));
					mNormalDialogLib.showDialog();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * In the resume dialog, ticking the box shows a second line saying the choice will be
	 * remembered.
	 */
	protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mNormalDialogLib != null) {
				if (mNormalDialogLib.getTag().equals("xiaomi")) {

				} else {
					if (mNormalDialogLib.getTag().equals("progress")) {
						if (isChecked) {
							mNormalDialogLib.setMessage_2(getString(R.string.player_play_progress_restore));
						} else {
							mNormalDialogLib.setMessage_2("");
						}
					}
				}
			}
		}
	};

	/**
	 * Asks whether to start from the beginning (positive) or from the last end (negative);
	 * playback stays paused until a choice is made or the dialog is cancelled.
	 */
	protected void showProgressDialog() {
		mNormalDialogLib = new NormalDialogLib(this);
		mNormalDialogLib.setTag("progress");
		mNormalDialogLib.setMessage(getString(R.string.player_play_progress_dialog_msg));
		mNormalDialogLib.setCheckBoxVisible(View.VISIBLE, mOnCheckedChangeListener);
		mNormalDialogLib.setCheckBoxText(getString(R.string.player_play_progress_default_setting));
		mNormalDialogLib.setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener);
		mNormalDialogLib.setPositiveButton(getString(R.string.player_play_progress_dialog_start));
		mNormalDialogLib.setNegativeButton(getString(R.string.player_play_progress_dialog_lastend));
		mNormalDialogLib.showDialog();
	}

	NormalDialogLib.OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = new NormalDialogLib.OnNormalDialogButtonClickListener() {
		@Override
		public void onPositiveButtonClicked() {
			if (mNormalDialogLib != null) {
				if (mNormalDialogLib.getTag().equals("xiaomi")) {
					// For the notice, the checkbox state is saved, so a ticked box stops it from
					// showing again.
					SharedPreverenceLib.saveSetting(PlayerActivity.this, "has_xiaomi_checked", mNormalDialogLib.isChecked());
				} else {
					if (mNormalDialogLib.getTag().equals("progress")) {
						// Start from the beginning: type 0 is saved if ticked, else 2, then
						// playback seeks to 0.
						setProgressData(mNormalDialogLib.isChecked(), 0);
						seekTo(0);
					}
				}
			}
			mNormalDialogLib = null;
		}

		@Override
		public void onNegativeButtonClicked() {

			if (mNormalDialogLib != null) {
				if (mNormalDialogLib.getTag().equals("xiaomi")) {
					SharedPreverenceLib.saveSetting(PlayerActivity.this, "has_xiaomi_checked", mNormalDialogLib.isChecked());
					// Opens this package's app-details settings, falling back to the general
					// application settings screen if that fails.
					try {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", "com.talrolio.moboplayer.android.nil", null);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) { 
						Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
						startActivity(intent);
					}
				} else {
					if (mNormalDialogLib.getTag().equals("progress")) {
						// Resume: type 1 is saved if ticked, else 2, then playback seeks to the
						// saved resume point.
						setProgressData(mNormalDialogLib.isChecked(), 1);
						seekTo(currentLocalVideoData.lastEndTime);
					}
				}
			}

			mNormalDialogLib = null;
		}

		@Override
		public void onCancel() {
			// Cancelling the dialog resumes playback.
			start();
		}

		// Ticked remembers the choice (0 from start, 1 resume); unticked keeps 2 so the dialog
		// asks again next time.
		void setProgressData(boolean isChecked, int type) {
			if (isChecked) {
				default_player_seek_type = type;
			} else {
				default_player_seek_type = 2;
			}
			SharedPreverenceLib.saveSetting(PlayerActivity.this, "default_player_seek_type", default_player_seek_type);
			start();
		}
	};

	boolean couldBeDownloaded() {
		if (currentVideoPath != null && currentVideoPath.startsWith("http://")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any earlier speed timer is cancelled; at a speed other than 1, message 1112 is sent every
	 * 300 ms after a one-second delay.
	 */
	protected void startSpeedTimer() {
		if (mSpeedTimer != null) {
			mSpeedTimer.cancel();
		}
		if (current_forward_speed != 1) {
			mSpeedTimer = new Timer();
			mSpeedTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(1112);
				}
			}, 1000, 300);
		}
	}

	/**
	 * Requests lasting focus on the music stream and reports whether it was granted.
	 */
	public boolean requestAudioFocus() {
		boolean audioFocusStatus = true;
		int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mAudioManager.setParameters("bgm_state=true");
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.i("Mobo-AudioFocus:", "Audio focus request--> Gainted");
		} else {
			Log.i("Mobo-AudioFocus:", "AudioManager.FAIL code=" + result);
			audioFocusStatus = false;
		}
		return audioFocusStatus;
	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Regaining focus resumes only if the state is still marked playing (0).
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Log.i("Mobo-AudioFocus:", "Audio focus --> Gain");
				if (player_state == 0) {
					start();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Log.i("Mobo-AudioFocus:", "Audio focus --> Loss transient");

				// A short loss closes the floating window after saving the position, or unlocks
				// the screen, and then pauses.
				if (isFloatWindowMode) {

					if (mWindowCreateLib != null) {
						if (currentLocalVideoData != null) {
							currentLocalVideoData.lastEndTime = mMoboVideoView.getCurrentPosition() / 1000;
						}
						mWindowCreateLib.removeView();
					}

				} else {
					if (stateLocked) {
						lockOrUnlock();
					}
				}
				pause();

			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// A lasting loss pauses and gives focus up for good.
				Log.i("Mobo-AudioFocus:", "Audio focus --> loss");
				pause();
				mAudioManager.setParameters("bgm_state=false");
				mAudioManager.abandonAudioFocus(afChangeListener);
			}
		}
	};
}
