/*
 * Runs the remote-control player screen: it inflates the TV layout, sends every control button to
 * one click listener, and drives a MoboVideoView inserted at index 0 of tv_player_view_layout.
 * Keys arrive through dispatchKeyEvent, which acts on key-up and routes the D-pad to the playlist
 * gallery, to focus moves among the buttons, or to 60-second seeks. A one-second Timer posts
 * message 1110 so that refrushScreen updates the time labels, seek bar and subtitles on the main
 * thread and hides the control bars after 15 idle ticks. A second Timer posts 1112 to drive fast
 * play. The loop, audio, scale, decoder and two-level subtitle popups all report to
 * mOnPopwindowSelectedListener, and subtitle settings are saved through SharedPreverenceLib, some
 * of them keyed by the current video path.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.adapter.PlayerListAdapter;
import com.talrolio.moboplayer.android.nil.lib.AudioPassthroughLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.SortDialogCreateLib;
import com.talrolio.moboplayer.android.nil.view.TvPlayerLoopDialogLib;
import com.talrolio.moboplayer.android.nil.view.TvPlayerSeekDialogLib;
import com.talrolio.moboplayer.android.nil.view.VerticalGallery;
import com.talrolio.moboplayer.android.nil.view.VerticalGalleryAdapterView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on PlayerActivityBase, which supplies the shared state used here but not declared here,
 * such as mMoboVideoView, playList, playingIndex, player_state, the show and hide animations, and
 * the popup creators.
 */
public class TvPlayerActivity extends PlayerActivityBase {

	/**
	 * Direction codes accepted by focusDirection.
	 */
	protected final int focus_dir_up = 1101, focus_dir_left = 1103,
			focus_dir_down = 1102, focus_dir_right = 1104;

	RelativeLayout tv_player_layout, tv_player_top_layout,
			tv_player_center_layout;
	FrameLayout tv_player_view_layout;

	LinearLayout tv_player_bottom_layout, tv_subtitle_layout,
			tv_text_subtitle_layout, tv_image_subtitle_layout,
			tv_player_volume_layout;

	SeekBar tv_player_seek_bar;

	TextView tv_player_video_name, tv_player_current_time, tv_player_rest_time,
			tv_player_volume_text, tv_player_center_text;

	Button tv_player_jump_to, tv_player_recyle_mode, tv_player_audio,
			tv_player_speed_backword, tv_player_prev, tv_player_play,
			tv_player_next, tv_player_speed_forward, tv_player_scale,
			tv_player_3d, tv_player_subtitle, tv_player_volume_decrease,
			tv_player_increase, tv_player_decoder, tv_play_list,
			tv_player_stereo;

	ImageView tv_player_volume_image, tv_subtitle_image, tv_subtitle_image_3d;

	TextView tv_subtitle_text, tv_subtitle_text_3d;
	ProgressBar loading;

	/**
	 * Button that had focus at the last LEFT or RIGHT key-up. DPAD_DOWN returns focus to it when
	 * no button is focused, and falls back to the play button while it is null.
	 */
	View lastFocusedView = null;

	/**
	 * Centered wrap-content parameters used each time music_bg is added to the video frame for an
	 * audio file.
	 */
	FrameLayout.LayoutParams musicParams = null;
	/**
	 * Vertical gallery over playList. While it is shown, the UP, DOWN, LEFT, RIGHT, ENTER and BACK
	 * keys act on it instead of on the control buttons.
	 */
	VerticalGallery tv_player_playlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// The layout must be inflated before initViews looks up views, and initTvSetting writes
		// saved subtitle color, size and gravity into those views, so these three steps must run
		// in this order.
		setContentView(R.layout.activity_player_tv);
		initViews();
		initTvSetting();

		// Playback begins here only when the inherited needToPlay flag is set.
		if (needToPlay)
			startPlay();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Playback resumes when the activity returns from being stopped, unless it was paused.
		if (mMoboVideoView != null && player_state == 0)
			mMoboVideoView.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pausing on stop pairs with onRestart, which resumes only when player_state is 0.
		if (mMoboVideoView != null)
			mMoboVideoView.pause();
	}

	@Override
	public void onDestroy() {
		// Both timers are cancelled first, so no new tick messages are posted while the activity
		// is torn down.
		cancelTimer();
		cancelSpeedTimer();
		super.onDestroy();
		if (mMoboVideoView != null)
			mMoboVideoView.stop();
		// Passthrough is switched off again on exit when this screen turned it on, because the
		// setting lives in the shared AudioPassthroughLib instance.
		if (isAudioPassthroughEnabled) {
			setAudioPassThroughEnabled(false);
		}
		saveSetting();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-up events do all the work below. For other actions, BACK is reported as unhandled,
		// volume keys are consumed so the system does not change the volume a second time, and
		// every other key goes to super, which keeps the framework's default focus movement.
		boolean isHandled = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (action == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				adjustVolume(1);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				adjustVolume(-1);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Any navigation key resets the idle counter, so the bars stay up for another 15
				// ticks of refrushScreen.
				screenViewShowTime = 0;
				// With the playlist open, UP moves its selection one row up and stops at row 0.
				if (tv_player_playlist.isShown()) {
					int y = tv_player_playlist.getSelectedItemPosition();
					if (y > 0)
						tv_player_playlist.setSelection(y - 1);
					break;
				}
				// isFocused returns the focused control button, or null when focus is elsewhere,
				// for example on the top bar.
				View view = isFocused();
				if (view == null) {
					// With no button focused, the first UP moves focus to the top bar. A later UP,
					// while the top bar already holds focus, only shows the hidden controls.
					if (!tv_player_top_layout.isFocused()) {
						tv_player_top_layout.requestFocus();
						break;
					}

					if (!visibilityOfScreenView) {
						exchangeScreenViewVisiblity();
					}
					break;
				}
				// A focused button hands its focus to the top bar.
				view.clearFocus();
				tv_player_top_layout.requestFocus();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				screenViewShowTime = 0;
				if (tv_player_playlist.isShown()) {
					int y = tv_player_playlist.getSelectedItemPosition();
					// DOWN moves the playlist selection one row down and stops at the last row,
					// getCount() - 1.
					if (y < tv_player_playlist.getCount() - 1)
						tv_player_playlist.setSelection(y + 1);
					break;
				}
				// With no button focused, DOWN shows the controls and puts focus and the selected
				// state back on the remembered button, or on play if none is remembered.
				if (isFocused() == null) {
					if (!visibilityOfScreenView) {
						exchangeScreenViewVisiblity();
					}
					if (lastFocusedView == null)
						lastFocusedView = tv_player_play;
					lastFocusedView.setSelected(true);
					lastFocusedView.requestFocus();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				screenViewShowTime = 0;
				View v = isFocused();
				// With no button focused, LEFT either takes focus off the open playlist or jumps
				// 60 seconds back through adjustProgress.
				if (v == null) {
					if (tv_player_playlist.isShown()) {
						tv_player_playlist.clearFocus();
						break;
					}
					adjustProgress(-1);
					break;
				}
				// A button has focus, so it is remembered for the next DOWN.
				lastFocusedView = isFocused();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				screenViewShowTime = 0;
				// With no button focused, RIGHT moves into the open playlist and selects the item
				// that is playing, or else jumps 60 seconds forward.
				if (isFocused() == null) {
					if (tv_player_playlist.isShown()) {
						tv_player_playlist.requestFocus();
						tv_player_playlist.setSelection(playingIndex);
						break;
					}
					adjustProgress(1);
					break;
				}
				lastFocusedView = isFocused();
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// With no button focused, ENTER clicks the selected playlist row, or toggles play
				// while the controls are visible, or else shows them. With a button focused, the
				// key is routed to the same click listener that touch uses.
				View v1 = isFocused();
				if (v1 == null) {
					if (tv_player_playlist.isShown()) {
						tv_player_playlist.performItemClick(
								tv_player_playlist.getFocusedChild(),
								tv_player_playlist.getSelectedItemPosition(),
								0);
						break;
					}

					if (visibilityOfScreenView) {
						exchangePlayState();
						break;
					}
					exchangeScreenViewVisiblity();
					break;
				}
				mOnClickListener.onClick(v1);
				break;
			case KeyEvent.KEYCODE_BACK:
				// BACK first closes an open playlist. The hide animation's end callback sets it
				// GONE. Only when the playlist is closed does BACK end playback.
				if (tv_player_playlist.isShown()) {
					tv_player_playlist.startAnimation(hideAnimation_lock_screen_button);
					break;
				}
				stopPlayer();
				break;
			case KeyEvent.KEYCODE_MENU:
				exchangeScreenViewVisiblity();
				break;
			}
		} else {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				isHandled = false;
			} else if (KeyEvent.KEYCODE_VOLUME_DOWN != keyCode
					&& KeyEvent.KEYCODE_VOLUME_UP != keyCode) {
				isHandled = super.dispatchKeyEvent(event);
			}
		}
		return isHandled;
	}

	/**
	 * Looks up every view, builds music_bg in code because it is not part of the layout, attaches
	 * the shared listeners, and shows the playing row in the playlist.
	 */
	private void initViews() {
		tv_player_layout = (RelativeLayout) findViewById(R.id.tv_player_layout);
		tv_player_view_layout = (FrameLayout) findViewById(R.id.tv_player_view_layout);
		tv_player_top_layout = (RelativeLayout) findViewById(R.id.tv_player_top_layout);
		tv_player_bottom_layout = (LinearLayout) findViewById(R.id.tv_player_bottom_layout);
		tv_player_video_name = (TextView) findViewById(R.id.tv_player_video_name);
		tv_player_current_time = (TextView) findViewById(R.id.tv_player_current_time);
		tv_player_rest_time = (TextView) findViewById(R.id.tv_player_rest_time);
		tv_player_seek_bar = (SeekBar) findViewById(R.id.tv_player_seek_bar);
		tv_player_jump_to = (Button) findViewById(R.id.tv_player_jump_to);
		tv_player_recyle_mode = (Button) findViewById(R.id.tv_player_recyle_mode);
		tv_player_audio = (Button) findViewById(R.id.tv_player_audio);
		tv_player_speed_backword = (Button) findViewById(R.id.tv_player_speed_backword);
		tv_player_prev = (Button) findViewById(R.id.tv_player_prev);
		tv_player_play = (Button) findViewById(R.id.tv_player_play);
		tv_player_next = (Button) findViewById(R.id.tv_player_next);
		tv_player_speed_forward = (Button) findViewById(R.id.tv_player_speed_forward);
		tv_player_scale = (Button) findViewById(R.id.tv_player_scale);
		tv_player_3d = (Button) findViewById(R.id.tv_player_3d);
		tv_player_subtitle = (Button) findViewById(R.id.tv_player_subtitle);
		tv_player_decoder = (Button) findViewById(R.id.tv_player_decoder);
		tv_player_volume_decrease = (Button) findViewById(R.id.tv_player_volume_decrease);
		tv_player_increase = (Button) findViewById(R.id.tv_player_increase);
		tv_player_stereo = (Button) findViewById(R.id.tv_player_stereo);
		tv_play_list = (Button) findViewById(R.id.tv_play_list);

		// music_bg is only created here. afterChanged adds it to the video frame when the new path
		// is music.
		music_bg = new ImageView(this);
		music_bg.setBackgroundResource(R.drawable.player_music_bg);
		musicParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		musicParams.gravity = Gravity.CENTER;

		// With the seek bar never focusable, D-pad focus skips it, and LEFT and RIGHT seeks go
		// through adjustProgress instead.
		tv_player_seek_bar.setFocusable(false);
		tv_player_seek_bar.setFocusableInTouchMode(false);

		tv_player_volume_layout = (LinearLayout) findViewById(R.id.tv_player_volume_layout);
		tv_player_volume_image = (ImageView) findViewById(R.id.tv_player_volume_image);
		tv_player_volume_text = (TextView) findViewById(R.id.tv_player_volume_text);
		tv_player_center_text = (TextView) findViewById(R.id.tv_player_center_text);
		// The volume overlay stays hidden until adjustVolume shows it. refrushScreen hides it
		// again after a few ticks.
		tv_player_volume_layout.setVisibility(View.GONE);

		tv_subtitle_text = (TextView) findViewById(R.id.tv_subtitle_text);
		tv_subtitle_text_3d = (TextView) findViewById(R.id.tv_subtitle_text_3d);
		tv_subtitle_layout = (LinearLayout) findViewById(R.id.tv_subtitle_layout);
		// The 3D subtitle copies stay hidden until set3DSubtitleVisible(true) is called.
		tv_subtitle_text_3d.setVisibility(View.GONE);
		tv_text_subtitle_layout = (LinearLayout) findViewById(R.id.tv_text_subtitle_layout);
		tv_image_subtitle_layout = (LinearLayout) findViewById(R.id.tv_image_subtitle_layout);
		tv_subtitle_image = (ImageView) findViewById(R.id.tv_subtitle_image);
		tv_subtitle_image_3d = (ImageView) findViewById(R.id.tv_subtitle_image_3d);
		tv_subtitle_image_3d.setVisibility(View.GONE);

		tv_player_playlist = (VerticalGallery) findViewById(R.id.tv_player_playlist);
		playerListAdapter = new PlayerListAdapter(this, playList);
		tv_player_playlist.setAdapter(playerListAdapter);

		// A grey shadow, radius 2 with no offset, keeps the subtitle text readable over bright
		// frames.
		tv_subtitle_text.setShadowLayer(2, 0, 0, 0xFF888888);
		tv_subtitle_text_3d.setShadowLayer(2, 0, 0, 0xFF888888);

		loading = (ProgressBar) findViewById(R.id.loading);

		tv_player_jump_to.setOnClickListener(mOnClickListener);
		tv_player_recyle_mode.setOnClickListener(mOnClickListener);
		tv_player_audio.setOnClickListener(mOnClickListener);
		tv_player_speed_backword.setOnClickListener(mOnClickListener);
		tv_player_prev.setOnClickListener(mOnClickListener);
		tv_player_play.setOnClickListener(mOnClickListener);
		tv_player_next.setOnClickListener(mOnClickListener);
		tv_player_speed_forward.setOnClickListener(mOnClickListener);
		tv_player_scale.setOnClickListener(mOnClickListener);
		tv_player_3d.setOnClickListener(mOnClickListener);
		tv_player_subtitle.setOnClickListener(mOnClickListener);
		tv_player_volume_decrease.setOnClickListener(mOnClickListener);
		tv_player_increase.setOnClickListener(mOnClickListener);
		tv_player_decoder.setOnClickListener(mOnClickListener);
		tv_player_view_layout.setOnClickListener(mOnClickListener);
		tv_play_list.setOnClickListener(mOnClickListener);
		tv_player_stereo.setOnClickListener(mOnClickListener);

		tv_player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		initAnimation();

		// Item clicks are only wired up when there is at least one entry, and the adapter marks
		// the playing index as selected.
		if (playList != null && playList.size() > 0) {
			playerListAdapter.setSelectIndex(playingIndex);
			tv_player_playlist.setOnItemClickListener(mOnItemClickListener);
			tv_player_playlist.scrollTo(0, 0);
		}
	}

	protected void initTvSetting() {
		// Passing true refreshes the loop-mode icon without a toast or the partial-loop dialog.
		exchangePlayerRecyleMode(true);
		// Each call loads a cached index from preferences when its field is still -1. Row 5 also
		// applies the gravity and row 6 sets the subtitle character set as side effects. With
		// nothing saved, color and size load 0, delay loads 6 and gravity loads 1.
		getSecondLevelSelectIndex(tv_player_subtitle, 2);
		getSecondLevelSelectIndex(tv_player_subtitle, 3);
		getSecondLevelSelectIndex(tv_player_subtitle, 4);
		getSecondLevelSelectIndex(tv_player_subtitle, 5);
		getSecondLevelSelectIndex(tv_player_subtitle, 6);

		// The loaded indices are pushed back through setSecondLevelSelectIndex, which applies
		// color, size, delay and gravity to the views and writes the values to preferences again.
		this.setSecondLevelSelectIndex(tv_player_subtitle, 2, textColorIndex);
		this.setSecondLevelSelectIndex(tv_player_subtitle, 3, textSizeIndex);
		this.setSecondLevelSelectIndex(tv_player_subtitle, 4,
				subtitle_delay_index);
		this.setSecondLevelSelectIndex(tv_player_subtitle, 5,
				subtitle_gravity_index);
	}

	@Override
	protected void initAnimation() {
		super.initAnimation();

		// All four animations share one listener, whose onAnimationEnd sets the final visibility
		// of the bars or the playlist.
		appearAnimation.setAnimationListener(mAnimationListener);
		hideAnimation.setAnimationListener(mAnimationListener);
		hideAnimation_lock_screen_button.setAnimationListener(mAnimationListener);
		appearAnimation_lock_screen_button
				.setAnimationListener(mAnimationListener);
	}

	@Override
	protected void startPlay() {
		// The decode mode from initPlayData picks how the video view is built.
		int decodeModel = initPlayData();
		initVideoView(decodeModel);

		// An .iso path goes to mountIso instead of straight to the video view.
		if (currentVideoPath.endsWith(".iso")) {
			mountIso(currentVideoPath);
		} else {
			// The video view is made non-focusable and disabled, so remote focus only moves among
			// the control buttons.
			mMoboVideoView.setFocusable(false);
			mMoboVideoView.setEnabled(false);
			mMoboVideoView
					.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
			// Index 0 puts the video at the bottom of the frame, so music_bg, added later, is
			// drawn over it.
			tv_player_view_layout.addView(mMoboVideoView, 0);
			mMoboVideoView.setVideoPath(currentVideoPath, videoParams,
					playFlag);
			setDecodeModelInfo(decodeModel);
		}
	}

	@Override
	protected void playIndexOf(int indexOf) {
		// Fast play stops before switching items, so a running speed timer does not act on the new
		// item.
		cancelSpeedTimer();
		playingIndex = indexOf;
		// An index at or past the end of the list ends the player instead of playing.
		if (playingIndex < playList.size()) {
			super.playIndexOf(indexOf);

			tv_player_view_layout.removeView(music_bg);

			// The loading spinner stays up until afterChanged or playFailed hides it.
			loading.setVisibility(View.VISIBLE);
			saveSetting();
			// needBlockPlayer can set isBlocked, and in that case the new path is not loaded here.
			needBlockPlayer(currentVideoPath);
			if (!isBlocked) {
				tv_player_playlist.setSelection(indexOf);
				playerListAdapter.setSelectIndex(indexOf);

				int decodeModel = initDataWhilePlayIndexOf(indexOf);
				// A result of -1 from initDataWhilePlayIndexOf means no mode was found for this
				// item, so the mode stored for the path in mLocalDecodeModelLib is used instead.
				if (decodeModel == -1) {
					decodeModel = mLocalDecodeModelLib
							.getDecodeModel(currentVideoPath);
				}

				setDecodeModelInfo(decodeModel);

				mMoboVideoView.setVideoPath(currentVideoPath, videoParams,
						playFlag);
				mMoboVideoView.resetDecodeMode(decodeModel);
			}
		} else {
			stopPlayer();
		}
	}

	@Override
	protected void exchangePlayState() {
		super.exchangePlayState();
		// After the base toggle, a nonzero player_state means paused, so playback resumes, and 0
		// means playing, so it pauses.
		if (player_state != 0)
			start();
		else
			pause();

	}

	/**
	 * Sets player_state to 0 for playing, shows the tv_play icon and keeps the screen on. It does
	 * nothing when there is no video view yet.
	 */
	protected void start() {
		if (mMoboVideoView != null) {
			mMoboVideoView.start();
			player_state = 0;
			tv_player_play.setBackgroundResource(R.drawable.tv_play);
			enableScreenOnSetting();
		}
	}

	/**
	 * Acts only when the view's play state is not 2. It sets player_state to 1, shows the tv_pause
	 * icon and releases the screen-on setting.
	 */
	protected void pause() {
		if (mMoboVideoView.getPlayState() != 2) {
			mMoboVideoView.pause();
			player_state = 1;
			tv_player_play.setBackgroundResource(R.drawable.tv_pause);
			releaseScreenOnSetting();
		}
	}

	@Override
	public void stopPlayer() {
		// Cancels both timers, stores the result intent once and finishes the activity.
		cancelTimer();
		cancelSpeedTimer();
		setResult();
		finish();
	}

	@Override
	protected void seekTo(int time) {
		// Time is in seconds, like currentTime and duration, and a negative value is ignored.
		if (time >= 0) {
			// A target within one second of the end, or of the partial-loop end, counts as
			// finishing. For example, with duration 120, seekTo(119) goes to end handling instead
			// of seeking.
			if (duration > 0
					&& (time >= duration - 1 || (isValidteLoopPart() && time >= recyle_partly_end_time - 1))) {
				// Loop mode 0 stops on a single item or the last item and otherwise advances.
				// Every other mode advances.
				if (play_recyle_mode == 0) {
					cancelTimer();
					if (playList == null || playList.size() == 1
							|| playingIndex == playList.size() - 1)
						stopPlayer();
					else
						playNextOrPrev(true);
				} else {
					playNextOrPrev(true);
				}
			} else {
				mMoboVideoView.seekTo(time);
			}
		}
	}

	protected void setResult() {
		// hasSetted guards the result, so only the first call stores it. The intent from
		// getResultIntent also carries the final playingIndex.
		if (!hasSetted) {
			hasSetted = true;
			Intent intent = getResultIntent();
			intent.putExtra("playingIndex", playingIndex);
			setResult(RESULT_OK, intent);
		}
	}

	// =========================时间与控制控件显示与隐藏相关
	protected void startTimer() {
		// Any earlier timer is cancelled before the new one starts. The first tick comes after 1
		// second and then every second.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask.run runs on the Timer's own thread, so it only posts 1110. mHandler
				// then calls refrushScreen on the thread that created the handler.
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
	 * Fast-play ticks start after 1 second and repeat every 300 ms. mHandler runs speedPlay for a
	 * 1112 tick only while the view's play state is 0.
	 */
	protected void startSpeedTimer() {
		if (mSpeedTimer != null)
			mSpeedTimer.cancel();
		// At speed 1 no timer is started, and any earlier one was already cancelled above.
		if (current_speed == 1)
			return;
		mSpeedTimer = new Timer();
		mSpeedTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1112);
			}
		}, 1000, 300);
	}

	protected void cancelSpeedTimer() {
		if (mSpeedTimer != null) {
			mSpeedTimer.cancel();
			mSpeedTimer = null;
		}
	}

	/**
	 * 刷新屏幕
	 */
	protected void refrushScreen() {
		// screenViewShowTime counts ticks since the last input, and every handler for key, click
		// or scroll input resets it. At 15 ticks the bars are hidden.
		screenViewShowTime++;
		if (screenViewShowTime >= 15) {
			if (visibilityOfScreenView) {
				exchangeScreenViewVisiblity();
			}
		}

		// The post-increment compares the old value, so after adjustVolume resets the counter to
		// 0, the overlays disappear on the fourth tick, when the value read is 3.
		if (volumeBrightnessViewShowTime++ >= 3) {
			volumeBrightnessViewShowTime = 0;
			if (tv_player_center_text.isShown())
				tv_player_center_text.setVisibility(View.GONE);
			if (tv_player_volume_layout.isShown())
				tv_player_volume_layout.setVisibility(View.GONE);
		}


		// Nothing below runs while the video is not playing. Duration and video size are read
		// lazily the first time they are still 0, and duration sets the seek bar's maximum in
		// seconds.
		if (mMoboVideoView.isPlaying()) {
			currentTime = mMoboVideoView.getCurrentPosition() / 1000;
			if (duration == 0) {
				duration = mMoboVideoView.getDuration() / 1000;
				tv_player_seek_bar.setMax(duration);
			}

			if (videoWidth == 0) {
				videoWidth = mMoboVideoView.getVideoWidth();
				videoHeight = mMoboVideoView.getVideoHeight();
			}

			// End detection uses the same one-second margin as seekTo. Mode 0 stops when there is
			// nothing next or automatic next-play is off. Other modes advance, and the return
			// skips updating labels for the item that just finished.
			if (duration > 0
					&& (currentTime >= duration - 1 || (isValidteLoopPart() && currentTime >= recyle_partly_end_time - 1))) {
				if (play_recyle_mode == 0
						&& (playList == null || playList.size() == 1
								|| playingIndex == playList.size() - 1 || !MainInterface.mSettingItem
									.isPlayNextAutomatic())) {
					stopPlayer();
				} else {
					playNextOrPrev(true);
					return;
				}
			} else {
				// The full length is stored once for local data. afterChanged compares it with
				// lastEndTime to decide whether to resume.
				if (currentLocalVideoData != null
						&& currentLocalVideoData.videoFullTime == 0) {
					currentLocalVideoData.videoFullTime = duration;
				}

				if (tv_player_seek_bar.isShown()) {
					tv_player_seek_bar.setProgress(currentTime);
					// Buffered progress only applies to online sources, from mOnlineVideoData or a
					// path that checkIsOnlineVideo accepts, and is shown as the secondary bar in
					// seconds.
					if (mOnlineVideoData != null
							|| LocalDecodeModelLib.getInstance(this)
									.checkIsOnlineVideo(currentVideoPath)) {
						int secondProgress = mMoboVideoView.getBufferedDuration() / 1000;
						tv_player_seek_bar.setSecondaryProgress(secondProgress);
						mMoboVideoView.couldBePlay();
					}
				}
				// speedPlay also runs on each normal tick, in addition to the 300 ms speed timer.
				speedPlay();
			}
			// lastEndTime follows playback every second, so a later afterChanged for this item can
			// seek back to it.
			if (currentLocalVideoData != null)
				currentLocalVideoData.lastEndTime = currentTime;
			if (MainInterface.mSettingItem.isShowSubtitle()) {
				tv_subtitle_layout.setVisibility(View.VISIBLE);
				setSubtitle(currentTime);
			} else {
				tv_subtitle_layout.setVisibility(View.GONE);
			}

			// Both labels take milliseconds. For example, at currentTime 600 of 3600, the
			// remaining label formats 3000000 ms.
			tv_player_current_time.setText(Global
					.formatTimeToHourAndMin(currentTime * 1000));
			tv_player_rest_time.setText(Global
					.formatTimeToHourAndMin((duration - currentTime) * 1000));

		}
	}

	void exchangeScreenViewVisiblity() {
		// The visibility flag flips at once, but the bars only change visibility in the animation
		// end callback.
		screenViewShowTime = 0;
		if (visibilityOfScreenView) {
			// Hiding the bars also closes any open single-choice or second-level popup and starts
			// hiding the playlist, so no menu is left floating without its bar.
			if (mSingleChoiceDialogCreateLib != null)
				mSingleChoiceDialogCreateLib.dismiss();
			visibilityOfScreenView = false;

			tv_player_top_layout.startAnimation(hideAnimation);
			tv_player_bottom_layout.startAnimation(hideAnimation);
			if (tv_player_playlist.isShown())
				tv_player_playlist
						.startAnimation(hideAnimation_lock_screen_button);

			if (mSingleChoiceDialogCreateLib != null
					&& !mSingleChoiceDialogCreateLib.isDismissed()) {
				mSingleChoiceDialogCreateLib.dismiss();
			}
			if (secondLevelPopupWindowCreateLib != null
					&& !secondLevelPopupWindowCreateLib.isDismissed()) {
				secondLevelPopupWindowCreateLib.dismiss();
			}
		} else {
			visibilityOfScreenView = true;

			tv_player_top_layout.startAnimation(appearAnimation);
			tv_player_bottom_layout.startAnimation(appearAnimation);
		}
	}

	@Override
	public void setDecodeModelInfo(int decodeModel) {
		super.setDecodeModelInfo(decodeModel);
		// The hard-decoder icon covers both hard and mediacodec modes. Every other mode shows the
		// soft icon.
		if (decodeModel != LocalDecodeModelLib.decode_mode_hard
				&& decodeModel != LocalDecodeModelLib.decode_mode_mediacodec) {
			tv_player_decoder.setBackgroundResource(R.drawable.tv_decode_soft);
		} else {
			tv_player_decoder.setBackgroundResource(R.drawable.tv_decoder_hard);
		}
	}

	/**
	 * Reads the size and duration, converting milliseconds to seconds, and the title. The title
	 * comes from local data when it exists and otherwise from the path through Global.getNameOf.
	 */
	protected void resetVideoInfo() {
		videoWidth = mMoboVideoView.getVideoWidth();
		videoHeight = mMoboVideoView.getVideoHeight();
		duration = mMoboVideoView.getDuration() / 1000;
		tv_player_seek_bar.setMax(duration);

		String name;
		if (currentLocalVideoData != null)
			name = currentLocalVideoData.name;
		else
			name = Global.getNameOf(currentVideoPath);

		tv_player_video_name.setText(name);
	}

	protected void adjustVolume(float disX) {
		volumeBrightnessViewShowTime = 0;
		tv_player_volume_layout.setVisibility(View.VISIBLE);
		tv_player_volume_image
				.setBackgroundResource(R.drawable.player_volume);
		tv_player_center_text.setVisibility(View.GONE);
		// The step is exactly one unit whatever the size of disX, and a zero disX only shows the
		// overlay. The result is clamped to 0 through maxVolume, so a press at maximum keeps
		// maxVolume.
		if (disX > 0) {
			volume++;
		} else if (disX < 0) {
			volume--;
		}

		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}
		// FLAG_REMOVE_SOUND_AND_VIBRATE applies the level without the system's sound or vibration
		// feedback.
		Global.lastVolume = volume;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		tv_player_volume_text.setText(volume + "");
	}

	protected synchronized void adjustProgress(int disX) {
		// Seeking only works while mTimer exists, meaning after afterChanged started it and before
		// a timer cancel.
		if (mTimer != null) {
			int adjust = 60;
			int current = currentTime;

			if (disX < 0)
				adjust = -adjust;
			// The jump is 60 seconds, clamped to duration when the length is known and to 0
			// otherwise. For example, at 3580 of 3600, RIGHT gives 3640, which is clamped to 3600,
			// and seekTo then treats that as the end.
			current += adjust;
			if (duration > 0 && current > duration)
				current = duration;
			else if (current < 0)
				current = 0;

			tv_player_center_text.setVisibility(View.VISIBLE);
			tv_player_volume_layout.setVisibility(View.GONE);
			String adjustString = null;
			if (disX > 0) {
				adjustString = "[+" + Global.formatTime(adjust) + "]";
			} else {
				adjustString = "[-" + Global.formatTime(adjust) + "]";
			}
			tv_player_center_text.setText(Global.formatTime(current)
					+ adjustString);
			tv_player_current_time.setText(Global
					.formatTimeToHourAndMin(current * 1000));
			tv_player_rest_time.setText(Global
					.formatTimeToHourAndMin((duration - current) * 1000));
			// currentTime is updated right away, so repeated presses add up before the next tick
			// reads the real position.
			seekTo(current);
			currentTime = current;
		}
	}

	protected void focusDirection(int direction) {
		switch (direction) {
		case focus_dir_up:

			break;
		case focus_dir_right:

			break;
		case focus_dir_down:

			break;
		case focus_dir_left:

			break;
		}
	}

	/**
	 * Checks the buttons in a fixed order and returns the first focused one, or null. Other views
	 * that can hold focus, such as the top bar and the playlist, never count.
	 */
	protected View isFocused() {
		return tv_player_jump_to.isFocused() ? tv_player_jump_to
				: tv_player_recyle_mode.isFocused() ? tv_player_recyle_mode
						: tv_player_audio.isFocused() ? tv_player_audio
								: tv_player_speed_backword.isFocused() ? tv_player_speed_backword
										: tv_player_prev.isFocused() ? tv_player_prev
												: tv_player_play.isFocused() ? tv_player_play
														: tv_player_next.isFocused() ? tv_player_next
																: tv_player_speed_forward.isFocused() ? tv_player_speed_forward
																		: tv_player_scale.isFocused() ? tv_player_scale
																				: tv_player_3d.isFocused() ? tv_player_3d
																						: tv_player_subtitle.isFocused() ? tv_player_subtitle
																								: tv_player_decoder.isFocused() ? tv_player_decoder
																										: tv_player_volume_decrease.isFocused() ? tv_player_volume_decrease
																												: tv_player_increase
																														.isFocused() ? tv_player_increase
																														: tv_play_list
																																.isFocused() ? tv_play_list
																																: tv_player_stereo.isFocused() ? tv_player_stereo
																																: null;
	}

	protected void exchangePlayerRecyleMode(boolean justChangeBg) {
		// The base no-argument version runs first, then the icon is chosen from play_recyle_mode.
		// A mode outside 0 to 4 leaves the icon unchanged.
		super.exchangePlayerRecyleMode();
		switch (play_recyle_mode) {
		case 0:
			if (!justChangeBg)
				Global.showToast(this,
						R.string.tv_player_loop_off);
			tv_player_recyle_mode
					.setBackgroundResource(R.drawable.tv_recyle_mode_no);
			break;
		case 1:
			if (!justChangeBg)
				Global.showToast(this,
						R.string.tv_player_loop_list);
			tv_player_recyle_mode
					.setBackgroundResource(R.drawable.tv_recyle_mode_list);
			break;
		case 2:
			if (!justChangeBg)
				Global.showToast(this, R.string.tv_player_random);
			tv_player_recyle_mode
					.setBackgroundResource(R.drawable.tv_recyle_mode_random);
			break;
		case 3:
			if (!justChangeBg)
				Global.showToast(this,
						R.string.tv_player_loop_single);
			tv_player_recyle_mode
					.setBackgroundResource(R.drawable.tv_recyle_mode_single);

			break;
		case 4:

			// Mode 4, with a toast requested, also opens the partial-loop dialog, which reports
			// back through mDialogClickListener.
			if (!justChangeBg) {
				Global.showToast(this,
						R.string.tv_player_loop_partly);
				TvPlayerLoopDialogLib mTvPlayerLoopDialogLib = new TvPlayerLoopDialogLib(
						this);
				mTvPlayerLoopDialogLib.setDialogClickListener(mDialogClickListener);
				mTvPlayerLoopDialogLib.showDialog();
			}
			tv_player_recyle_mode
					.setBackgroundResource(R.drawable.tv_recyle_mode_part);
			break;
		}
	}

	@Override
	protected void exchangePlayerScale() {
		// When the size is unknown it is read again from the view. Scaling is only applied once
		// both sides are positive. Callers decrement displayMode before calling this.
		if (videoHeight <= 0 || videoWidth <= 0) {
			videoWidth = mMoboVideoView.getVideoWidth();
			videoHeight = mMoboVideoView.getVideoHeight();
		}
		if (videoHeight > 0 && videoWidth > 0) {
			super.exchangePlayerScale();
			setVideoSize();
		}
	}

	@Override
	protected void setSubtitle(int currentTime) {
		// The bitmap and the text are both copied into the normal and the 3D views, so the 3D pair
		// always shows the same subtitle. Text is parsed as HTML, and null or empty text clears
		// both views.
		super.setSubtitle(currentTime);
		if (currentSubtitleBitmap != null) {
			tv_subtitle_image.setImageBitmap(currentSubtitleBitmap);
			tv_subtitle_image_3d.setImageBitmap(currentSubtitleBitmap);
		} else {
			tv_subtitle_image.setImageBitmap(null);
			tv_subtitle_image_3d.setImageBitmap(null);
		}

		if (lastSubtitleText == null || lastSubtitleText.equals("")) {
			tv_subtitle_text.setText("");
			tv_subtitle_text_3d.setText("");
		} else {
			tv_subtitle_text.setText(Html.fromHtml(lastSubtitleText));
			tv_subtitle_text_3d.setText(Html.fromHtml(lastSubtitleText));
		}
	}

	/**
	 * Applies lastVideoWidth and lastVideoHeight as centered frame layout parameters on the video
	 * view.
	 */
	void setVideoSize() {
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				lastVideoWidth, lastVideoHeight, Gravity.CENTER);
		mMoboVideoView.setLayoutParams(lp1);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Any click restarts the 15-tick hide countdown. Clicks are dispatched by view
			// identity, and popups are kept in mSingleChoiceDialogCreateLib so that hiding the
			// bars can dismiss them.
			screenViewShowTime = 0;
			if (view == tv_player_jump_to) {
				TvPlayerSeekDialogLib mTvPlayerSeekDialogLib = new TvPlayerSeekDialogLib(TvPlayerActivity.this);
				mTvPlayerSeekDialogLib.setDialogClickListener(mDialogClickListener);
				mTvPlayerSeekDialogLib.showDialog();
			} else if (view == tv_player_recyle_mode) {
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(
						TvPlayerActivity.this, R.array.loop_mode_item);
				mSingleChoiceDialogCreateLib.showDialog(
						tv_player_recyle_mode, play_recyle_mode,
						mOnPopwindowSelectedListener);
			} else if (view == tv_player_audio) {
				// The audio-track menu needs local video data to list tracks, so without it the
				// click does nothing.
				if (currentLocalVideoData != null) {
					mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(
							TvPlayerActivity.this,
							currentLocalVideoData.getSoundTrackList());
					mSingleChoiceDialogCreateLib.showDialog(
							tv_player_audio,
							currentLocalVideoData.soundTrackSelectedIndex,
							mOnPopwindowSelectedListener);
				}
			} else if (view == tv_player_speed_backword) {
				changeSpeed(false);
			} else if (view == tv_player_prev) {
				playNextOrPrev(false);
			} else if (view == tv_player_play) {
				exchangePlayState();
			} else if (view == tv_player_next) {
				playNextOrPrev(true);
			} else if (view == tv_player_speed_forward) {
				changeSpeed(true);
			} else if (view == tv_player_scale) {
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(TvPlayerActivity.this, R.array.player_scale);
				mSingleChoiceDialogCreateLib.showDialog(tv_player_scale, displayMode, mOnPopwindowSelectedListener);
			} else if (view == tv_player_3d) {
				// The 3D toggle only flips the flag and shows or hides the duplicate subtitle
				// views.
				is3DModel = !is3DModel;
				set3DSubtitleVisible(is3DModel);
			}
			else if(view == tv_player_subtitle){
				// The subtitle menu opens with no row preselected (-1). Its item listener opens
				// the second-level popups.
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(TvPlayerActivity.this, R.array.tv_subtitle_item);
				mSingleChoiceDialogCreateLib.setOnPopupwindowItemSelectedListener(mOnPopupwindowItemSelectedListener);
				mSingleChoiceDialogCreateLib.showDialog(tv_player_subtitle,-1,mOnPopwindowSelectedListener);
			}
			else if (view == tv_player_volume_decrease) {
				adjustVolume(-1);
			} else if (view == tv_player_increase) {
				adjustVolume(1);
			} else if (view == tv_player_decoder) {
				// Index 0 in the decode_mode menu stands for hard or mediacodec and index 1 for
				// soft. selectItem recomputes the same index to detect a change.
				if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
						|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
					currentDecodeModeIndex = 0;
				} else {
					currentDecodeModeIndex = 1;
				}

				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(TvPlayerActivity.this, R.array.decode_mode);
				mSingleChoiceDialogCreateLib.showDialog(tv_player_decoder,
						currentDecodeModeIndex, mOnPopwindowSelectedListener);
			} else if (tv_player_view_layout == view) {
				exchangeScreenViewVisiblity();
			} else if (tv_play_list == view) {
				// The playlist button toggles. When opening, the list is set VISIBLE before its
				// appear animation and takes focus from the button.
				if (tv_player_playlist.isShown()) {
					tv_player_playlist
							.startAnimation(hideAnimation_lock_screen_button);
				} else {
					tv_player_playlist.setVisibility(View.VISIBLE);
					tv_play_list.clearFocus();
					tv_player_playlist.requestFocus();
					tv_player_playlist
							.startAnimation(appearAnimation_lock_screen_button);
				}
			} else if (tv_player_stereo == view) {
				// Passthrough is flipped, and the flag only changes when the switch succeeds.
				setAudioPassThroughEnabled(!isAudioPassthroughEnabled);
			}
		}
	};

	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void afterChanged(String path) {
			// Runs once a new path is ready. It records the path and decode mode, sets the surface
			// buffer to the video size, and refreshes the decoder icon and title.
			currentVideoPath = path;
			if (currentLocalVideoData != null)
				currentLocalVideoData.lastDecodeMode = mMoboVideoView
						.getDecodeMode();
			initAutoSaveSetting(path);
			mMoboVideoView.getHolder().setFixedSize(
					mMoboVideoView.getVideoWidth(),
					mMoboVideoView.getVideoHeight());

			setDecodeModelInfo(mMoboVideoView.getDecodeMode());
			resetVideoInfo();
			// For files with several audio tracks, or hard decoding, volume is closed before start
			// and only restored after exchangeAudioTrack has selected the saved track further
			// down, under the same condition.
			if (currentLocalVideoData != null
					&& (currentLocalVideoData.audioMap.size() > 1
					|| currentLocalVideoData.lastDecodeMode == MoboVideoView.decode_mode_hard)) {
				closeVolume();
			}
			start();
			// The one-second tick begins only now, and adjustProgress depends on it.
			startTimer();
			loading.setVisibility(View.GONE);
			// Decrementing before exchangePlayerScale makes it apply the current display mode
			// again to the new video.
			displayMode--;
			exchangePlayerScale();
			if (LocalDecodeModelLib.checkIsMusic(path)) {
				// When music_bg is already one of the two children it is removed first, because
				// adding a view that still has a parent throws.
				if (tv_player_view_layout.getChildCount() == 2)
					tv_player_view_layout.removeView(music_bg);
				tv_player_view_layout.addView(music_bg, musicParams);
			} else {
				tv_player_view_layout.removeView(music_bg);
			}
			if (currentLocalVideoData != null) {
				// Resumes at lastEndTime only when more than 10 seconds remain. For example, with
				// full time 3600 and last end 3595, playback starts from the beginning.
				if (currentLocalVideoData.videoFullTime
						- currentLocalVideoData.lastEndTime > 10) {
					mMoboVideoView.seekTo(currentLocalVideoData.lastEndTime);
				}
				currentLocalVideoData.isNew = false;

				// The audio button is enabled when any audio tracks are mapped or the view decodes
				// in hard mode.
				if (currentLocalVideoData.audioMap.size() > 0
						|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) {
					tv_player_audio.setEnabled(true);
				} else {
					tv_player_audio.setEnabled(false);
				}
				// Delay and character set are kept per file, so they are read again for this one.
				characterSetIndex = subtitle_delay_index = -1;
				getSecondLevelSelectIndex(tv_player_subtitle, 6);
				setSecondLevelSelectIndex(tv_player_subtitle, 4, getSecondLevelSelectIndex(tv_player_subtitle, 4));

				exchangeSubtitle(false);
				if (currentLocalVideoData.audioMap.size() > 1
						|| currentLocalVideoData.lastDecodeMode == MoboVideoView.decode_mode_hard) {
					restoreVolume();
					exchangeAudioTrack(currentLocalVideoData.soundTrackSelectedIndex);
				}
			}
			// A nonzero player_last_state keeps the item paused after loading.
			if (player_last_state != 0) {
				pause();
			}
		}

		@Override
		public void beforeChange(String path) {

		}

		@Override
		public void playFailed(String path, int decodeMode) {
			// When hard decoding failed, only soft is recorded as the last mode and the icon is
			// refreshed. No toast is shown and no item change happens in that case.
			loading.setVisibility(View.GONE);
			if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard) {
				if (currentLocalVideoData != null)
					currentLocalVideoData.lastDecodeMode = LocalDecodeModelLib.decode_mode_soft;
				setDecodeModelInfo(mMoboVideoView.getDecodeMode());
			} else {
				if (currentLocalVideoData != null)
					currentLocalVideoData.lastDecodeMode = -1;
				// file:/ URIs are turned into plain paths. The "not existed" message is only
				// chosen for a local path under /mnt, /sdcard or file:/ whose file is missing.
				// Every other failure gets the generic message.
				File file = new File(path.startsWith("file:/") ? Uri.parse(path).getPath() : path);
				if (!(path.startsWith("/mnt") || path.startsWith("/sdcard") || path
						.startsWith("file:/")) || file.exists()) {
					Global.showToast(String.format(
							getString(R.string.player_play_failed),
							path), TvPlayerActivity.this);
				} else {
					Global.showToast(String.format(
							getString(R.string.player_file_not_existed),
							path), TvPlayerActivity.this);
				}
				// A single-item list ends the player. Otherwise the next item is tried.
				if (playList.size() == 1) {
					stopPlayer();
					finish();
				} else
					playNextOrPrev(true);
			}
		}

		@Override
		public void onPlayFinished(String path) {
			// A finished item always advances, whatever the loop mode.
			playNextOrPrev(true);
		}
	};

	protected void setAudioPassThroughEnabled(boolean isEnabled) {
		// Icon, decoder reset and flag change only on success. Resetting to the current decode
		// mode reloads playback so the new audio output takes effect. A failed disable is silent.
		boolean setSuccessed = AudioPassthroughLib.getInstance().setPassThroughEnabled(isEnabled);
		if(setSuccessed) {
			if(isEnabled) {
				Global.showToast(this, R.string.tv_audio_passthrough_open_successed);
				tv_player_stereo.setBackgroundResource(R.drawable.tv_stereo_2);
			}
			else {
				tv_player_stereo.setBackgroundResource(R.drawable.tv_stereo_1);
			}
			
			mMoboVideoView.resetDecodeMode(mMoboVideoView.getDecodeMode());
			
			this.isAudioPassthroughEnabled = isEnabled;
		}
		else {
			if(isEnabled) {
				Global.showToast(this, R.string.tv_audio_passthrough_open_failed);
			}
		}
	}
	PopupWindowCreateLib.OnPopwindowSelectedListener mOnPopwindowSelectedListener = new PopupWindowCreateLib.OnPopwindowSelectedListener() {
		@Override
		public void selectItem(int selectedIndex,PopupWindow popWindow,View relatedView) {
			// On the top-level subtitle menu (tag 0), a choice keeps the menu open and moves focus
			// right, as long as no second-level popup is open. Any other choice closes both
			// popups.
			if (relatedView == tv_player_subtitle && Global.parseInt(popWindow.getContentView().getTag().toString()) == 0) {
				if(mSingleChoiceDialogCreateLib != null && !mSingleChoiceDialogCreateLib.isDismissed() && (secondLevelPopupWindowCreateLib == null || secondLevelPopupWindowCreateLib.isDismissed())){
					mSingleChoiceDialogCreateLib.focusRight();
				}
			}
			else{
				if(mSingleChoiceDialogCreateLib!=null && !mSingleChoiceDialogCreateLib.isDismissed()){
		    		mSingleChoiceDialogCreateLib.dismiss();
		    	}
		    	if(secondLevelPopupWindowCreateLib!=null && !secondLevelPopupWindowCreateLib.isDismissed()){
		    		secondLevelPopupWindowCreateLib.dismiss();
		    	}
			}
			if (relatedView == tv_player_scale) {
				displayMode = selectedIndex;
				// Scale choices 5 and 6 pause playing video and open a dialog instead of
				// rescaling. The return skips the rescale, and the sort dialog's change callback
				// toggles play again.
				if (displayMode == 5 || displayMode == 6) {
					if (player_state == 0)
						exchangePlayState();
					if (displayMode == 5) {
						showScaleDialog();
					} else {
						SortDialogCreateLib mSortDialogCreateLib = new SortDialogCreateLib(
								TvPlayerActivity.this,
								R.array.multi_finger_operation_item);
						mSortDialogCreateLib
								.setTitle(getString(R.string.player_scale_multi_finger));
						mSortDialogCreateLib.showDialog(mOnSortItemChangedListener,
								gestureAdjustScaleSelectIndex);
					}
					return;
				}
				displayMode--;
				exchangePlayerScale();
			}
			 else if(relatedView == tv_player_subtitle) {
					// Level-1 popups are the ones created with setLevel(selectedIndex, 1).
					// upLevelIndex holds the top-menu row that opened them: row 1 is the
					// subtitle-track list, and rows 2 to 6 go to setSecondLevelSelectIndex.
					int upLevelDisplayTextId = Global.parseInt(popWindow.getContentView().getTag().toString());
					int upLevelIndex = Global.parseInt(popWindow.getContentView().getTag("upLevelIndex".hashCode()).toString());
					if(upLevelDisplayTextId == 1){
						if(upLevelIndex == 1){
							// 选择不同字幕显示项
							if (currentLocalVideoData != null) {
								currentLocalVideoData.subtitleSelectedIndex = selectedIndex;
								currentLocalVideoData
										.exchangeSubtitleSelectState(selectedIndex);
								exchangeSubtitle(true);
							}
						}
						else{
							setSecondLevelSelectIndex(relatedView, upLevelIndex, selectedIndex);
						}
					}
				} else if (relatedView == tv_player_audio) {
					exchangeAudioTrack(selectedIndex);
				}
				else if(relatedView == tv_player_decoder) {
					int HARD_DECODER = LocalDecodeModelLib.decode_mode_hard;
					if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard
							|| mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
						currentDecodeModeIndex = 0;
					} else {
						currentDecodeModeIndex = 1;
					}
					// The decoder only restarts when the chosen index differs from the current
					// one. The view is stopped, the path is loaded again, and the new mode is
					// applied. playFlag is kept for hard decoding and replaced by 0 for soft.
					if (selectedIndex != currentDecodeModeIndex) {
						loading.setVisibility(View.VISIBLE);
						mMoboVideoView.pause();
						mMoboVideoView.stop();
						if (selectedIndex == 0) {
							tv_player_decoder
									.setBackgroundResource(R.drawable.tv_decoder_hard);
							HARD_DECODER = LocalDecodeModelLib.decode_mode_hard;
						} else {
							tv_player_decoder
									.setBackgroundResource(R.drawable.tv_decode_soft);
							HARD_DECODER = LocalDecodeModelLib.decode_mode_soft;
						}
						if (currentLocalVideoData != null)
							currentLocalVideoData.lastDecodeMode = mMoboVideoView
									.getDecodeMode();
						int playFlag_ = selectedIndex == 0 ? playFlag : 0;
						mMoboVideoView.setVideoPath(currentVideoPath,
								videoParams, playFlag_);
						mMoboVideoView.resetDecodeMode(HARD_DECODER);
					}
				}
				else if (tv_player_recyle_mode == relatedView) {
					// Loop mode takes the row index directly and refreshes with a toast, which for
					// mode 4 also opens the partial-loop dialog.
					play_recyle_mode = selectedIndex;
					exchangePlayerRecyleMode(false);
				}

		}

		@Override
		public void onOptionalStateChanged(boolean isChecked, View relatedView) {

		}

		@Override
		public void onScrolling(View view) {
			// Scrolling a popup counts as activity, so the bars stay visible.
			screenViewShowTime = 0;
		}
		
	};
	protected PopupWindowCreateLib.OnPopupwindowItemSelectedListener mOnPopupwindowItemSelectedListener = new PopupWindowCreateLib.OnPopupwindowItemSelectedListener() {
		
		@Override
		public void selectItem(int selectedIndex,View anchor,int x,int y) {
			// Choosing a top-level subtitle row while a second-level popup is open only closes
			// that popup. Otherwise row 1 opens the subtitle-track list with its check states, and
			// other rows open their settings array with the current choice. The popup appears at
			// the row's y, and x is ignored.
			if(secondLevelPopupWindowCreateLib!=null && !secondLevelPopupWindowCreateLib.isDismissed()){
	    		secondLevelPopupWindowCreateLib.dismiss();
	    	}
			else{
				if(anchor == tv_player_subtitle){
					if(selectedIndex == 1){
						if (currentLocalVideoData != null) {
							secondLevelPopupWindowCreateLib = new PopupWindowCreateLib(TvPlayerActivity.this, currentLocalVideoData.getSubtitleTitleList());
							secondLevelPopupWindowCreateLib.setLevel(selectedIndex, 1);
							secondLevelPopupWindowCreateLib.setLocation(Gravity.TOP | Gravity.LEFT, -1, y);
							secondLevelPopupWindowCreateLib.showDialog(tv_player_subtitle, currentLocalVideoData.getSubtitleStateList(),mOnPopwindowSelectedListener);
						}
					}
					else{
						secondLevelPopupWindowCreateLib = new PopupWindowCreateLib(TvPlayerActivity.this, getStringArrayId(anchor,selectedIndex));
						secondLevelPopupWindowCreateLib.setLevel(selectedIndex, 1);
						secondLevelPopupWindowCreateLib.setLocation(Gravity.TOP | Gravity.LEFT, -1, y);
						secondLevelPopupWindowCreateLib.showDialog(anchor, getSecondLevelSelectIndex(anchor,selectedIndex), mOnPopwindowSelectedListener);
					}
				}
			}
		}
	}; 
	protected SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {

		@Override
		public void onChanged(int position) {
			// Toggles play back on, since choosing scale option 6 paused it. The gesture index is
			// saved under a key built from the current path.
			exchangePlayState();
			gestureAdjustScaleSelectIndex = position;
			SharedPreverenceLib
					.saveSetting(TvPlayerActivity.this, currentVideoPath + "-"
							+ "gesture_index" + "-",
							gestureAdjustScaleSelectIndex);
		}
	};

	protected VerticalGalleryAdapterView.OnItemClickListener mOnItemClickListener = new VerticalGalleryAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(VerticalGalleryAdapterView<?> parent, View view, int position, long id) {
			// Position -1 is replaced by the index stored in the view's tag, with 0 as the
			// default. Clicking the item that is already playing does nothing.
			if (position == -1) {
				position = Global.parseInt(view.getTag(), 0);
			}
			screenViewShowTime = 0;
			if (playingIndex != position) {
				playIndexOf(position);
			}
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1110 comes from startTimer and 1112 from startSpeedTimer. Both are handled here so
			// the view work happens on the handler's thread.
			switch (msg.what) {
			case 1110:
				refrushScreen();
				break;
			case 1112:
				if (mMoboVideoView.getPlayState() == 0) {
					speedPlay();
				}
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			screenViewShowTime = 0;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			screenViewShowTime = 0;
			// Progress is in seconds because the maximum was set from duration, so seekTo's end
			// handling applies to a drag to the end as well.
			int progress = seekBar.getProgress();
			Log.e("mobo2", "onSeek--->" + progress * 1000);
			seekTo(progress);
			Log.e("mobo2", "mediaplayer--->" + mMoboVideoView.getCurrentPosition());
		}
	};

	/**
	 * A value of -1 means not loaded yet. getSecondLevelSelectIndex fills these from preferences
	 * on first use.
	 */
	private int textColorIndex = -1, textSizeIndex = -1, characterSetIndex = -1,
			subtitle_delay_index = -1, subtitle_gravity_index = -1;

	/**
	 * Maps a subtitle-menu row to its string array. Row 1, any other row and any other anchor give
	 * -1, since row 1 lists subtitle tracks from the video data instead.
	 */
	int getStringArrayId(View anchor, int level) {
		int id = -1;
		if (anchor == tv_player_subtitle) {
			switch (level) {
			case 0:
				id = R.array.tv_subtitle_switch;
				break;
			case 2:
				id = R.array.font_color_list;
				break;
			case 3:
				id = R.array.font_size_list;
				break;
			case 4:
				id = R.array.tv_subtitle_delay;
				break;
			case 5:
				id = R.array.tv_subtitle_gravity;
				break;
			case 6:
				id = R.array.encode_style;
				break;
			}
		}
		return id;
	}

	/**
	 * Returns the current choice for a subtitle-menu row and loads it from preferences when not
	 * cached. Row 0 comes from the show-subtitle setting (0 shown, 1 hidden), and row 1 returns
	 * -1. Delay and character set are read under keys built from the current path plus a suffix,
	 * with defaults 6 and 0.
	 */
	int getSecondLevelSelectIndex(View anchor, int level) {
		int index = -1;
		if (anchor == tv_player_subtitle) {
			switch (level) {
			case 0:
				index = MainInterface.mSettingItem.isShowSubtitle() ? 0 : 1;
				break;
			case 1:
				break;
			case 2:
				if (textColorIndex == -1) {
					textColorIndex = Global.parseInt(SharedPreverenceLib
							.getByKey("textColorIndex", 0), 0);
				}
				index = textColorIndex;
				break;
			case 3:
				if (textSizeIndex == -1) {
					textSizeIndex = Global.parseInt(SharedPreverenceLib
							.getByKey("textSizeIndex", 0), 0);
				}
				index = textSizeIndex;
				break;
			case 4:
				if (subtitle_delay_index == -1) {
					subtitle_delay_index = Global.parseInt(SharedPreverenceLib
							.getByKey(currentVideoPath
									+ "_subtitle_delay_index", 6), 6);
				}
				index = subtitle_delay_index;
				break;
			case 5:
				if (subtitle_gravity_index == -1) {
					subtitle_gravity_index = Global
							.parseInt(SharedPreverenceLib.getByKey(
									"subtitle_gravity_index", 1), 1);
				}
				setSubtitleGravity();
				index = subtitle_gravity_index;
				break;
			case 6:
				if (characterSetIndex == -1) {
					characterSetIndex = Global.parseInt(SharedPreverenceLib
							.getByKey(currentVideoPath + "_characterSetIndex", 0), 0);
				}
				// Reading row 6 also sets the global subtitle character set. A saved index beyond
				// the encode_style array would throw here.
				MainInterface.mSettingItem.subtitleCharcterSet = getResources()
						.getStringArray(R.array.encode_style)[characterSetIndex];
				index = characterSetIndex;
				break;
			}
		}
		return index;
	}

	/**
	 * Stores the choice for a row, saves it and applies it at once. Every index must be valid for
	 * the matching value array: font_colorvalue_list, font_sizevalue_list or
	 * tv_subtitle_delay_value.
	 */
	void setSecondLevelSelectIndex(View anchor, int currentLevel,
			int selectedIndex) {
		if (anchor == tv_player_subtitle) {
			switch (currentLevel) {
			case 0:
				if (selectedIndex == 0)
					MainInterface.mSettingItem.setShowSubtitle(true);
				else
					MainInterface.mSettingItem.setShowSubtitle(false);
				break;
			case 2:
				textColorIndex = selectedIndex;
				SharedPreverenceLib.saveSetting(this,
						"textColorIndex", selectedIndex);
				int color = Color
						.parseColor(getResources().getStringArray(
								R.array.font_colorvalue_list)[selectedIndex]);
				tv_subtitle_text.setTextColor(color);
				tv_subtitle_text_3d.setTextColor(color);
				break;
			case 3:
				textSizeIndex = selectedIndex;
				SharedPreverenceLib.saveSetting(this,
						"textSizeIndex", selectedIndex);
				int size = Global
						.parseInt(getResources().getStringArray(
								R.array.font_sizevalue_list)[selectedIndex]);
				tv_subtitle_text.setTextSize(size);
				tv_subtitle_text_3d.setTextSize(size);
				break;
			case 4:
				subtitle_delay_index = selectedIndex;
				SharedPreverenceLib.saveSetting(this,
						currentVideoPath + "_subtitle_delay_index",
						selectedIndex);
				// The delay row only sets subtitleAdjustAmount, and setSubtitle applies it on the
				// next tick.
				subtitleAdjustAmount = Global.parseFloat(getResources()
						.getStringArray(R.array.tv_subtitle_delay_value)[selectedIndex]);
				break;
			case 5:
				subtitle_gravity_index = selectedIndex;
				SharedPreverenceLib.saveSetting(this,
						"subtitle_gravity_index", selectedIndex);
				setSubtitleGravity();
				break;
			case 6:
				characterSetIndex = selectedIndex;
				MainInterface.mSettingItem.subtitleCharcterSet = getResources()
						.getStringArray(R.array.encode_style)[selectedIndex];
				SharedPreverenceLib.saveSetting(this,
						currentVideoPath + "_characterSetIndex", selectedIndex);
				// A new character set reloads the subtitle so the text is decoded again.
				exchangeSubtitle(false);
				break;
			}
		}
	}

	protected void setSubtitleGravity() {
		// 0 places subtitles at the top, 1 at the bottom and 2 in the center. Any other index
		// keeps the previous subtitle_gravity.
		if (subtitle_gravity_index == 0)
			subtitle_gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		else if (subtitle_gravity_index == 1)
			subtitle_gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		else if (subtitle_gravity_index == 2)
			subtitle_gravity = Gravity.CENTER;
		tv_subtitle_layout.setGravity(subtitle_gravity);
	}

	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility is only set when an animation ends. The playlist appear animation needs
			// no branch because the click handler makes the list VISIBLE before starting it.
			if (animation == appearAnimation) {
				tv_player_top_layout.setVisibility(View.VISIBLE);
				tv_player_bottom_layout.setVisibility(View.VISIBLE);
			} else if (animation == hideAnimation) {
				tv_player_top_layout.setVisibility(View.GONE);
				tv_player_bottom_layout.setVisibility(View.GONE);
			} else if (animation == hideAnimation_lock_screen_button) {
				tv_player_playlist.setVisibility(View.GONE);
			}
		}
	};
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
		}
	};

	void changeSpeed(boolean forward) {
		// Forward speed cycles 1, 2, 4, 6, 8 and back to 1, since 8 + 2 exceeds 8. Backward cycles
		// -1, -2, -4, -6, -8 and back to -1. The opposite button's icon is reset to 1x.
		if (forward) {
			if (current_forward_speed == 1)
				current_forward_speed = 2;
			else {
				current_forward_speed += 2;
				if (current_forward_speed > 8) {
					current_forward_speed = 1;
				}
			}
			switch (current_forward_speed) {
			case 1:
				tv_player_speed_forward
						.setBackgroundResource(R.drawable.tv_speed_1_forward);
				break;
			case 2:
				tv_player_speed_forward
						.setBackgroundResource(R.drawable.tv_speed_2_forward);
				break;
			case 4:
				tv_player_speed_forward
						.setBackgroundResource(R.drawable.tv_speed_4_forward);
				break;
			case 6:
				tv_player_speed_forward
						.setBackgroundResource(R.drawable.tv_speed_6_forward);
				break;
			case 8:
				tv_player_speed_forward
						.setBackgroundResource(R.drawable.tv_speed_8_forward);
				break;
			}
			current_speed = current_forward_speed;
			tv_player_speed_backword
					.setBackgroundResource(R.drawable.tv_speed_1_backword);
		} else {
			if (current_backward_speed == -1)
				current_backward_speed = -2;
			else {
				current_backward_speed -= 2;
				if (current_backward_speed < -8) {
					current_backward_speed = -1;
				}
			}
			switch (current_backward_speed) {
			case -1:
				tv_player_speed_backword
						.setBackgroundResource(R.drawable.tv_speed_1_backword);
				break;
			case -2:
				tv_player_speed_backword
						.setBackgroundResource(R.drawable.tv_speed_2_backword);
				break;
			case -4:
				tv_player_speed_backword
						.setBackgroundResource(R.drawable.tv_speed_4_backword);
				break;
			case -6:
				tv_player_speed_backword
						.setBackgroundResource(R.drawable.tv_speed_6_backword);
				break;
			case -8:
				tv_player_speed_backword
						.setBackgroundResource(R.drawable.tv_speed_8_backword);
				break;
			}
			tv_player_speed_forward
					.setBackgroundResource(R.drawable.tv_speed_1_forward);
			current_speed = current_backward_speed;
		}
		// startSpeedTimer starts fast-play ticks unless current_speed is exactly 1.
		startSpeedTimer();
	}

	/**
	 * The empty body means the base class's version of this call has no effect on this screen.
	 */
	@Override
	protected void exchangeSubtitleType() {
		
	}
	
	@Override
	protected void set3DSubtitleVisible(boolean visible) {
		// Both 3D subtitle views, image and text, are shown or hidden together.
		if(visible){
			tv_subtitle_image_3d.setVisibility(View.VISIBLE);
		}
		else{
			tv_subtitle_image_3d.setVisibility(View.GONE);
		}
		if(visible)
			tv_subtitle_text_3d.setVisibility(View.VISIBLE);
		else
			tv_subtitle_text_3d.setVisibility(View.GONE);
	}
	/**
	 * Set only after a successful switch. onDestroy turns passthrough off when this is true.
	 */
	private boolean isAudioPassthroughEnabled = false;
}
