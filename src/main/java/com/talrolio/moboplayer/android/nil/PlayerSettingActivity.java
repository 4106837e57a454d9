/*
 * Full-screen settings panel shown over the player. It has a player tab and a subtitle tab, writes
 * checkbox and subtitle-style changes straight into the shared MainInterface.mSettingItem, and
 * saves list choices through SharedPreverenceLib. onCreate reads the video path, the video name
 * and the current subtitle offset from the launching intent and restores stored indices. It then
 * runs initViews, which wires every widget to a few shared listeners, before initSetting fills in
 * the text values. Subtitles come either from ActivityFileList via onActivityResult or from an
 * online search whose results are picked in a dialog and downloaded on a SubtitleDownloadThread.
 * stopSetting, reached by the back key or a tap outside the content, stores the skip interval and
 * returns the offset and any chosen subtitle path as the activity result.
 */
package com.talrolio.moboplayer.android.nil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.subtitle.OpenSubtitleData;
import com.talrolio.moboplayer.android.nil.subtitle.OpenSubtitleListener;
import com.talrolio.moboplayer.android.nil.subtitle.OpensubtitleLib;
import com.talrolio.moboplayer.android.nil.subtitle.SubtitleDownloadThread;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.SortDialogCreateLib;

import java.util.ArrayList;

public class PlayerSettingActivity extends BaseActivity {
	/**
	 * Extra name under which the subtitle picker's result is read in onActivityResult.
	 */
	public static final String key_of_select_local_subtitle = "key_of_select_local_subtitle";
	/**
	 * Request code for the local subtitle picker; onActivityResult only accepts results carrying
	 * this code.
	 */
	public static final int result_of_local_subtitle = 111;

	LinearLayout player_setting_layout = null;
	RelativeLayout player_setting_inner_layout;// 不发生点击

	LinearLayout player_setting_title_layout;
	Button player_setting_title_player;
	Button player_setting_title_subtitle;

	TextView player_setting_cpu_core = null;
	TextView player_setting_restore_progress;
	TextView player_setting_playfromout;

	LinearLayout player_setting_player_item_layout;
	LinearLayout player_setting_skip_layout;
	EditText player_setting_skip;
	CheckBox player_setting_show_volume_time;
	CheckBox player_setting_play_next;// 播放下一个视频
	CheckBox player_setting_save_volume_time;
	CheckBox player_setting_play_after_screen_off;
	CheckBox player_setting_save_scale;
	CheckBox player_setting_show_lock_screen;
	CheckBox player_setting_show_screen_shot_button;
	CheckBox player_setting_show_playerlist_button;
	CheckBox player_setting_show_help_button;
	CheckBox player_setting_show_float_dialog;
	CheckBox player_setting_not_show_float_window_for_line_video;
	CheckBox player_setting_show_rorate_screen_button;

	CheckBox player_setting_play_background, player_setting_volume_key_progress, player_setting_show_no_wifi_notify;

	LinearLayout player_setting_subtitle_item_layout;
	CheckBox player_setting_show_subtitle;
	Button player_setting_text_size;
	/**
	 * Positions into the resource arrays loaded in onCreate; restored from preferences there,
	 * changed by the popup listener and saved in onDestroy.
	 */
	int textSizeIndex = 0;
	Button player_setting_text_color;
	int textColorIndex = 0;
	Button player_setting_character_set;
	int characterSetIndex = 0;

	Button player_setting_local_subtitle;
	EditText player_setting_line_subtitle_edittext;
	Button player_setting_line_subtitle_button;
	ProgressBar loading = null;

	Button subtitle_adjust_prev, subtitle_adjust_next;
	Button subtitle_adjust_ok;

	DisplayMetrics dm = null;
	int screenWidth;
	int screenHeight;

	public static final String key_of_video_path = "key_of_video_path";
	public static final String key_of_video_name = "key_of_video_name";
	public static final String key_of_subtitle_adjust_amount = "key_of_subtitle_adjust_amount";
	public static final String key_of_subtitle_path = "key_of_subtitle_path";
	String videoPath;
	String videoName;
	/**
	 * Subtitle offset in whole steps; starts from the intent value, is changed by the prev/next
	 * buttons and is returned in stopSetting.
	 */
	int subtitleAdjustAmount = 0;
	/**
	 * Last subtitle file chosen locally or downloaded; null means none was added in this session,
	 * and it is returned as is.
	 */
	String addedSubtitlePath = null;

	PopupWindowCreateLib mSingleChoiceDialogCreateLib = null;
	SortDialogCreateLib mSortDialogCreateLib = null;
	/**
	 * Parallel arrays: index i of each label array matches index i of its value array, so one
	 * stored index picks both label and value.
	 */
	int[] textSizeValueArray = null;
	String[] textSizeArray = null;
	String[] textColorArray = null;
	String[] textColorValueArray = null;
	String[] textCharcterSetArray = null;
	/**
	 * One-based core count, while the CPU dialog works with zero-based row positions.
	 */
	int cpuCoreSelectCount = 0;

	CheckBox.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Each checkbox id maps to one setter on the shared setting object, so the change
			// takes effect at once; nothing is saved to preferences here, and ids not listed are
			// ignored.
			switch (arg0.getId()) {
			case R.id.player_setting_show_volume_time:
				MainInterface.mSettingItem.setShowBatteryAndTime(arg1);
				break;
			case R.id.player_setting_save_volume_time:
				MainInterface.mSettingItem.setSaveBrightnessAndVolumeAutomatic(arg1);
				break;
			case R.id.player_setting_play_next:
				MainInterface.mSettingItem.setPlayNextAutomatic(arg1);
				break;
			case R.id.player_setting_play_after_screen_off:
				MainInterface.mSettingItem.setPlayAfterLockScreen(arg1);
				break;
			case R.id.player_setting_save_scale:
				MainInterface.mSettingItem.setSavePlayerScale(arg1);
				break;
			case R.id.player_setting_show_lock_screen:
				MainInterface.mSettingItem.setShowLockScreenButton(arg1);
				break;
			case R.id.player_setting_show_rorate_screen_button:
				MainInterface.mSettingItem.setShowRorateScreenButton(arg1);
				break;
			case R.id.player_setting_show_screen_shot_button:
				MainInterface.mSettingItem.setShowScreenShotButton(arg1);
				break;
			case R.id.player_setting_show_playerlist_button:
				MainInterface.mSettingItem.setShowPlayListButton(arg1);
				break;
			case R.id.player_setting_show_help_button:
				MainInterface.mSettingItem.setShowHelpButton(arg1);
				break;
			case R.id.player_setting_show_float_window_dialog:
				MainInterface.mSettingItem.setShowFloatDialog(arg1);
				break;
			case R.id.player_setting_not_show_float_window_for_line_video:
				MainInterface.mSettingItem.setNotshowFloatWindwoForLineVideo(arg1);
				break;
			case R.id.player_setting_play_background:
				MainInterface.mSettingItem.setPlayer_setting_play_background(arg1);
				break;
			case R.id.player_setting_volume_key_progress:
				MainInterface.mSettingItem.setPlayer_setting_volume_key_progress(arg1);
				break;
			case R.id.player_setting_show_no_wifi_notify:
				MainInterface.mSettingItem.setShowNoWifiDialog(arg1);
				break;
			case R.id.player_setting_show_subtitle:
				MainInterface.mSettingItem.setShowSubtitle(arg1);
				break;
			}
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and tells them apart by reference.
			if (player_setting_layout == v) {
				// A tap on the padded outer area around the content closes the panel just like the
				// back key.
				stopSetting();
			} else if (player_setting_inner_layout == v) {
				// 什么都不做，这里是内容区域，不需要点击关闭
			} else if (player_setting_title_player == v) {
				// Exactly one item list is visible at a time, and the active tab button gets the
				// pressed colour.
				player_setting_player_item_layout.setVisibility(View.VISIBLE);
				player_setting_subtitle_item_layout.setVisibility(View.GONE);

				player_setting_title_player.setBackgroundColor(getResources().getColor(R.color.button_pressed_color));
				player_setting_title_subtitle.setBackgroundColor(getResources().getColor(R.color.player_setting_bg_color));
			} else if (v == player_setting_title_subtitle) {
				player_setting_player_item_layout.setVisibility(View.GONE);
				player_setting_subtitle_item_layout.setVisibility(View.VISIBLE);

				player_setting_title_player.setBackgroundColor(getResources().getColor(R.color.player_setting_bg_color));
				player_setting_title_subtitle.setBackgroundColor(getResources().getColor(R.color.button_pressed_color));
			} else if (v == player_setting_local_subtitle) {
				// The picked path comes back in onActivityResult under this request code.
				Intent intent = new Intent(PlayerSettingActivity.this, ActivityFileList.class);
				startActivityForResult(intent, result_of_local_subtitle);
			} else if (v == player_setting_line_subtitle_button) {
				// Empty text only shows a toast. Otherwise the button stays disabled and the
				// spinner stays visible until the search ends.
				String subtitleName = player_setting_line_subtitle_edittext.getText().toString();
				if (subtitleName != null && !"".equals(subtitleName)) {
					loading.setVisibility(View.VISIBLE);
					player_setting_line_subtitle_button.setEnabled(false);
					OpensubtitleLib mOpensubtitleLib = new OpensubtitleLib(PlayerSettingActivity.this, videoPath, 1);
					mOpensubtitleLib.setOpenSubtitleListener(mOpenSubtitleListener);
				} else {
					Global.showToast(getString(R.string.player_setting_no_content), PlayerSettingActivity.this);
				}

			} else if (subtitle_adjust_prev == v) {
				// The offset can go below zero; the label shows a sign either way.
				subtitleAdjustAmount--;
				setSubtitleAdjustText();
			} else if (subtitle_adjust_next == v) {
				subtitleAdjustAmount++;
				setSubtitleAdjustText();
			} else if (player_setting_text_size == v) {
				// A new popup is built on each click with the clicked button as anchor, and
				// selectItem uses that anchor to know which setting to change.
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerSettingActivity.this, R.array.font_size_list);
				mSingleChoiceDialogCreateLib.showDialog(player_setting_text_size, textSizeIndex, mOnPopwindowSelectedListener);
			} else if (player_setting_text_color == v) {
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerSettingActivity.this, R.array.font_color_list);
				mSingleChoiceDialogCreateLib.showDialog(player_setting_text_color, textColorIndex, mOnPopwindowSelectedListener);
			} else if (player_setting_character_set == v) {
				mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(PlayerSettingActivity.this, R.array.encode_style);
				mSingleChoiceDialogCreateLib.showDialog(player_setting_character_set, characterSetIndex, mOnPopwindowSelectedListener);

			} else if (v == player_setting_cpu_core) {
				// Labels run from "1" to the core count, so a device reporting 4 cores gets 1, 2,
				// 3, 4; the preselected row is the stored count minus one.
				String[] cpuArray = new String[CPUInfo.cpuCount];
				for (int i = 0; i < CPUInfo.cpuCount; i++) {
					cpuArray[i] = "" + (i + 1);
				}
				mSortDialogCreateLib = new SortDialogCreateLib(PlayerSettingActivity.this, cpuArray);
				// The tag on the shared dialog field tells onChanged which setting the pick
				// belongs to, so it must match the strings compared there.
				mSortDialogCreateLib.setTag("cpu_cure");
				mSortDialogCreateLib.setTitle(getString(R.string.player_setting_cpu_count_dialog_title));
				mSortDialogCreateLib.showDialog(mOnSortItemChangedListener, cpuCoreSelectCount - 1);
			} else if (v == player_setting_restore_progress) {
				mSortDialogCreateLib = new SortDialogCreateLib(PlayerSettingActivity.this, R.array.player_setting_seek_type);
				mSortDialogCreateLib.setTag("progress");
				mSortDialogCreateLib.setTitle(getString(R.string.player_setting_restore_progress));
				// The stored seek type, defaulting to 1, is both the preselected row and what
				// onChanged saves back.
				mSortDialogCreateLib.showDialog(mOnSortItemChangedListener, Global.parseInt(SharedPreverenceLib.getByKey("default_player_seek_type", 1).toString()));
			} else if (v == player_setting_playfromout) {
				mSortDialogCreateLib = new SortDialogCreateLib(PlayerSettingActivity.this, R.array.player_setting_playfromout_type);
				mSortDialogCreateLib.setTag("playfromout");
				mSortDialogCreateLib.setTitle(getString(R.string.player_setting_playfromout));
				mSortDialogCreateLib.showDialog(mOnSortItemChangedListener, Global.parseInt(SharedPreverenceLib.getByKey("default_player_playfromout_type", 1).toString()));
			}
		}
	};

	/**
	 * Copy of the latest non-empty search result; the download dialog's row positions index into
	 * it.
	 */
	ArrayList<OpenSubtitleData> subtitleList = new ArrayList<OpenSubtitleData>();

	OpenSubtitleListener mOpenSubtitleListener = new OpenSubtitleListener() {

		@Override
		public void onSearchFinished(ArrayList<OpenSubtitleData> list) {
			// Null or empty results go through onError, so the button is re-enabled and the
			// spinner hidden in both outcomes.
			if (list != null && list.size() > 0) {
				subtitleList.clear();
				subtitleList.addAll(list);

				// UI work is posted with runOnUiThread so views are touched on the main thread
				// whichever thread delivers the callback.
				PlayerSettingActivity.this.runOnUiThread(new Thread() {
					public void run() {
						player_setting_line_subtitle_button.setEnabled(true);
						loading.setVisibility(View.GONE);
						String[] subtitleArray = new String[subtitleList.size()];
						for (int i = 0; i < subtitleList.size(); i++) {

							OpenSubtitleData tempData = subtitleList.get(i);
							// Each row shows the file name above its language, split by CR LF,
							// e.g. "movie.srt" then "English".
							subtitleArray[i] = tempData.SubFileName + "\r\n" + tempData.LanguageName;
						}

						// Any exception while building or showing the dialog is dropped, leaving
						// the button enabled and the spinner hidden.
						try {
							AlertDialog.Builder ab = new AlertDialog.Builder(PlayerSettingActivity.this);
							// -1 means no row is preselected; choosing one fires onClickListener.
							ab.setSingleChoiceItems(subtitleArray, -1, onClickListener);
							ab.show();
						} catch (Exception e) {
						}
					};
				});
			} else {
				onError(null);
			}
		}

		@Override
		public void onDecompressFinished(String mfilePath) {
			// Records the finished subtitle file; it replaces any locally picked path and is what
			// stopSetting returns.
			addedSubtitlePath = mfilePath;
		}

		@Override
		public void onError(String mErrorContent) {
			// Also called directly from onSearchFinished with null; the message text is not used.
			runOnUiThread(new Runnable() {
				public void run() {
					player_setting_line_subtitle_button.setEnabled(true);
					loading.setVisibility(View.GONE);
				}
			});
		}
	};

	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the row position, and it matches subtitleList because the rows were built
			// from that list in order.
			OpenSubtitleData subtitle = subtitleList.get(which);
			SubtitleDownloadThread mSubtitleDownloadThread = new SubtitleDownloadThread(subtitle.SubDownloadLink, videoPath, subtitle.SubFileName);
			// The thread gets the same listener, whose onDecompressFinished records the file path
			// and whose onError restores the search controls.
			mSubtitleDownloadThread.setOpenSubtitleListener(mOpenSubtitleListener);
			mSubtitleDownloadThread.start();
			dialog.cancel();
		}
	};

	PopupWindowCreateLib.OnPopwindowSelectedListener mOnPopwindowSelectedListener = new PopupWindowCreateLib.OnPopwindowSelectedListener() {

		@Override
		public void selectItem(int position, PopupWindow popWindow, View view) {
			// The popup is closed first; the anchor view then decides which setting the position
			// applies to.
			popWindow.dismiss();
			if (view == player_setting_text_size) {
				textSizeIndex = position;
				// Updates the shared setting and the button label from the same index; e.g.
				// position 2 takes textSizeValueArray[2] and textSizeArray[2].
				MainInterface.mSettingItem.subtitleTextSize = textSizeValueArray[textSizeIndex];
				player_setting_text_size.setText(textSizeArray[textSizeIndex]);
			} else if (view == player_setting_text_color) {
				textColorIndex = position;
				// Colour strings must be in a form Color.parseColor accepts, such as #RRGGBB, or
				// it throws IllegalArgumentException.
				MainInterface.mSettingItem.subtitleTextColor = Color.parseColor(textColorValueArray[textColorIndex]);
				player_setting_text_color.setText(textColorArray[textColorIndex]);
			} else if (view == player_setting_character_set) {
				characterSetIndex = position;
				MainInterface.mSettingItem.subtitleCharcterSet = textCharcterSetArray[characterSetIndex];
				player_setting_character_set.setText(textCharcterSetArray[characterSetIndex]);
			}
		}

		@Override
		public void onScrolling(View view) {

		}

		@Override
		public void onOptionalStateChanged(boolean isChecked, View view) {

		}
	};

	SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {

		@Override
		public void onChanged(int mSelectIndex) {
			// The tag is read from whichever dialog was opened last, since each click replaces
			// mSortDialogCreateLib.
			if ("cpu_cure".equals(mSortDialogCreateLib.getTag())) {
				// Converts the zero-based row to a core count: row 0 means 1 core, row 3 means 4
				// cores.
				cpuCoreSelectCount = mSelectIndex + 1;
				SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, "selectCPUCount", cpuCoreSelectCount);
			} else if ("progress".equals(mSortDialogCreateLib.getTag())) {
				// Seek and play-from types are stored as the raw row index.
				SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, "default_player_seek_type", mSelectIndex);
			} else if ("playfromout".equals(mSortDialogCreateLib.getTag())) {
				SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, "default_player_playfromout_type", mSelectIndex);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Starts from the global core count, which the CPU dialog shows preselected.
		cpuCoreSelectCount = Global.selectCPUCount;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player_setting);
		videoPath = getIntent().getStringExtra(PlayerSettingActivity.key_of_video_path);
		videoName = getIntent().getStringExtra(PlayerSettingActivity.key_of_video_name);
		// The offset arrives as a float extra and is truncated, so 1.8 becomes 1 and -1.8 becomes
		// -1; stopSetting returns it as an int extra.
		subtitleAdjustAmount = (int) getIntent().getFloatExtra(key_of_subtitle_adjust_amount, 0);
		// Stored indices must stay within the resource arrays, since initSetting and selectItem
		// index them directly.
		textSizeIndex = Global.parseInt(SharedPreverenceLib.getByKey("textSizeIndex", 0), 0);
		textColorIndex = Global.parseInt(SharedPreverenceLib.getByKey("textColorIndex", 0), 0);
		// The character set index is kept per video, under the video path followed by
		// "_characterSetIndex".
		characterSetIndex = Global.parseInt(SharedPreverenceLib.getByKey(videoPath + "_characterSetIndex", 0), 0);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		textSizeArray = getResources().getStringArray(R.array.font_size_list);
		textColorArray = getResources().getStringArray(R.array.font_color_list);
		textColorValueArray = getResources().getStringArray(R.array.font_colorvalue_list);
		textCharcterSetArray = getResources().getStringArray(R.array.encode_style);

		// Size values are stored as strings and parsed once into ints that line up with
		// textSizeArray by position.
		String[] tempArray = getResources().getStringArray(R.array.font_sizevalue_list);
		textSizeValueArray = new int[tempArray.length];
		for (int i = 0; i < tempArray.length; i++) {
			textSizeValueArray[i] = Global.parseInt(tempArray[i]);
		}

		// Creates a default setting object if none exists, so the views and listeners below always
		// have one to read and write.
		if (MainInterface.mSettingItem == null) {
			MainInterface.mSettingItem = new SettingItem();
		}
		// initViews must come first because initSetting writes into the views it looks up; since
		// change listeners are attached by then, initSetting's setChecked calls also write the
		// same values back.
		initViews();
		if (MainInterface.mSettingItem != null) {
			initSetting();
		}
		
		// Keeps the keyboard closed on open even though the panel holds two text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Size and colour indices are global, while the character set index is stored per video
		// path, matching the keys read in onCreate.
		SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, "textSizeIndex", textSizeIndex);
		SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, "textColorIndex", textColorIndex);
		SharedPreverenceLib.saveSetting(PlayerSettingActivity.this, videoPath + "_characterSetIndex", characterSetIndex);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-reads the display size after rotation so the outer padding is again one eighth of the
		// width and one tenth of the height on each side; at 1920x1080 that is 240 and 108 pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		player_setting_layout.setPadding(screenWidth / 8, screenHeight / 10, screenWidth / 8, screenHeight / 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the picker returns no path (backed out), the previously chosen path is kept.
		if (requestCode == result_of_local_subtitle && data != null && data.hasExtra(key_of_select_local_subtitle)) {
			addedSubtitlePath = data.getStringExtra(key_of_select_local_subtitle);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Back is acted on at key up, where the panel closes through stopSetting so the result is
		// always set; the down event returns false without reaching the default handling.
		if (action == KeyEvent.ACTION_UP) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				stopSetting();
				return true;
			}
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		}
		// All other keys take the normal dispatch path.
		ret = super.dispatchKeyEvent(event);
		return ret;
	}

	private void initViews() {
		player_setting_layout = (LinearLayout) findViewById(R.id.player_setting_layout);
		// The outer layout closes the panel when tapped; the padding set below leaves that margin
		// around the content.
		player_setting_layout.setOnClickListener(mOnClickListener);
		player_setting_layout.setPadding(screenWidth / 8, screenHeight / 10, screenWidth / 8, screenHeight / 10);
		player_setting_inner_layout = (RelativeLayout) findViewById(R.id.player_setting_inner_layout);
		// Giving the inner layout a click listener makes it clickable, so taps on the content are
		// consumed there and do not reach the outer layout.
		player_setting_inner_layout.setOnClickListener(mOnClickListener);

		player_setting_title_layout = (LinearLayout) findViewById(R.id.player_setting_title_layout);
		player_setting_title_player = (Button) findViewById(R.id.player_setting_title_player);
		player_setting_title_subtitle = (Button) findViewById(R.id.player_setting_title_subtitle);
		player_setting_player_item_layout = (LinearLayout) findViewById(R.id.player_setting_player_item_layout);

		player_setting_skip_layout = (LinearLayout) findViewById(R.id.player_setting_skip_layout);
		player_setting_skip = (EditText) findViewById(R.id.player_setting_skip);
		player_setting_show_volume_time = (CheckBox) findViewById(R.id.player_setting_show_volume_time);
		player_setting_play_next = (CheckBox) findViewById(R.id.player_setting_play_next);
		player_setting_save_volume_time = (CheckBox) findViewById(R.id.player_setting_save_volume_time);
		player_setting_play_after_screen_off = (CheckBox) findViewById(R.id.player_setting_play_after_screen_off);
		player_setting_save_scale = (CheckBox) findViewById(R.id.player_setting_save_scale);
		player_setting_show_lock_screen = (CheckBox) findViewById(R.id.player_setting_show_lock_screen);
		player_setting_show_rorate_screen_button = (CheckBox) findViewById(R.id.player_setting_show_rorate_screen_button);
		player_setting_show_screen_shot_button = (CheckBox) findViewById(R.id.player_setting_show_screen_shot_button);
		player_setting_show_playerlist_button = (CheckBox) findViewById(R.id.player_setting_show_playerlist_button);
		player_setting_show_help_button = (CheckBox) findViewById(R.id.player_setting_show_help_button);
		// The help checkbox is hidden but is still loaded, filled and wired below.
		player_setting_show_help_button.setVisibility(View.GONE);
		player_setting_show_float_dialog = (CheckBox) findViewById(R.id.player_setting_show_float_window_dialog);
		player_setting_not_show_float_window_for_line_video = (CheckBox) findViewById(R.id.player_setting_not_show_float_window_for_line_video);

		player_setting_skip.clearFocus();

		player_setting_play_background = (CheckBox) findViewById(R.id.player_setting_play_background);
		player_setting_volume_key_progress = (CheckBox) findViewById(R.id.player_setting_volume_key_progress);
		player_setting_show_no_wifi_notify = (CheckBox) findViewById(R.id.player_setting_show_no_wifi_notify);

		player_setting_cpu_core = (TextView) findViewById(R.id.player_setting_cpu_core);
		player_setting_restore_progress = (TextView) findViewById(R.id.player_setting_restore_progress);
		player_setting_playfromout = (TextView) findViewById(R.id.player_setting_playfromout);

		player_setting_subtitle_item_layout = (LinearLayout) findViewById(R.id.player_setting_subtitle_item_layout);
		player_setting_show_subtitle = (CheckBox) findViewById(R.id.player_setting_show_subtitle);
		player_setting_text_size = (Button) findViewById(R.id.player_setting_text_size);
		player_setting_text_color = (Button) findViewById(R.id.player_setting_text_color);
		player_setting_character_set = (Button) findViewById(R.id.player_setting_character_set);
		player_setting_text_size.setOnClickListener(mOnClickListener);
		player_setting_text_color.setOnClickListener(mOnClickListener);
		player_setting_character_set.setOnClickListener(mOnClickListener);

		player_setting_local_subtitle = (Button) findViewById(R.id.player_setting_local_subtitle);
		player_setting_line_subtitle_edittext = (EditText) findViewById(R.id.player_setting_line_subtitle_edittext);
		player_setting_line_subtitle_button = (Button) findViewById(R.id.player_setting_line_subtitle_button);
		loading = (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		player_setting_line_subtitle_edittext.clearFocus();
		subtitle_adjust_prev = (Button) findViewById(R.id.subtitle_adjust_prev);
		subtitle_adjust_next = (Button) findViewById(R.id.subtitle_adjust_next);
		subtitle_adjust_ok = (Button) findViewById(R.id.subtitle_adjust_ok);

		player_setting_player_item_layout.setVisibility(View.VISIBLE);
		player_setting_subtitle_item_layout.setVisibility(View.GONE);

		player_setting_title_player.setOnClickListener(mOnClickListener);
		player_setting_title_subtitle.setOnClickListener(mOnClickListener);
		player_setting_local_subtitle.setOnClickListener(mOnClickListener);
		player_setting_line_subtitle_button.setOnClickListener(mOnClickListener);
		subtitle_adjust_prev.setOnClickListener(mOnClickListener);
		subtitle_adjust_next.setOnClickListener(mOnClickListener);

		// Checkbox states are set before any change listener is attached below, so this initial
		// fill does not call the setters.
		if (MainInterface.mSettingItem != null) {
			player_setting_show_volume_time.setChecked(MainInterface.mSettingItem.isShowBatteryAndTime());
			player_setting_play_next.setChecked(MainInterface.mSettingItem.isPlayNextAutomatic());
			player_setting_save_volume_time.setChecked(MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic());
			player_setting_play_after_screen_off.setChecked(MainInterface.mSettingItem.isPlayAfterLockScreen());
			player_setting_save_scale.setChecked(MainInterface.mSettingItem.isSavePlayerScale());
			player_setting_show_subtitle.setChecked(MainInterface.mSettingItem.isShowSubtitle());
			player_setting_show_lock_screen.setChecked(MainInterface.mSettingItem.isShowLockScreenButton());
			player_setting_show_rorate_screen_button.setChecked(MainInterface.mSettingItem.isShowRorateScreenButton());
			player_setting_show_screen_shot_button.setChecked(MainInterface.mSettingItem.isShowScreenShotButton());
			player_setting_show_playerlist_button.setChecked(MainInterface.mSettingItem.isShowPlayListButton());
			player_setting_show_help_button.setChecked(MainInterface.mSettingItem.isShowHelpButton());
			player_setting_not_show_float_window_for_line_video.setChecked(MainInterface.mSettingItem.isNotshowFloatWindwoForLineVideo());

			player_setting_play_background.setChecked(MainInterface.mSettingItem.player_setting_play_background);
			player_setting_volume_key_progress.setChecked(MainInterface.mSettingItem.isPlayer_setting_volume_key_progress());
			player_setting_show_no_wifi_notify.setChecked(MainInterface.mSettingItem.isShowNoWifiDialog());
			player_setting_show_float_dialog.setChecked(MainInterface.mSettingItem.isShowFloatDialog());
		}
		player_setting_cpu_core.setOnClickListener(mOnClickListener);
		player_setting_restore_progress.setOnClickListener(mOnClickListener);
		player_setting_playfromout.setOnClickListener(mOnClickListener);

		player_setting_show_volume_time.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_play_next.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_save_volume_time.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_play_after_screen_off.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_save_scale.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_subtitle.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_lock_screen.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_rorate_screen_button.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_screen_shot_button.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_playerlist_button.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_help_button.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_float_dialog.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_not_show_float_window_for_line_video.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_play_background.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_volume_key_progress.setOnCheckedChangeListener(mOnCheckedChangeListener);
		player_setting_show_no_wifi_notify.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	void initSetting() {
		// The skip interval is shown as text, and stopSetting parses it back.
		player_setting_skip.setText("" + MainInterface.mSettingItem.skipInterval);
		player_setting_show_volume_time.setChecked(MainInterface.mSettingItem.showBatteryAndTime);
		player_setting_save_volume_time.setChecked(MainInterface.mSettingItem.saveBrightnessAndVolumeAutomatic);
		player_setting_play_next.setChecked(MainInterface.mSettingItem.playNextAutomatic);
		player_setting_play_after_screen_off.setChecked(MainInterface.mSettingItem.playAfterLockScreen);
		player_setting_save_scale.setChecked(MainInterface.mSettingItem.savePlayerScale);
		player_setting_show_subtitle.setChecked(MainInterface.mSettingItem.isShowSubtitle());

		// Labels come from the restored indices; an index beyond its array throws here.
		player_setting_text_size.setText(textSizeArray[textSizeIndex]);
		player_setting_text_color.setText(textColorArray[textColorIndex]);
		player_setting_character_set.setText(textCharcterSetArray[characterSetIndex]);

		// The video name prefills the online search field.
		if (videoName != null) {
			player_setting_line_subtitle_edittext.setText("" + videoName);
		}

		setSubtitleAdjustText();
	}

	void stopSetting() {
		Editable skipEditable = player_setting_skip.getText();

		// Only values from 1 to 9999 are stored; for example 30 is kept, while 0 or 10000 leaves
		// the old interval.
		if (skipEditable != null && !"".equals(skipEditable)) {
			int mSetInt = Global.parseInt(skipEditable.toString());
			if (mSetInt > 0 && mSetInt < 10000) {
				if (MainInterface.mSettingItem != null) {
					MainInterface.mSettingItem.setSkipInterval(mSetInt);
				}
			}
		}
		// The result always carries the offset as an int extra and the subtitle path, which may be
		// null.
		Intent intent = new Intent();
		intent.putExtra(key_of_subtitle_adjust_amount, subtitleAdjustAmount);
		intent.putExtra(key_of_subtitle_path, addedSubtitlePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	void setSubtitleAdjustText() {
		// Zero and negative values already print their own sign and positive ones get a plus, so
		// -2 shows "-2", 0 shows "0" and 3 shows "+3".
		if (subtitleAdjustAmount <= 0) {
			subtitle_adjust_ok.setText(String.format(getString(R.string.player_setting_adjust_subtitle), "" + subtitleAdjustAmount));
		} else {
			subtitle_adjust_ok.setText(String.format(getString(R.string.player_setting_adjust_subtitle), "+" + subtitleAdjustAmount));
		}
	}
}
