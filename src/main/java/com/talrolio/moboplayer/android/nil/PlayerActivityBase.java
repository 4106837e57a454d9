/*
 * Base activity for a video player. onCreate reads the launching intent and fills playList,
 * playingIndex, currentLocalVideoData and currentVideoPath. It then either prepares playback at
 * once, or clears needToPlay and waits for a wifi prompt, an m3u/m3u8 parse, an ISO mount, a
 * folder scan or a password. The results of that asynchronous work arrive in baseHandler or in the
 * listener fields, which rebuild the list and resume through init plus startPlay or through
 * playIndexOf. Per-video settings are kept in SharedPreverenceLib under keys made of the video
 * path plus a suffix. Hooks such as startPlay, seekTo, stopPlayer and exchangePlayState are empty
 * here, so calls to them do nothing unless overridden.
 */
package com.talrolio.moboplayer.android.nil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.adapter.PlayerListAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.OnlineVideoDataLib;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.ISOMountAsynchronous;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoScanLib;
import com.talrolio.moboplayer.android.nil.lib.M3u8ParseLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.ScanAndLoadLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.SubCheckLib;
import com.talrolio.moboplayer.android.nil.view.DialogClickListener;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;
import com.talrolio.moboplayer.android.nil.view.PasswordDialogCreateLib;
import com.talrolio.moboplayer.android.nil.view.PlayEncryptVideoDialogLib;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.SortDialogCreateLib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the player state in shared fields that are changed from lifecycle callbacks, baseHandler,
 * dialog listeners and a subtitle worker thread. onCreate has to run first: it creates the audio,
 * decode, encryption and mount helpers and makes sure MainInterface.mSettingItem is not null, and
 * the later methods use all of these without checks.
 */
public class PlayerActivityBase extends BaseActivity {
	/**
	 * 播放器状态
	 */
	public int player_state = state_stop;
	/**
	 * These are the values of player_state, which starts at state_stop; initPlayData and
	 * playIndexOf set it to state_play, and the dialogs call exchangePlayState whenever it is
	 * anything other than state_play.
	 */
	public static final int state_play = 0;
	public static final int state_pause = 1;
	public static final int state_stop = 2;

	/**
	 * Field initialisers run in order, so this starts as state_stop. initPlayData and playIndexOf
	 * update it right after player_state, so at those points the two values are equal.
	 */
	public int player_last_state = player_state;
	/**
	 * 浮动窗口状态
	 */
	public int player_float_window_state = 0;
	// 播放方式 顺序播放 0, 列表循环 1, 随机播放 2, 单集循环 3, 点击AB循环 4
	protected int play_recyle_mode = 0;
	/**
	 * The value of play_recyle_mode selects the branch in playNextOrPrev. exchangePlayerRecyleMode
	 * resets any value above loop_mode_AB to loop_mode_off before saving, so that method never
	 * stores loop_mode_null.
	 */
	public static final int loop_mode_off = 0;
	public static final int loop_mode_list = 1;
	public static final int loop_mode_random = 2;
	public static final int loop_mode_single = 3;
	public static final int loop_mode_AB = 4;
	public static final int loop_mode_null = 5;

	public static final int activity_result_setting = 111;
	public static final int activity_result_system_setting = 112;
	/**
	 *            以下标识来自外部接口
	 */
	public static final String KEY_VIDEO_PATH = "key_video_path";
	/**
	 * onCreate reads this index. If it is past the end of a non-empty playList it is reset to 0;
	 * for example, index 5 with a three-entry list starts the first entry.
	 */
	public static final String KEY_PLAY_INDEX = "playingIndex";
	public static final String KEY_PLAY_FROM_OUT = "playedFromOut";
	/**
	 *            以下标识来自本地视频列表
	 */
	public static final String key_video_data_of_local = "key_video_data_of_local";
	/**
	 * Holds a serialized OnlineVideoData. When KEY_VIDEO_PATH is absent, its videoUri becomes
	 * currentVideoPath.
	 */
	public static final String key_video_data_of_online = "key_video_data_of_online";
	public static final String key_show_float_window = "key_show_float_window";
	public static final String key_show_float_player_state = "key_show_float_player_state";
	/**
	 * onCreate copies this extra into play_recyle_mode, but initSetting runs a few lines later and
	 * replaces it with the value stored for the path, which is loop_mode_off when nothing is
	 * stored.
	 */
	public static final String key_loop_mode = "key_loop_mode";
	public static final String key_loop_ab_start_time = "key_loop_ab_start_time";
	public static final String key_loop_ab_end_time = "key_loop_ab_end_time";
	protected int videoWidth;
	protected int videoHeight;
	protected String videoParams;
	/**
	 * These lower bounds are applied only in PLAY_DISPLAY_MODE_GESTURE, where a saved gesture size
	 * below 240x135 is raised to that size.
	 */
	protected int minVideoWidth = 240;
	protected int maxVideoWidth = 2160;
	protected int minVideoHeight = 135;
	/**
	 * Window brightness as a fraction for WindowManager.LayoutParams.screenBrightness. In
	 * initAutoSaveSetting a value of 0 means nothing was stored.
	 */
	protected float light;
	protected int volume;
	protected int maxVolume;
	/**
	 * onCreate replaces this list with the intent extra and creates a new empty list when the
	 * extra is missing. Later code indexes it with playingIndex without checking for null.
	 */
	protected ArrayList<LocalVideoData> playList = new ArrayList<LocalVideoData>();
	protected int playingIndex = 0;
	protected LocalVideoData currentLocalVideoData = null;
	protected String currentVideoPath = null;
	protected String currentSubtitle = null;
	protected int playFlag = 0;
	protected OnlineVideoData mOnlineVideoData = null;
	protected OnlineVideoDataLib mOnlineVideoDataLib = null;

	protected boolean stateLocked = false;
	protected boolean visibilityOfScreenView = true;
	protected int screenViewShowTime = 4;
	protected int volumeBrightnessViewShowTime = 0;
	/**
	 * initPlayData sets this to the decode mode minus one. setDecodeModelInfo sets it to 0 for
	 * hard or mediacodec decoding and to 1 for soft decoding.
	 */
	protected int currentDecodeModeIndex = 0;
	protected int currentTime = 0;
	protected int duration = 0;

	/**
	 * baseHandler runs exchangeSubtitleType for 1118 and showSubtitleDialog for 1117, and handles
	 * 1110 in the same case as 1113.
	 */
	public static final int msg_exchange_subtitle_type = 1118;
	public static final int msg_refrush_screen = 1110;
	public static final int msg_refrush_subtitle_image = 1111;
	public static final int msg_refrush_speed_play = 1112;
	public static final int msg_show_subtitle_stream_dialog = 1117;
	// 字幕偏移量
	protected float subtitleAdjustAmount = 0;
	// 当前手势调整对应显示比例的位置，用于延续上次手势调整设置
	protected int gestureAdjustScaleSelectIndex = 2;
	// 水平方向为true,竖直方向为false
	protected boolean isHorizontal = true;
	/**
	 * onPause sets this 200 ms late on a Timer thread, not at once.
	 */
	protected boolean isActivityPaused = false;

	// 原始大小
	protected static final int PLAY_DISPLAY_MODE_NORMAL = 0;
	// 适应屏幕大小，四周留黑,保持视频原始比例
	protected static final int PLAY_DISPLAY_MODE_FULL_SCREEN = 1;
	// 铺满整个屏幕
	protected static final int PLAY_DISPLAY_MODE_FILL = 2;
	// 16:9
	protected static final int PLAY_DISPLAY_MODE_NINE = 3;
	// 4:3
	protected static final int PLAY_DISPLAY_MODE_FOUR = 4;
	// 自定义长宽值播放
	protected static final int PLAY_DISPLAY_MODE_CUSTOM = 5;
	// 手势调整倍率
	protected static final int PLAY_DISPLAY_MODE_GESTURE = 6;
	/**
	 * 显示方式，0-6分别为原始大小，适应屏幕，铺满屏幕，16：9，4：3，自定义，手势调整
	 */
	protected int displayMode = 1;

	// 最后一次设置的视频宽度
	protected int lastVideoWidth = 0;
	// 最后一次设置的视频高度
	protected int lastVideoHeight = 0;
	protected boolean hasSetted = false;

	public static final int transverse_stretch = 0;
	public static final int longitudinal_stretch = 1;
	public static final int both_direction = 2;
	/**
	 * The numerator and denominator of the custom aspect ratio used by PLAY_DISPLAY_MODE_CUSTOM.
	 * They default to 16 and 9, are loaded per path in initAutoSaveSetting and are changed through
	 * the scale dialog.
	 */
	protected int savedWidthScale, savedHeightScale;
	protected int mSdkVersion = 0;

	/**
	 * Bounds of the AB loop, in the same units as currentTime, duration and seekTo. They come from
	 * the intent or from mDialogClickListener, and playIndexOf sets both to 0.
	 */
	protected int recyle_partly_start_time = 0;
	protected int recyle_partly_end_time = 0;
	protected AudioManager mAudioManager = null;
	protected WindowManager.LayoutParams vmLayoutParams = null;
	protected LocalDecodeModelLib mLocalDecodeModelLib = null;
	protected Timer mTimer = null;
	protected Timer mSpeedTimer = null;
	// 视频播放器
	protected MoboVideoView mMoboVideoView = null;
	protected PopupWindowCreateLib mSingleChoiceDialogCreateLib = null;
	// 二级弹出窗口
	protected PopupWindowCreateLib secondLevelPopupWindowCreateLib = null;
	protected PlayerListAdapter playerListAdapter = null;
	// 当前播放的正向倍率
	protected int current_forward_speed = 1;
	// 当前播放的向后播放的倍率
	protected int current_backward_speed = -1;
	// 当前设置到播放器中的播放倍率
	protected int current_speed = current_forward_speed;

	// 1，2，4，6，8正向倍率，-1，-2，-4，-6，-8向后的倍率。
	protected static final int speed_play_forward_1 = 1;
	/**
	 * speedPlay moves currentTime by exactly the current_speed value on each call. For ±1 it
	 * returns without seeking.
	 */
	protected static final int speed_play_forward_2 = 2;
	protected static final int speed_play_forward_4 = 4;
	protected static final int speed_play_forward_6 = 6;
	protected static final int speed_play_forward_8 = 8;
	protected static final int speed_play_backward_1 = -1;
	protected static final int speed_play_backward_2 = -2;
	protected static final int speed_play_backward_4 = -4;
	protected static final int speed_play_backward_6 = -6;
	protected static final int speed_play_backward_8 = -8;

	// 字幕位置
	protected int subtitle_gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	/**
	 * A shared instance from MboEncryptLib.getInstance, assigned in onCreate and used by
	 * releaseBase and mPasswordListener.
	 */
	MboEncryptLib mMboEncryptLib = null;
	PlayEncryptVideoDialogLib mPlayEncryptVideoDialogLib = null;
	/**
	 * startMountThread creates and starts this once. onCreate calls it even before super.onCreate,
	 * so the object exists before any mount request, and releaseBase unmounts through it.
	 */
	ISOMountAsynchronous mISOMountAsynchronous = null;
	protected NormalDialogLib mNormalDialogLib = null;
	ImageView music_bg = null;
	protected ArrayList<Boolean> subtitleStateList = new ArrayList<Boolean>();

	protected String[] priorityTitleArray = null;
	protected boolean isPasswordRight = false;
	/**
	 * onCreate sets this to false when playback has to wait for the wifi prompt, a playlist parse,
	 * an ISO mount, a folder scan or the password dialog.
	 */
	protected boolean needToPlay = true;
	/**
	 * Set only by needBlockPlayer. When a mount or a password finishes, baseHandler and
	 * mPasswordListener resume through playIndexOf if this is true and through startPlay if it is
	 * false.
	 */
	protected boolean isBlocked = false;
	// idx,sub字幕的流索引，以编号0,1,2...的形式（编号从0开始，到流的数量-1）
	// 表示该字幕位于所有idx字幕中的第几个。
	protected int idxSubtitleStreamIndex = 0;
	// 当前是否显示的是图片字幕
	protected boolean isImageSubtitle = false;
	// 当前是否以3D模式显示

	@SuppressWarnings("unused")
	protected boolean is3DModel = false;
	/**
	 * When true, onCreate scans the parent folder of a non-encrypted file to build the list, and
	 * releaseBase calls encryptCurrent.
	 */
	protected boolean playedFromOut = false;
	/**
	 * msg_show_subtitle_stream_dialog opens the stream dialog only while this is true.
	 * exchangeSubtitle clears it, and setIdxSubtitle sets it from its caller.
	 */
	protected boolean showSubtitleSelectDialog = false;
	/**
	 * Starts from the saved setting and is re-read after each activity result. The checkbox in the
	 * no-wifi dialog also sets it.
	 */
	protected boolean showNoWifiDialog = true;
	protected boolean isStoped = false;

	/**
	 * requestWindowFeature has to be called before any content view is set, so the window flags
	 * are applied here, before subclasses build their layout. The branch at the end picks how
	 * playback starts. Every branch except the plain online and plain local paths clears
	 * needToPlay, because a callback resumes playback later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		startMountThread();
		super.onCreate(savedInstanceState);
		// 全屏设备
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mSdkVersion = Build.VERSION.SDK_INT;

		currentVideoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
		playingIndex = getIntent().getIntExtra(KEY_PLAY_INDEX, 0);
		playedFromOut = getIntent().getBooleanExtra(KEY_PLAY_FROM_OUT, false);

		// This is an unchecked cast. A missing extra gives null, which is replaced with an empty
		// list further down.
		playList = (ArrayList<LocalVideoData>) getIntent().getSerializableExtra(key_video_data_of_local);
		mOnlineVideoData = (OnlineVideoData) getIntent().getSerializableExtra(key_video_data_of_online);
		player_float_window_state = getIntent().getIntExtra(key_show_float_player_state, 0);
		play_recyle_mode = getIntent().getIntExtra(key_loop_mode, 0);
		recyle_partly_start_time = getIntent().getIntExtra(key_loop_ab_start_time, 0);
		recyle_partly_end_time = getIntent().getIntExtra(key_loop_ab_end_time, 0);
		if (currentVideoPath == null && mOnlineVideoData != null) {
			currentVideoPath = mOnlineVideoData.videoUri;
		}

		mLocalDecodeModelLib = new LocalDecodeModelLib(PlayerActivityBase.this);
		mMboEncryptLib = MboEncryptLib.getInstance(PlayerActivityBase.this);

		// Later code dereferences MainInterface.mSettingItem directly. It is loaded once from the
		// "name_of_setting_item" store and falls back to a new SettingItem, so it is never null
		// past this point.
		if (MainInterface.mSettingItem == null) {
			DataSaveLib dataSaveLib = new DataSaveLib(this, "name_of_setting_item");
			MainInterface.mSettingItem = (SettingItem) dataSaveLib.readData();
			if (MainInterface.mSettingItem == null) {
				MainInterface.mSettingItem = new SettingItem();
			}
		}

		if (MainInterface.mSettingItem != null) {
			showNoWifiDialog = MainInterface.mSettingItem.isShowNoWifiDialog();
		}
		// An intent list wins over KEY_VIDEO_PATH: the entry at playingIndex becomes the current
		// item and its absPath becomes the path.
		if (playList != null && playList.size() != 0) {
			if (playingIndex > playList.size() - 1) {
				playingIndex = 0;
			}
			currentLocalVideoData = playList.get(playingIndex);
			currentVideoPath = currentLocalVideoData.absPath + "";
		} else if (playList == null) {
			playList = new ArrayList<LocalVideoData>();
		}
		// initSetting must run before the branch below. It creates mAudioManager and reads the
		// path-keyed settings that the branch and the later playback depend on.
		initSetting();
		// Online addresses are tested first, so an online m3u8 link takes this branch and not the
		// playlist parser. Without wifi, and with the prompt enabled, playback waits for the
		// dialog buttons.
		if (LocalDecodeModelLib.getInstance(this).checkIsOnlineVideo(currentVideoPath)) {
			// 播放网络视频
			init();
			if (showNoWifiDialog) {
				// 无wifi情况下显示通知用户
				if (!isWifiConnected(this)) {
					// 无wifi
					this.showNoWifiNotify(currentVideoPath);
					needToPlay = false;
				}
			}
		} else if (currentVideoPath != null
				&& (currentVideoPath.toLowerCase().endsWith("m3u") || currentVideoPath.toLowerCase().endsWith("m3u8"))) {
			// The parsed paths come back to baseHandler as case 112, which rebuilds playList and
			// starts playback.
			new M3u8ParseLib(baseHandler).parse(currentVideoPath);
			needToPlay = false;
		}// 播放M3U8地址
		else if (currentVideoPath != null && currentVideoPath.toLowerCase().endsWith("iso")) {
			// 需要挂载打开iso视频
			mountIso(currentVideoPath);
			needToPlay = false;
		} else if (playedFromOut && !mMboEncryptLib.isEncrypt(currentVideoPath)) {
			// 第三方调用，扫描同目录视频作为播放列表
			String appointFile = new File(currentVideoPath).getParent();
			if (appointFile != null && !appointFile.equals("")) {
				new LocalVideoScanLib(this, baseHandler, 113, appointFile)
						.start();
			}
			needToPlay = false;
		} else {
			init();
			// 如果是加密视频
			if (mMboEncryptLib.isEncrypt(currentVideoPath)) {
				// An encrypted path opens the password dialog. mPasswordListener.onPasswordRight
				// decrypts the list entries and starts playback.
				String password = SharedPreverenceLib.getByKey("localPassword", "").toString();
				if (password != null) {
					mPlayEncryptVideoDialogLib = new PlayEncryptVideoDialogLib(this, mPasswordListener);
					mPlayEncryptVideoDialogLib.showDialog();
					needToPlay = false;
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A new Timer is created on every pause, and its thread sets the flag 200 ms later.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				isActivityPaused = true;
			}
		}, 200);
		// Resources are released only when the activity is really finishing, not on every pause.
		if (isFinishing()) {
			releaseBase();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// isStoped is true between onStop and the next onRestart.
		isStoped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		isStoped = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Buffering is stopped after super.onDestroy, and only if a video view was created.
		if (mMoboVideoView != null) {
			mMoboVideoView.stopBuffering();
		}
	}

	/**
	 * finish前要先释放PlayerActivity中的相关资源，父类中的相关资源
	 */
	void releaseBase() {
		// destroied is set first, and the settings are saved on every finish whatever state
		// playback is in. For a file opened by another app that was not encrypted, encryptCurrent
		// is called before the save.
		destroied = true;
		if (mISOMountAsynchronous != null) {
			mISOMountAsynchronous.unmount(this, null);
		}

		if (playedFromOut && !mMboEncryptLib.isEncrypt(currentVideoPath) && mMboEncryptLib != null) {
			mMboEncryptLib.encryptCurrent();
		}
		// 无论何种情况下都要进行数据保存
		saveSetting();
		closeIdxSubtitle();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// The orientation decides how exchangePlayerScale maps Global.screenWidth and
		// Global.screenHeight onto the target width and height.
		super.onConfigurationChanged(newConfig);
		// 是否为水平状态
		isHorizontal = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is re-read from the shared SettingItem after any returned activity, because
		// another screen may have changed it.
		showNoWifiDialog = MainInterface.mSettingItem.isShowNoWifiDialog();
	}

	protected void init() {
		initData();

	}

	protected void initData() {
		// When no current item exists, one is built from the online data or from the path. The
		// name is the file name without its extension: "/sdcard/a/movie.mp4" gives "movie".
		// "/sdcard/a.b/file" has its last dot before the last slash, so the whole path is used.
		// The new item is appended to playList.
		if (mOnlineVideoData != null) {
			mOnlineVideoDataLib = new OnlineVideoDataLib(mOnlineVideoData, this);
		}
		if (currentLocalVideoData == null) {
			currentLocalVideoData = new LocalVideoData();
			// 在线视频
			if (mOnlineVideoData != null) {
				currentVideoPath = mOnlineVideoData.videoUri;
				currentLocalVideoData.name = mOnlineVideoData.title;
				currentLocalVideoData.absPath = mOnlineVideoData.videoUri;
				currentLocalVideoData.type = 4;
			} else if (currentVideoPath != null) {
				currentLocalVideoData.absPath = currentVideoPath;
				// 优化本地视频名字信息
				if (currentVideoPath.lastIndexOf("/") < currentVideoPath.lastIndexOf(".")) {
					currentLocalVideoData.name = currentVideoPath.substring(currentVideoPath.lastIndexOf("/") + 1,
							currentVideoPath.lastIndexOf("."));
				} else {
					currentLocalVideoData.name = currentVideoPath;
				}
			}
			playList.add(currentLocalVideoData);
		} else if (!currentLocalVideoData.equals(playList.get(playingIndex))) {
			currentLocalVideoData = playList.get(playingIndex);
			currentVideoPath = currentLocalVideoData.absPath;
		}
		checkAndScanVideo();
	}

	protected void initSetting() {
		// Must run after currentVideoPath is known, because the loop mode and the automatic
		// settings are read under path-based keys.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		vmLayoutParams = getWindow().getAttributes();
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		initAutoSaveSetting(currentVideoPath);
		enableScreenOnSetting();
		priorityTitleArray = getResources().getStringArray(R.array.play_priority_option);
		play_recyle_mode = Global.parseInt(SharedPreverenceLib
				.getByKey(currentVideoPath + "-play_recyle_mode-", loop_mode_off), loop_mode_off);
	}

	/**
	 * 播放前设置
	 * 
	 * @return 返回解码方式
	 */
	protected int initPlayData() {
		// A decode mode saved for the video wins; -1 means none was saved, and then
		// LocalDecodeModelLib picks one for the path. videoParams holds three lines: sound track
		// index, subtitle index and decode priority, with "0\n0\n1" when there is no current item.
		// A saved mode of 2, for example, gives currentDecodeModeIndex 1.
		int decodeMode = -1;
		videoParams = "";
		if (currentLocalVideoData != null) {
			decodeMode = currentLocalVideoData.lastDecodeMode;
			videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n"
					+ currentLocalVideoData.subtitleSelectedIndex + "\n"
					+ currentLocalVideoData.decodePriority;
			playFlag = currentLocalVideoData.softDecodeModel;
		} else {
			videoParams = "0\n0\n1";
		}
		if (decodeMode == -1) {
			decodeMode = mLocalDecodeModelLib.getDecodeModel(currentVideoPath);
		}
		player_state = state_play;
		player_last_state = player_state;
		currentDecodeModeIndex = decodeMode - 1;

		new ScanAndLoadLib(null, this, music_bg).execute(currentLocalVideoData);
		return decodeMode;
	}

	/**
	 * Resets the subtitle offset, the image-subtitle flag and playFlag before loading the entry,
	 * so a missing entry leaves the defaults and returns -1. index must lie within playList.
	 */
	protected int initDataWhilePlayIndexOf(int index) {
		int decodeMode = -1;
		subtitleAdjustAmount = 0;
		isImageSubtitle = false;
		playingIndex = index;
		videoParams = "";
		playFlag = 0;
		if (playList != null) {
			currentLocalVideoData = playList.get(index);
			if (currentLocalVideoData != null) {
				decodeMode = currentLocalVideoData.lastDecodeMode;
				subtitleAdjustAmount = currentLocalVideoData.subtitleAdjustAmount;
				currentVideoPath = currentLocalVideoData.absPath;
				videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n"
						+ currentLocalVideoData.subtitleSelectedIndex + "\n"
						+ currentLocalVideoData.decodePriority;
				playFlag = currentLocalVideoData.softDecodeModel;
			}
		}
		return decodeMode;
	}

	/**
	 * Volume and brightness are keyed by currentVideoPath, while the scale and subtitle-stream
	 * keys use path; the callers here pass currentVideoPath for both.
	 */
	protected void initAutoSaveSetting(String path) {
		// 设置视频播放亮度和音量
		if (MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic()) {
			volume = Global.parseInt(
					SharedPreverenceLib.getByKey(currentVideoPath + "-volume-", 0), 0);
			light = Global.parseFloat(
					SharedPreverenceLib.getByKey(currentVideoPath + "-light-", 0.0f), 0.0f);
			// A stored volume of 0 is taken as "not saved": nothing is applied and the last global
			// volume (the device's before any was kept) is used instead.
			if (volume != 0) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
			}
			if (volume == 0) {
				volume = Global.lastVolume < 0 ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : Global.lastVolume;
			}

			// A stored brightness of 0 falls back to Global.lastLight. If that is also 0, the
			// window brightness is left untouched.
			if (light == 0f) {
				light = Global.lastLight;
			}
			if (light != 0f) {
				vmLayoutParams.screenBrightness = light;
				getWindow().setAttributes(vmLayoutParams);
			}
		} else {
			// Without automatic saving, brightness comes from the system value divided by 255: 128
			// gives about 0.50. Values up to 0.01 (raw 0, 1 or 2) are replaced by full brightness,
			// 1.0.
			volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			light = Global.getScreenBrightness(this);
			light = light / 255;
			if (light <= 0.01) {
				light = 1.0f;
			}
		}
		// With a wired headset, a volume of 3 or more is lowered to 2 in the field only. The
		// stream volume set above is not changed; restoreVolume later applies the lowered value.
		if (mAudioManager.isWiredHeadsetOn() && volume >= 3) {
			volume = 2;
		}

		// 设置保存播放比例
		if (MainInterface.mSettingItem.isSavePlayerScale() || Global.isTv) {
			savedWidthScale = Global.parseInt(
					SharedPreverenceLib.getByKey(path + "-width-", 16), 16);
			savedHeightScale = Global.parseInt(
					SharedPreverenceLib.getByKey(path + "-height-", 9), 9);
			displayMode = Global.parseInt(
					SharedPreverenceLib.getByKey(path + "-displayMode-", 1), 1);
			gestureAdjustScaleSelectIndex = Global.parseInt(
					SharedPreverenceLib.getByKey(path + "-gesture_index-", 2), 2);
			if (displayMode == PLAY_DISPLAY_MODE_GESTURE) {
				lastVideoWidth = Global.parseInt(
						SharedPreverenceLib.getByKey(path + "-lastVideoWidth-", 0),
						2);
				lastVideoHeight = Global.parseInt(
						SharedPreverenceLib.getByKey(path + "-lastVideoHeight-", 0),
						2);
			}
		} else {
			savedWidthScale = 16;
			savedHeightScale = 9;
		}

		// The subtitle stream index is loaded for every path, whatever the settings.
		idxSubtitleStreamIndex = Global.parseInt(
				SharedPreverenceLib.getByKey(path + "-subtitle_stream_index", 0), 0);
	}

	/**
	 * A mode below MoboVideoView.decode_mode_hard is replaced by it before the view is built. The
	 * view is then given baseHandler.
	 */
	protected void initVideoView(int decodeMode) {
		int tmpDecode = decodeMode;
		if (decodeMode < MoboVideoView.decode_mode_hard) {
			tmpDecode = MoboVideoView.decode_mode_hard;
		}
		mMoboVideoView = new MoboVideoView(this, null, tmpDecode);
		mMoboVideoView.setBaseHandler(baseHandler);
	}

	protected void initAnimation() {

		// fillAfter keeps each view at the final alpha once an animation ends. Hiding takes 600 ms
		// and appearing 450 ms.
		hideAnimation.setDuration(600);
		hideAnimation.setFillAfter(true);

		appearAnimation.setDuration(450);
		appearAnimation.setFillAfter(true);

		hideAnimation_lock_screen_button.setDuration(600);
		hideAnimation_lock_screen_button.setFillAfter(true);

		appearAnimation_lock_screen_button.setDuration(450);
		appearAnimation_lock_screen_button.setFillAfter(true);

		// The two playlist animations stay null until this method runs.
		playListDisappearAnimation = new AlphaAnimation(1f, 0f);
		playListDisappearAnimation.setFillAfter(true);
		playListDisappearAnimation.setDuration(600);

		playListAppearAnimation = new AlphaAnimation(0f, 1f);
		playListAppearAnimation.setFillAfter(true);
		playListAppearAnimation.setDuration(450);
	}

	/**
	 * 切换播放状态，播放与暂停间切换
	 */
	protected void exchangePlayState() {

	}

	protected void enableScreenOnSetting() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void releaseScreenOnSetting() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 播放比例修改
	 */
	protected void exchangePlayerScale() {
		// 没播放时直接禁用播放窗口方式切换功能。
		if (videoHeight > 0 && videoWidth > 0) {
			// Moves to the next display mode; after PLAY_DISPLAY_MODE_GESTURE it wraps to
			// PLAY_DISPLAY_MODE_NORMAL. The method only works while a video size is known, and it
			// stores its result in lastVideoWidth and lastVideoHeight without resizing any view
			// itself.
			displayMode++;
			float videoScale = (float) videoWidth / videoHeight;
			if (displayMode > PLAY_DISPLAY_MODE_GESTURE) {
				displayMode = PLAY_DISPLAY_MODE_NORMAL;
			} else if (displayMode < 0) {
				displayMode = PLAY_DISPLAY_MODE_FULL_SCREEN;
			}
			int dstWidth = 0, dstHeight = 0;
			// In landscape the target width is taken from Global.screenHeight and the height from
			// Global.screenWidth; in portrait the other way round.
			int tempWidth = isHorizontal ? Global.screenHeight : Global.screenWidth;
			int tempHeight = isHorizontal ? Global.screenWidth : Global.screenHeight;

			switch (displayMode) {
				case PLAY_DISPLAY_MODE_NORMAL:
					dstWidth = videoWidth;
					dstHeight = videoHeight;
					break;
				case PLAY_DISPLAY_MODE_FULL_SCREEN:
					// 适应屏幕，保持视频原始比例
					if (tempWidth > (int) ((float) tempHeight * videoScale)) {
						dstWidth = (int) ((float) tempHeight * videoScale);
						dstHeight = tempHeight;
					} else {
						dstWidth = tempWidth;
						dstHeight = (int) ((float) tempWidth / videoScale);
					}
					break;
				case PLAY_DISPLAY_MODE_FILL:
					// 拉伸至屏幕宽高模式
					dstWidth = tempWidth;
					dstHeight = tempHeight;
					break;
				case PLAY_DISPLAY_MODE_NINE:
					// 按16:9的模式显示
					float sx = (float) tempWidth / (float) 16;
					float sy = (float) tempHeight / (float) 9;
					if (sx > sy) {
						dstWidth = tempHeight * 16 / 9;
						dstHeight = tempHeight;
					} else {
						dstWidth = tempWidth;
						dstHeight = tempWidth * 9 / 16;
					}
					break;
				case PLAY_DISPLAY_MODE_FOUR:
					// 按4：3的模式显示
					float x = (float) tempWidth / (float) 4;
					float y = (float) tempHeight / (float) 3;
					if (x > y) {
						dstWidth = tempHeight * 4 / 3;
						dstHeight = tempHeight;
					} else {
						dstWidth = tempWidth;
						dstHeight = tempWidth * 3 / 4;
					}
					break;
				case PLAY_DISPLAY_MODE_CUSTOM:
					// Zero parts would divide by zero, so the size is left at 0x0 then. For 21:9
					// on 1920x1080 the screen ratio 1.778 is below 2.333, giving 1920 x 1920*9/21
					// = 822 in integer arithmetic.
					if (savedWidthScale != 0 && savedHeightScale != 0) {
						float screenScale = (float) tempWidth / (float) tempHeight;
						float videoScaleCustom = (float) (savedWidthScale)
								/ (float) (savedHeightScale);
						if (screenScale > videoScaleCustom) {
							dstWidth = tempHeight * savedWidthScale / savedHeightScale;
							dstHeight = tempHeight;
						} else {
							dstWidth = tempWidth;
							dstHeight = tempWidth * savedHeightScale / savedWidthScale;
						}
					}
					break;
				case PLAY_DISPLAY_MODE_GESTURE:
					// 最小宽高240*135
					if (lastVideoWidth < minVideoWidth)
						lastVideoWidth = minVideoWidth;
					if (lastVideoHeight < minVideoHeight)
						lastVideoHeight = minVideoHeight;
					dstWidth = lastVideoWidth;
					dstHeight = lastVideoHeight;
					break;
			}
			lastVideoWidth = dstWidth;
			lastVideoHeight = dstHeight;
		}
	}

	/**
	 * Writes the same path-keyed values that initAutoSaveSetting reads. Scale values are written
	 * only when the setting is on, although they are also loaded on TV. The subtitle stream index
	 * is always written.
	 */
	protected void saveSetting() {
		// 保存全局设置
		// 是否需要保存或设置屏幕亮度。
		if (MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic()) { // 保存亮度和声音
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-volume-", volume);
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-light-", light);
		}
		if (MainInterface.mSettingItem.isSavePlayerScale()) { // 保存播放比例
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-width-",
					savedWidthScale);
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-height-",
					savedHeightScale);
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-displayMode-",
					displayMode);
			SharedPreverenceLib.saveSetting(this, currentVideoPath + "-gesture_index-",
					gestureAdjustScaleSelectIndex);
			if (displayMode == PLAY_DISPLAY_MODE_GESTURE) {
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-lastVideoWidth-",
						lastVideoWidth);
				SharedPreverenceLib.saveSetting(this, currentVideoPath + "-lastVideoHeight-",
						lastVideoHeight);
			}
		}

		SharedPreverenceLib.saveSetting(this, currentVideoPath + "-subtitle_stream_index",
				idxSubtitleStreamIndex);
	}

	/**
	 * 加载同目录字幕，并按选中状态打开或关闭各字幕
	 */
	public void exchangeSubtitle(final boolean showSelectDialog) {
		// The work runs on a new thread and calls the video view from there. Afterwards it posts
		// msg_exchange_subtitle_type, so exchangeSubtitleType runs on baseHandler's thread.
		// Embedded streams are numbered in list order, idx files use idxSubtitleStreamIndex and
		// other external files use 0. The list [embedded, external srt, embedded] gives the
		// streams 0, 0 and 1. The third argument to openSA and closeSA is i, the position in
		// subList.
		if (currentLocalVideoData != null) {
			new Thread() {
				@Override
				public void run() {
					showSubtitleSelectDialog = false;
					checkAndLoadExtSub();
					if (currentLocalVideoData.subtitleMap.size() > 0) {
						ArrayList<LocalSubtitle> subList = currentLocalVideoData.initSubList();
						// 内嵌字幕按出现顺序编号
						int innerStreamIndex = -1;
						for (int i = 0; i < subList.size(); i++) {
							LocalSubtitle tmpSub = subList.get(i);
							String SAPath = tmpSub.isInnerSubtitle ? currentVideoPath
									: tmpSub.title;
							int subStreamIndex;
							if (tmpSub.isInnerSubtitle) {
								innerStreamIndex++;
								subStreamIndex = innerStreamIndex;
							} else {
								subStreamIndex = SAPath.endsWith("idx") ? idxSubtitleStreamIndex : 0;
							}
							if (tmpSub.isSelected) {
								if (SAPath.endsWith("idx")) {
									setIdxSubtitle(SAPath, i, showSelectDialog);
								} else {
									mMoboVideoView.openSA(SAPath, 3, i,
											subStreamIndex);
								}
							} else {
								mMoboVideoView.closeSA(SAPath, 3, i,
										subStreamIndex);
							}
						}
					}
					// 更换字幕类型
					baseHandler.sendEmptyMessage(msg_exchange_subtitle_type);
				}

				void checkAndLoadExtSub() {
					// 加载同目录下的字幕
					SubCheckLib lib = new SubCheckLib();
					// A subtitle found next to the video is added only if the item does not
					// already contain it under its path plus the "----" suffix. Loading the same
					// video again therefore does not add it twice.
					if (lib.loadSubTitleByVideo(currentVideoPath)
							&& !currentLocalVideoData.hasContainsSub(lib.subtitlePath + "----")) {
						PlayerActivityBase.this.addSubtitle(lib.subtitlePath);
					}
				};
			}.start();
		}
	}

	public void setIdxSubtitle(String subPath, int index, boolean showSelectDialog) {
		// The path is kept so that the stream dialog callback can close and reopen the same file
		// under another stream index.
		currentSubtitle = subPath;
		mMoboVideoView.openImageSubtitle(subPath, index, idxSubtitleStreamIndex);
		this.showSubtitleSelectDialog = showSelectDialog;
	}

	public void changeExtSubtitle(String subPath, int index) {
		// The stored position of subPath in the item is passed together with the caller's index.
		// These methods do nothing when there is no current item.
		if (currentLocalVideoData != null) {
			mMoboVideoView.exchangeSubtitle(subPath,
					currentLocalVideoData.getSubtitleIndexOf(subPath), index);
		}
	}

	public void closeExtSubtitle(String subPath, int index) {
		if (currentLocalVideoData != null) {
			mMoboVideoView.closeSA(subPath, 3,
					currentLocalVideoData.getSubtitleIndexOf(subPath), index);
		}
	}

	public void openExtSubtitle(String subPath, int index) {
		mMoboVideoView.openSA(subPath, 3,
				currentLocalVideoData.getSubtitleIndexOf(subPath), index);
	}

	/**
	 * 关闭idx字幕
	 */
	public void closeIdxSubtitle() {
	}

	// 添加一个字幕文件
	public void addSubtitle(String subtitlePath) {
		// The new subtitle takes the next index, the current list size, and is selected at once.
		// subtitleSelectedIndex is then pointed at it.
		if (subtitlePath != null) {
			LocalSubtitle subtitle = new LocalSubtitle();
			subtitle.isInnerSubtitle = false;
			subtitle.title = subtitlePath;
			subtitle.index = currentLocalVideoData.getSubtitleList().size();
			subtitle.isSelected = true;
			currentLocalVideoData.addSubtitle(subtitle);
			currentLocalVideoData.subtitleSelectedIndex = currentLocalVideoData
					.getSubtitleIndexOf(subtitle.title);
		}
	}

	/**
	 * 显示字幕流选择对话框
	 * 
	 * @param subtitleInfo
	 */
	public void showSubtitleDialog(String subtitleInfo) {
		// Each line is split on ';' and must have exactly four fields; its second and third are
		// shown joined by '-', so "0;eng;vobsub;x" becomes "eng-vobsub". Lines of any other shape
		// leave a null entry in the array. The current idxSubtitleStreamIndex is preselected.
		String[] titleLine = subtitleInfo.split("\n");
		if (titleLine != null) {
			String[] titleArray = new String[titleLine.length];
			for (int i = 0; i < titleLine.length; i++) {
				String[] titleInfo = titleLine[i].split(";");
				if (titleInfo != null && titleInfo.length == 4) {
					titleArray[i] = titleInfo[1] + "-" + titleInfo[2];
				}
			}
			SortDialogCreateLib dialog = new SortDialogCreateLib(this, titleArray);
			dialog.setTitle("");
			dialog.showDialog(mOnSortItemChangedListener, idxSubtitleStreamIndex);
		}

	}

	/**
	 * The old stream is closed under the old index before the index changes. The new index is
	 * saved for the path and then opened, so only one idx stream is active after a choice.
	 */
	SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {

		@Override
		public void onChanged(int index) {
			// 取消当前idx字幕索引
			closeExtSubtitle(currentSubtitle, idxSubtitleStreamIndex);
			idxSubtitleStreamIndex = index;
			SharedPreverenceLib.saveSetting(PlayerActivityBase.this, currentVideoPath
					+ "-subtitle_stream_index", idxSubtitleStreamIndex);
			openExtSubtitle(currentSubtitle, index);
		}
	};

	/**
	 * Handles the seek and AB dialogs. A time must be below duration - 1: with a duration of 100,
	 * 98 is accepted and 99 is shown a red warning.
	 */
	DialogClickListener mDialogClickListener = new DialogClickListener() {

		@Override
		public void onOk(int seekTime) {
			if (seekTime >= duration - 1) {
				Global.showToast(getString(R.string.tv_player_seek_time_invalidate),
						PlayerActivityBase.this, Color.RED, 1, 0, 0);
			} else {
				seekTo(seekTime);
			}
		}

		@Override
		public void onOk(int startTime, int endTime) {
			// 设置AB循环区间
			if (endTime >= duration - 1) {
				Global.showToast(getString(R.string.tv_player_seek_time_invalidate),
						PlayerActivityBase.this, Color.RED, 1, 0, 0);
			} else if (startTime >= endTime) {
				Global.showToast(getString(R.string.tv_player_loop_invalidate_time),
						PlayerActivityBase.this, Color.RED, 1, 0, 0);
			} else {
				recyle_partly_start_time = startTime;
				recyle_partly_end_time = endTime;
				if (currentTime >= recyle_partly_end_time) {
					playNextOrPrev(true);
				} else if (currentTime < recyle_partly_start_time) {
					seekTo(recyle_partly_start_time);
				}
			}
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * lastSubtitleText holds the last text accepted by setSubtitle and is compared with the newly
	 * fetched text to detect a change.
	 */
	protected String lastSubtitleText = null;
	protected String currentSubtitleText = null;
	protected Bitmap currentSubtitleBitmap = null;

	/**
	 * 获取当前时间的字幕
	 */
	protected void setSubtitle(int time) {

		if (!"Auto".equals(MainInterface.mSettingItem.subtitleCharcterSet)) {
			String subtitleCharcterSet = MainInterface.mSettingItem.subtitleCharcterSet;
		}
		// The time and the offset set in the player settings are in seconds, and the player
		// expects milliseconds.
		currentSubtitleText = mMoboVideoView.getCurrentSubtitle((int) ((time + subtitleAdjustAmount) * 1000));
		currentSubtitleBitmap = mMoboVideoView.getCurrentImageSubtitle((int) ((time + subtitleAdjustAmount) * 1000));
		// The text is accepted only when there is no image subtitle and the text differs.
		// Reference equality is checked first, so two nulls never count as a change, and equals is
		// called only when both are non-null.
		if (currentSubtitleBitmap == null && lastSubtitleText != currentSubtitleText
				&& (currentSubtitleText == null || lastSubtitleText == null || !lastSubtitleText
						.equals(currentSubtitleText))) {
			// 需要更新字幕
			lastSubtitleText = currentSubtitleText;
		}
	}

	public void exchangeAudioTrack(int index) {
		if (currentLocalVideoData != null) {
			// The chosen track is stored on the item before it is applied, so initPlayData passes
			// it in videoParams at the next playback.
			currentLocalVideoData.soundTrackSelectedIndex = index;
			mMoboVideoView.changeAudioChannel(currentLocalVideoData.soundTrackSelectedIndex);
		}
	}

	/**
	 * Shared between showScaleDialog and dialogListener, which reads these views when a button is
	 * pressed.
	 */
	protected Dialog dialog = null;
	protected EditText scale1, scale2;
	protected Button ok, cancel;

	protected void showScaleDialog() {
		dialog = new Dialog(this, R.style.NoShadowDialogTheme);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_user_scale, null);
		scale1 = (EditText) layout.findViewById(R.id.user_scale_edittext_1);
		scale2 = (EditText) layout.findViewById(R.id.user_scale_edittext_2);
		ok = (Button) layout.findViewById(R.id.user_scale_ok);
		cancel = (Button) layout.findViewById(R.id.user_scale_cancel);

		ok.setOnClickListener(dialogListener);
		cancel.setOnClickListener(dialogListener);
		// The hints show the current ratio, and dialogListener uses them for any field left empty.
		scale1.setHint(savedWidthScale + "");
		scale2.setHint(savedHeightScale + "");
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		// Done or Enter in the first field moves focus to the second field and does not submit.
		scale1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					scale2.requestFocus();
					handled = true;
				}
				return handled;
			}

		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		// Closing by back or an outside touch calls exchangePlayState when playback is not
		// running.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (player_state != state_play)
					exchangePlayState();
			}
		});
		dialog.show();
	}

	protected android.view.View.OnClickListener dialogListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each empty field falls back to its hint. If parsing throws, the field being assigned
			// keeps its earlier value, and the second one may then still be assigned. A value of 0
			// or less shows a toast and leaves the dialog open.
			if (ok == view) {
				String customWidth = null, customHeight = null;
				Editable editable1 = scale1.getEditableText(), editable2 = scale2
						.getEditableText();
				if (editable1 == null || "".equals(editable1.toString())) {
					if (scale1.getHint() != null) {
						customWidth = scale1.getHint().toString();
					}
				} else {
					customWidth = editable1.toString();
				}

				if (editable2 == null || "".equals(editable2.toString())) {
					if (scale2.getHint() != null) {
						customHeight = scale2.getHint().toString();
					}
				} else {
					customHeight = editable2.toString();
				}
				try {
					savedWidthScale = Global.parseInt(customWidth);
					savedHeightScale = Global.parseInt(customHeight);
				} catch (Exception e) {
				}

				if (savedWidthScale <= 0) {
					Global.showToast(getString(R.string.player_invalid_width), PlayerActivityBase.this);
					if (player_state != state_play)
						exchangePlayState();
				} else if (savedHeightScale <= 0) {
					Global.showToast(getString(R.string.player_invalid_height), PlayerActivityBase.this);
					if (player_state != state_play)
						exchangePlayState();
				} else {
					// displayMode is lowered by one because exchangePlayerScale raises it first.
					// The current mode is recomputed with the new ratio; in
					// PLAY_DISPLAY_MODE_CUSTOM (5) it goes to 4 and back to 5.
					displayMode--;
					exchangePlayerScale();
					if (player_state != state_play)
						exchangePlayState();
					Global.lastHeightScale = savedHeightScale;
					Global.lastWidthScale = savedWidthScale;
					SharedPreverenceLib.saveSetting(PlayerActivityBase.this, currentVideoPath
							+ "-width-", savedWidthScale);
					SharedPreverenceLib.saveSetting(PlayerActivityBase.this, currentVideoPath
							+ "-height-", savedHeightScale);
					dialog.dismiss();
				}
			} else if (cancel == view) {
				dialog.dismiss();
				if (player_state != state_play)
					exchangePlayState();
			}
		}
	};

	protected Intent getResultIntent() {
		// The possibly rebuilt playList is sent back to the caller, and the path is stored as
		// "last_play_path".
		Intent intent = new Intent();
		if (playList != null) {
			intent.putExtra(key_video_data_of_local, playList);
		}
		SharedPreverenceLib.saveSetting(this, "last_play_path", currentVideoPath);
		return intent;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity. Every
	 * case below, including init and startPlay, therefore runs on that thread, even when the
	 * message is posted from a worker.
	 */
	Handler baseHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 播放列表解析结果
				case 112:
					// msg.obj holds the parsed paths. With none, the activity finishes; otherwise
					// each path becomes a list entry, the first one becomes current, and playback
					// starts.
					ArrayList<String> tempList = (ArrayList<String>) msg.obj;
					if (tempList == null || tempList.size() == 0) {
						finish();
					} else {
						currentVideoPath = tempList.get(0);
						playList = new ArrayList<LocalVideoData>();
						for (int i = 0; i < tempList.size(); i++) {
							String path = tempList.get(i);
							LocalVideoData tempData = new LocalVideoData();
							tempData.absPath = path;
							tempData.name = Global.getNameOf(path);
							tempData.fileFormat = Global.getFileFormat(path);
							playList.add(tempData);
							if (i == 0) {
								currentLocalVideoData = tempData;
							}
						}
						init();
						startPlay();
					}

					break;
				case msg_show_subtitle_stream_dialog:
					if (msg.obj != null && showSubtitleSelectDialog) {
						showSubtitleDialog(msg.obj + "");
					}

					break;
				case msg_exchange_subtitle_type:
					exchangeSubtitleType();
					break;
				// iso挂载结果
				case 211:
					// arg1 0 means the mount succeeded, and /mnt/iso is scanned with code 113. Any
					// other value posts 1113 without an object: it falls to the not-found branch
					// of the refresh case, which shows its toast and then tries the next entry or
					// stops, after the mount-failed toast shown here.
					if (msg.arg1 == 0) {
						// 挂载成功
						new LocalVideoScanLib(PlayerActivityBase.this, baseHandler,
								113, "/mnt/iso")
								.start();
					} else {
						sendEmptyMessage(1113);
						// 挂载不成功
						Global.showToast(PlayerActivityBase.this, R.string.player_mount_iso_failed);
					}
					break;
				// iso卸载后移除列表中的iso内文件
				case 212:
					// Entries under /mnt/iso are removed from the end down, so a removal never
					// shifts an index not yet visited. The current item is then found again by
					// equals. If it was itself removed, playingIndex keeps its old value.
					// playerListAdapter must exist by this time.
					LocalVideoData current = playList.get(playingIndex);
					for (int i = playList.size() - 1; i >= 0; i--) {
						LocalVideoData tmpData = playList.get(i);
						if (tmpData.absPath.startsWith("/mnt/iso")) {
							playList.remove(i);
						}
					}
					playerListAdapter.setData(playList);
					for (int i = 0; i < playList.size(); i++) {
						if (playList.get(i).equals(current)) {
							playingIndex = i;
							currentLocalVideoData = current;
						}
					}
					break;
				// 搜索完成,刷新播放列表
				case msg_refrush_screen:
				case 1113:
					Object obj = msg.obj;
					// An ISO path is recognised by its ".iso" suffix, ignoring case. Scanned ISO
					// content is appended as it is, while other scans are merged into the existing
					// entries.
					boolean isIso = currentVideoPath != null && currentVideoPath.toLowerCase().endsWith(".iso");
					if (obj != null && obj instanceof HashMap) {
						HashMap<String, LocalFolderData> folderMap = (HashMap<String, LocalFolderData>) obj;
						// An empty map still resumes when the file came from another app and a
						// path is known. Otherwise control skips to the not-found branch below.
						if (folderMap.size() > 0 || (playedFromOut && currentVideoPath != null)) {

							Iterator<String> iterator = folderMap.keySet().iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								ArrayList<LocalVideoData> tmpList = folderMap.get(key).getChildrenList();
								for (int i = tmpList.size() - 1; i >= 0; i--) {
									LocalVideoData currentData = tmpList.get(i);
									if (!isIso) {
										// Entries are matched by absPath: a match replaces the
										// list entry and moves playingIndex to it, and a miss is
										// appended after the last comparison. With an empty
										// playList the inner loop has no iteration, so nothing is
										// added.
										for (int j = 0; j < playList.size(); j++) {
											if (playList.get(j).absPath.equals(currentData.absPath)) {
												playingIndex = j;
												playList.set(j, currentData);
												break;
											} else if (j == playList.size() - 1) {
												playList.add(currentData);
												break;
											}
										}
									} else {
										playList.add(currentData);
									}
									// The children are read from the end down, so child 0 comes
									// last and becomes the current item at the end of the list.
									if (i == 0 && isIso) {
										currentLocalVideoData = currentData;
										currentVideoPath = currentLocalVideoData.absPath;
										playingIndex = playList.size() - 1;
									}
								}
							}
							if (isBlocked) {
								init();
								playIndexOf(playingIndex);
							} else {
								init();
								startPlay();
							}
							break;
						}
					}
					if (isIso) {
						Global.showToast(PlayerActivityBase.this, R.string.player_mount_iso_null);
					} else {
						Global.showToast(PlayerActivityBase.this, R.string.local_no_files);
					}
					// && binds tighter than ||, so the next entry is tried when one exists, or,
					// for a blocked item on TV, even at the end of the list. If neither holds,
					// playback stops.
					if (playList.size() > 1 && (playingIndex < playList.size() - 1 || isBlocked && Global.isTv)) { // 播放下一集
						if (isBlocked) {
							if (Global.isTv) {
								playNextOrPrev(true);
							} else {
								playingIndex++;
								playIndexOf(playingIndex);
							}
						} else {
							playingIndex++;
							init();
							startPlay();
						}
					} else { // 播放结束

						if (Global.isTv) {
							stopPlayer();
						} else {
							stopPlayer(false);
						}
					}
					break;
				default:
					break;
			}
		};

	};

	protected void setDecodeModelInfo(int decodeMode) {
		// The parameter is not read: the index comes from the view's actual mode. A mode other
		// than hard, mediacodec or soft leaves the index unchanged.
		if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard || mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_mediacodec) {
			currentDecodeModeIndex = 0;
		} else if (mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_soft) {
			currentDecodeModeIndex = 1;
		}
	}

	/**
	 * At the start currentTime is clamped to 0; at the end it steps back by the speed. With a
	 * duration of 100, currentTime 98 at speed 4 gives 102 and then 98. From 3 at speed -4, the
	 * result -1 becomes 0.
	 */
	void speedPlay() {
		switch (current_speed) {
			case speed_play_forward_2:
				currentTime += 2;
				break;
			case speed_play_forward_4:
				currentTime += 4;
				break;
			case speed_play_forward_6:
				currentTime += 6;
				break;
			case speed_play_forward_8:
				currentTime += 8;
				break;
			case speed_play_backward_2:
				currentTime -= 2;
				break;
			case speed_play_backward_4:
				currentTime -= 4;
				break;
			case speed_play_backward_6:
				currentTime -= 6;
				break;
			case speed_play_backward_8:
				currentTime -= 8;
				break;
			case speed_play_backward_1:
			case speed_play_forward_1:
				return;
			default:
				break;
		}
		if (currentTime <= 0) {
			currentTime = 0;
		} else if (currentTime >= duration) {
			currentTime -= current_speed;
		}
		seekTo(currentTime);
	}

	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void beforeChange(String toPath) {

		}

		@Override
		public void afterChanged(String toPath) {
			Log.e("", "activity player base");
		}

		@Override
		public void playFailed(String title, int lastDecodeMode) {

		}

		@Override
		public void onPlayFinished(String path) {

		}
	};

	/**
	 * Wraps modes past loop_mode_AB to loop_mode_off and saves the result under the path key that
	 * initSetting reads.
	 */
	protected void exchangePlayerRecyleMode() {
		// 保存当前设置
		if (play_recyle_mode > loop_mode_AB) {
			play_recyle_mode = loop_mode_off;
		}
		SharedPreverenceLib.saveSetting(this, currentVideoPath + "-play_recyle_mode-",
				play_recyle_mode);
	}

	/**
	 * 当前播放状态为停止状态
	 * 
	 * @param showFloatWindow
	 *            boolean，停止时是否需要显示浮动窗口
	 */
	protected void stopPlayer(boolean showFloatWindow) {

	}

	protected void stopPlayer() {

	}

	protected boolean isValidteLoopPart() {
		// Valid only in AB mode with start >= 0 and end > start: 10 to 30 passes, and the reset
		// pair 0 to 0 fails.
		return play_recyle_mode == loop_mode_AB && recyle_partly_start_time >= 0
				&& recyle_partly_end_time > recyle_partly_start_time;
	}

	protected void playNextOrPrev(boolean isPlayNext) {
		// With automatic next turned off, reaching the end of a video always stops.
		if (!MainInterface.mSettingItem.isPlayNextAutomatic()) {
			stopPlayer(false);
		} else {
			switch (play_recyle_mode) {
				// 正常播放至队尾后停止
				case loop_mode_off: {
					if (isPlayNext) {
						playingIndex++;
					} else {
						playingIndex--;
					}
					// In loop_mode_off, stepping past either end stops playback; loop_mode_list
					// wraps, so with 3 entries index 3 becomes 0 and -1 becomes 2.
					if (playingIndex >= 0 && playingIndex < playList.size()) {
					} else {
						stopPlayer(false);
						return;
					}
					break;
				}
				case loop_mode_list: {
					if (isPlayNext) {
						playingIndex++;
					} else {
						playingIndex--;
					}
					if (playingIndex >= playList.size()) {
						playingIndex = 0;
					} else if (playingIndex < 0) {
						playingIndex = playList.size() - 1;
					}
					break;
				}
				case loop_mode_random: {
					if (playList.size() == 1) {
						playingIndex = 0;
					} else {
						// A number from 0 to 99 is halved until it fits the list. With 7 entries,
						// 83 gives 41, 20, 10 and then 5.
						playingIndex = (int) (Math.random() * 100);
						while (playingIndex >= playList.size()) {
							playingIndex = playingIndex / 2;
						}
					}
					break;
				}
				// Single and AB loops seek within the current video and skip playIndexOf. Any mode
				// not listed falls through and replays the current index.
				case loop_mode_single:
					seekTo(0);
					return;
				case loop_mode_AB:
					seekTo(recyle_partly_start_time);
					return;
			}
			playIndexOf(playingIndex);
		}
	}

	/**
	 * Resets the float-window state and the AB range for the new video. All callers here pass
	 * playingIndex itself, so the subtitle stream index read below belongs to the requested entry.
	 * The view is stopped before the new entry is scanned.
	 */
	protected void playIndexOf(int index) {
		if (player_state != state_play) {
			player_state = state_play;
		}
		player_last_state = player_state;
		player_float_window_state = 0;
		recyle_partly_start_time = 0;
		recyle_partly_end_time = 0;
		if (index < playList.size()) {
			idxSubtitleStreamIndex = Global

					.parseInt(
							SharedPreverenceLib.getByKey(playList.get(playingIndex).absPath + "-subtitle_stream_index",
									0), 0);

		}
		currentLocalVideoData = playList.get(index);
		currentVideoPath = currentLocalVideoData.absPath;
		// 设置视频播放设置
		initAutoSaveSetting(currentVideoPath);
		mMoboVideoView.stop();
		new ScanAndLoadLib(null, this, music_bg).execute(currentLocalVideoData);
	}

	protected void seekTo(int mesc) {

	}

	/**
	 * 扫描当前视频的摘要信息
	 */
	protected void checkAndScanVideo() {
		// 若视频未扫描则进行扫描操作
		if (currentLocalVideoData.resolution == null) {
			new ScanAndLoadLib(null, mScanFinishedListener, this).execute(currentLocalVideoData);
		}
	}

	ScanAndLoadLib.ScanFinishedListener mScanFinishedListener = new ScanAndLoadLib.ScanFinishedListener() {

		@Override
		public void onFinished(LocalVideoData data) {
			// The scanned data becomes current and replaces every list entry equal to it.
			currentLocalVideoData = data;
			for (int i = 0; i < playList.size(); i++) {
				LocalVideoData tmpData = playList.get(i);
				if (tmpData.equals(data)) {
					playList.set(i, data);
				}
			}
		}

	};

	protected boolean needBlockPlayer(String path) {
		// ISO files, by their ".iso" suffix, and encrypted files block playback until the mount
		// result or the password arrives.
		isBlocked = false;
		if (path.toLowerCase().endsWith(".iso")) {
			// 需要挂载打开iso视频
			mountIso(path);
			isBlocked = true;
		}
		// 需要显示密码对话框
		else if (MboEncryptLib.getInstance(this).isEncrypt(path)) {
			showPasswordDialog();
			isBlocked = true;
		}
		return isBlocked;
	}

	protected void mountIso(String path) {
		// The mount thread is created first if needed, so mounting works even when no thread
		// exists yet.
		startMountThread();
		mISOMountAsynchronous.mount(this, path, baseHandler);
	}

	protected void startMountThread() {
		// Repeated calls reuse the running instance.
		if (mISOMountAsynchronous == null) {
			mISOMountAsynchronous = new ISOMountAsynchronous();
			mISOMountAsynchronous.start();
		}
	}

	protected void showPasswordDialog() {
		String password = SharedPreverenceLib.getByKey("localPassword", "")
				.toString();
		// Once a password has been accepted in this activity, the dialog is not shown again.
		if (password != null && !isPasswordRight) {
			mPlayEncryptVideoDialogLib = new PlayEncryptVideoDialogLib(this, mPasswordListener);
			mPlayEncryptVideoDialogLib.showDialog();
		}
	}

	protected PasswordDialogCreateLib.PasswordListener mPasswordListener = new PasswordDialogCreateLib.PasswordListener() {

		@Override
		public void onPasswordSetted(String password) {

		}

		@Override
		public void onPasswordWrong() {

		}

		@Override
		public void onPasswordRight() {
			// Each list entry is passed through decryptFile. A changed path also updates the
			// format and name. currentVideoPath follows the entry at playingIndex, and playback
			// then resumes through playIndexOf or startPlay, depending on isBlocked.
			isPasswordRight = true;
			if (mPlayEncryptVideoDialogLib != null) {
				mPlayEncryptVideoDialogLib.cancel();
			}
			for (int i = 0; i < playList.size(); i++) {
				LocalVideoData tmpData = playList.get(i);
				String tmpPath = mMboEncryptLib.decryptFile(tmpData.absPath, false);
				if (!tmpPath.equals(tmpData.absPath)) {
					tmpData.absPath = tmpPath;
					tmpData.fileFormat = Global.getFileFormat(tmpPath);
					tmpData.name = Global.getNameOf(tmpPath);
				}
				if (i == playingIndex) {
					currentVideoPath = tmpPath;
				}
			}
			if (isBlocked) {
				playIndexOf(playingIndex);
			} else {
				startPlay();
			}
		}

		@Override
		public void onForgot() {

		}

		@Override
		public void onCanceled() {
			// TV uses the no-argument stop variant, other devices stop without a float window.
			if (Global.isTv) {
				stopPlayer();
			} else {
				stopPlayer(false);
			}
		}
	};

	protected void startPlay() {
	}

	protected void closeVolume() {
		if (mAudioManager != null) {
			// restoreVolume applies the volume field, which on a wired headset may have been
			// lowered to 2 by initAutoSaveSetting.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 8);
		}
	}

	protected void restoreVolume() {
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
		}
	}

	/**
	 * Set first in releaseBase.
	 */
	boolean destroied = false;

	protected void exchangeSubtitleType() {
	}

	protected void set3DSubtitleVisible(boolean is3DSubtitle) {
	}

	AlphaAnimation hideAnimation = new AlphaAnimation(1f, 0f);
	AlphaAnimation appearAnimation = new AlphaAnimation(0f, 1f);

	AlphaAnimation hideAnimation_lock_screen_button = new AlphaAnimation(1f, 0f);
	AlphaAnimation appearAnimation_lock_screen_button = new AlphaAnimation(0f, 1f);
	Animation playListDisappearAnimation = null;
	Animation playListAppearAnimation = null;

	boolean showInnerSubtitle = false;

	public boolean isWifiConnected(Context context) {
		// Returns false for a null context, for a missing wifi entry, or when wifi is present but
		// not connected.
		if (context != null) {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}

		return false;
	}

	public void showNoWifiNotify(String url) {
		mNormalDialogLib = new NormalDialogLib(this);
		mNormalDialogLib.setTag("wifi_notify");
		mNormalDialogLib.setTitle(String.format(getString(R.string.friend_tip)));
		mNormalDialogLib.setMessage(String.format(getString(R.string.nowifi_tip)));
		mNormalDialogLib.setCheckBoxVisible(View.VISIBLE, mOnCheckedChangeListener);
		mNormalDialogLib
				.setOnNormalDialogButtonClickListener(new NormalDialogLib.OnNormalDialogButtonClickListener() {

					@Override
					public void onPositiveButtonClicked() {
						startPlay();
					}

					@Override
					public void onNegativeButtonClicked() {
						// 不播放，停止播放器
						stopPlayer();
						stopPlayer(false);
					}

					@Override
					public void onCancel() {
						stopPlayer();
						stopPlayer(false);
					}

				});
		mNormalDialogLib.setPositiveButton(getString(R.string.go_play));
		mNormalDialogLib.showDialog();
	}

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox writes straight into the shared SettingItem, so later players read the
			// new choice.
			showNoWifiDialog = isChecked;
			MainInterface.mSettingItem.setShowNoWifiDialog(showNoWifiDialog);
		}
	};

}
