/*
 * Runs the player's main screen: a sliding left menu, plus a content area where fragments are
 * stacked and tracked by the commit ids in idList. onCreate loads settings and screen metrics and
 * builds the menu. It then finishes setup either at once or, when native libraries must first be
 * decompressed, after the handler receives its message. Playback requests go through startPlay,
 * which either opens a full-screen player activity for a result or opens floating windows kept in
 * the static windowMap, keyed by path; a player result can reopen a floating window. Action bar
 * items are rebuilt from menuStyle, and their clicks are forwarded to the top fragment through
 * FragmentActionListener.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talrolio.android.nil.net.MoboNetUtil;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.data.PlayerStateData;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.fragment.BaseFragment;
import com.talrolio.moboplayer.android.nil.fragment.HotClassification;
import com.talrolio.moboplayer.android.nil.fragment.LeftMenuList;
import com.talrolio.moboplayer.android.nil.fragment.LocalVideoList;
import com.talrolio.moboplayer.android.nil.lib.AutoCompleteLib;
import com.talrolio.moboplayer.android.nil.lib.BatteryInfo;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.DecompressSoLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.GridParams;
import com.talrolio.moboplayer.android.nil.lib.ImageHelper;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.SortLib;
import com.talrolio.moboplayer.android.nil.utils.SettingUtil;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;
import com.talrolio.moboplayer.android.nil.view.LoadingDialog;
import com.talrolio.moboplayer.android.nil.view.WindowCreateLib;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.library.decrawso.DecRawso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 功能描述：主界面
 */
public class MainInterface extends SlidingActivity {
	/**
	 * Created in onCreate and toggled by showLoading and hideLoading.
	 */
	LoadingDialog loadingDialog;
	/**
	 * initSize sets this to the real width, but onCreate then overwrites it with the smaller
	 * display dimension, so fragments always receive the portrait width.
	 */
	int screenWidth;
	/**
	 * Created by registerReceiver only while the TV check has not yet been done, and released by
	 * unregisterReceiver.
	 */
	protected BatteryInfo mBatteryInfo;

	/**
	 * Picks which action items onCreateOptionsMenu builds; it is set through changeMenuStyle so
	 * that the menu is rebuilt.
	 */
	public int menuStyle = 0;

	/**
	 * Menu style values; ACTION_MODE_DEFAULT, CHANNEL_LIST_FAGEMENT and EMPTY reach the default
	 * branch of onCreateOptionsMenu, which adds no items.
	 */
	public static final int SEARCH_ONLY = 0;
	public static final int ACTION_MODE_DEFAULT = 1;
	public static final int LOCAL_TITLE_STYLE = 2;
	public static final int LOCAL_HISTORY_TITLE_STYLE = 3;
	public static final int CHANNEL_LIST_FAGEMENT = 4;
	public static final int CLEAR_FAVOURITE_LIST = 5;
	public static final int SEARCH_AND_FILTER = 6;
	public static final int EMPTY = 7;
	public static final int SETTING_MEDIA_ADD = 8;
	public static final int SETTING_LANGUAGE_OK = 9;

	public SlidingMenu sm = null;
	ActionBar actionBar = null;
	public FragmentManager fragmentManager = null;
	public LeftMenuList leftMenuList = null;

	AutoCompleteLib mAutoCompleteLib = null;
	/**
	 * Set by the first back press at the top level and cleared by a timer after 3 seconds; a
	 * second press while it is set closes the activity.
	 */
	boolean hasBackKeyClicked = false;

	/**
	 * One commit id per push or pushNeedRefresh, and the last one is removed on each pop, so its
	 * size is the content stack depth; a size of 1 means only the root fragment is shown.
	 */
	ArrayList<Integer> idList = new ArrayList<Integer>();
	/**
	 * Created in finishInited, which also loads its native libraries; closed in release.
	 */
	public MoboVideoView mMoboVideoView = null;
	/**
	 * These three are filled from the player activity's result in onActivityResult; playerState is
	 * passed into each new floating window's state.
	 */
	boolean showFLoatWindow = false;
	int playingIndex = 0;
	int playerState = 0;

	/**
	 * Passed to addVideoView when a window opens; multiplePlay and multiplePlayIndexOf set it to
	 * the list position being opened.
	 */
	int windowIndex = 0; // 多次浮动播放 窗口序列 默认为0
	/**
	 * The list handed to multiplePlay; the onPrepared callback walks it one entry at a time.
	 */
	ArrayList<LocalVideoData> multiplePlaylist = new ArrayList<LocalVideoData>();
	/**
	 * Item ids given to action items and matched in onOptionsItemSelected.
	 */
	public static final int menu_item_id_search = 1111;
	public static final int menu_item_id_refrush = 1112;
	public static final int menu_item_id_sort = 1113;
	public static final int menu_item_id_history = 1114;
	public static final int menu_item_id_edit = 1115;
	public static final int menu_item_id_clear_favourite = 1116;
	public static final int menu_item_id_more = 1117;

	public static final int menu_item_id_add_meida = 1118;

	public static final int menu_item_id_filter = 1119;

	/**
	 * Loaded by initSp, or built with defaults when nothing is stored. initSize writes
	 * subtitleTextSize into it, so initSp must run first. It is written back by saveSetting.
	 */
	public static SettingItem mSettingItem = null;

	/**
	 * The most recently opened floating window; showFloatWindow reads its window params to place
	 * the next window.
	 */
	WindowCreateLib mWindowCreateLib = null;
	PlayerStateData mPlayerStateData = null;

	/**
	 * Request code for the login screen; onActivityResult compares the result code against this
	 * value.
	 */
	public static final int LOGIN_CODE = 2001;

	/**
	 * Set in onCreate and cleared in release, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static MainInterface mMainInterface = null;

	/**
	 * Set only when the launch data is the boot action and auto-play after boot is enabled.
	 */
	public boolean bootPlayer = false;

	/**
	 * Request code for the player activity; its result carries the playlist and floating-window
	 * state.
	 */
	public static final int activity_result_playeractivity = 1;
	public static final int activity_result_property = 2;

	boolean has_decompress_lib = false;

	/**
	 * Static, so it outlives one activity instance; onCreate hides any windows left over from an
	 * earlier instance. Entries are keyed by absolute path, so a second window for the same path
	 * replaces the first entry.
	 */
	static HashMap<String, WindowCreateLib> windowMap = null;
	protected int default_player_playfromout_type = 1;

	/**
	 * When set, the next onResume sends "stop_kugou" and returns the content stack to its root.
	 */
	public boolean isKuGouClick = false;
	/**
	 * DecompressSoLib gets this handler. On the message code handled here, it finishes setup and
	 * stores has_decompress_lib, so later launches skip decompression.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 54322:
				finishInited();
				SharedPreverenceLib.initSp(MainInterface.this);
				SharedPreverenceLib.saveSetting(MainInterface.this,
						"has_decompress_lib", true);

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the AppCompat action bar uses this
		// theme.
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);

		// A non-null map means an earlier instance of this activity left floating windows open,
		// and they are removed before this instance takes over.
		if (windowMap == null) {
			windowMap = new HashMap<String, WindowCreateLib>();
		} else {
			hideFloatWindow();
		}
		mMainInterface = this;

		setContentView(R.layout.main_content_layout);
		setBehindContentView(R.layout.main_left_menu_layout);
		// Must precede initSize, which writes into mSettingItem.
		initSp();
		initSize();
		LocalVideoDataLib.getInstance(this);
		registerReceiver();
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_back));
		actionBar.setIcon(R.drawable.menu_return);

		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);

		fragmentManager = getSupportFragmentManager();

		// Taking the minimum gives the same width in either orientation, e.g. 1920x1080 gives
		// 1080.
		screenWidth = Math.min(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		leftMenuList = LeftMenuList.getInstance(screenWidth, this);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.menu_layout, leftMenuList);
		fragmentTransaction.commit();

		sm = getSlidingMenu();
		sm.setShadowWidth(50);
		// An offset of 0 leaves none of the content visible while the menu is open;
		// TOUCHMODE_MARGIN lets it be dragged open only from the screen edge.
		sm.setBehindOffset(0);
		sm.setFadeDegree(0.36f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		((MoboApplication) getApplication()).mi = this;
		// If a previous run stored the decompression flag, setup finishes now; otherwise
		// decompression runs and finishInited is called later from the handler.
		has_decompress_lib = Global.parseBoolean(SharedPreverenceLib.getByKey(
				"has_decompress_lib", false).toString());

		if (has_decompress_lib) {
			finishInited();
		} else {
			new DecompressSoLib().decompress(this, handler, false);

		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Creates the video view and ensures a DecRawso instance exists. Native libraries are loaded
	 * on the main thread for x86 or API 17 and above, and on a new thread otherwise. The intent
	 * must be read before the root list is built, because getDataFromIntent sets playedFromOut. An
	 * outside launch therefore skips both the local list and the upgrade check.
	 */
	private void finishInited() {
		mMoboVideoView = new MoboVideoView(this, null);
		if (DecRawso.GetInstance() == null)
			DecRawso.NewInstance(this, null, true);

		if (CPUInfo.isX86 || Build.VERSION.SDK_INT >= 17) {
			mMoboVideoView.loadNativeLibs();
		} else {
			new Thread() {
				public void run() {
					mMoboVideoView.loadNativeLibs();
				}
			}.start();
		}

		getDataFromIntent();
		if (!playedFromOut) {
			Fragment fragment = new LocalVideoList(screenWidth, this);
			start(fragment);

			if (mSettingItem.updateAutomatic) {
				SettingUtil.getInstance(this).checkUpgrade(false);
			}
		}
	}

	public static MainInterface getInstance() {
		return mMainInterface;
	}

	/**
	 * Reads the launch data string. The boot action either marks a boot start or closes the
	 * activity, depending on settings; any other value is treated as a media location to play.
	 */
	public void getDataFromIntent() {
		Intent intent = getIntent();
		String path = Uri.decode(intent.getDataString());
		if (path != null) {
			Log.e("mobo2", path);

			if ("action_boot_start".equals(path)) {
				if (mSettingItem.isAuto_play_after_boot()) {
					bootPlayer = true;
				} else {
					finish();
				}
			} else {
				if (path.startsWith("content://")) {
					path = Global.getPathByUri(path, MainInterface.this);
				} else if (path.startsWith("file://")) {
					path = path.replace("file://", "");
				}
				// Only a non-null result is played, at index 0 with float type -1, which opens the
				// full-screen player.
				if (path != null) {
					playedFromOut = true;
					startPlay(0, path, null, null, -1);
				}
			}
		}
	}

	/**
	 * Derives every size the layouts use from the real screen size and stores them in Global; it
	 * also fixes the CPU count used for decoding.
	 */
	public void initSize() {
		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = Global.getRealScreenSize(true, this);
		int height = Global.getRealScreenSize(false, this);
		screenWidth = width;
		// Normalised so that screenWidth is the short side and screenHeight the long side, e.g.
		// 1920x1080 stores width 1080 and height 1920.
		if (width > height) {
			Global.screenHeight = width;
			Global.screenWidth = height;
		} else {
			Global.screenHeight = height;
			Global.screenWidth = width;
		}
		// Large screens get a diagonal in whole inches, sqrt(w*w+h*h)/densityDpi truncated:
		// 1080x1920 at 480 dpi gives 4.59, stored as 4; 1200x1920 at 240 dpi gives 9.43, stored as
		// 9, which marks a pad.
		if (Global.screenHeight >= 1000 || Global.screenWidth >= 720) {
			if (0 < dm.density) {
				Global.screenSize = (int) (Math.sqrt(Global.screenWidth
						* Global.screenWidth
						+ Global.screenHeight
						* Global.screenHeight) / dm.densityDpi);
				if (Global.screenHeight >= 1080) {
					mSettingItem.subtitleTextSize = 20;
				}

				if (Global.screenSize >= 7) {
					Global.isPad = true;
				}
				// The 10 px grid spacing is set only on this large-screen path; other screens keep
				// the spacing already in Global.
				Global.gridHorizontalSpacing = 10;
			}
		}
		// Phone defaults; the pad branch below replaces both widths, using narrower fractions for
		// diagonals of 20 inches or more.
		Global.dialogWidth = Global.screenWidth * 9 / 10;
		Global.popupWindowWidth = Global.screenWidth * 2 / 5;
		if (Global.isPad) {
			Global.onlineGridColumns = 5;
			Global.gridColumns = 4;
			Global.dialogWidth = Global.screenWidth * 7 / 10;
			Global.folderIndicatorWidth = Global.screenWidth / 6;
			Global.leftMenuWidth = Global.screenWidth * 3 / 5;
			if (Global.screenSize >= 20) {
				Global.dialogWidth = Global.screenWidth * 3 / 10;
				Global.popupWindowWidth = Global.screenWidth * 1 / 6;
			} else {
				Global.dialogWidth = Global.screenWidth * 1 / 2;
				Global.popupWindowWidth = Global.screenWidth * 1 / 3;

			}
		} else {
			// Phones get two grid columns; the folder indicator takes a fifth of the width at 720
			// px and above, and a quarter below that.
			Global.gridColumns = 2;
			Global.leftMenuWidth = Global.screenWidth * 2 / 3;
			if (Global.screenWidth >= 720) {
				Global.folderIndicatorWidth = Global.screenWidth / 5;
			} else {
				Global.folderIndicatorWidth = Global.screenWidth / 4;
			}
		}

		// Width left after (columns + 1) gaps, split evenly: 1080 px wide with 2 columns and 10 px
		// gaps gives (1080 - 30) / 2 = 525.
		Global.thumbnailWidth = (Global.screenWidth - (Global.gridColumns + 1)
				* Global.gridHorizontalSpacing)
				/ Global.gridColumns;

		GridParams params = new GridParams();
		Global.getColumnsPerLine(this, params, false);
		// Continuing the 525 example, maxSpacing is 525/17 = 30. A computed spacing of 40 widens
		// the thumbnail by 10 to 535.
		Global.maxSpacing = Global.thumbnailWidth / 17;
		if (params.horizontalSpacing > Global.maxSpacing) {// 横向的间距如果超过了最大间距则减少自定义间距
			int deviation = params.horizontalSpacing - Global.maxSpacing;// 计算偏差值
			Global.thumbnailWidth += deviation;
		}
		// Height is 16:9 in integer math, e.g. 535 * 9 / 16 = 300.
		Global.thumbnailHeight = Global.thumbnailWidth * 9 / 16;

		Global.gridItemPadding = Global.thumbnailWidth / 100;
		Global.onLineThumbnailWidth = Global.screenWidth
				/ Global.onlineGridColumns;
		// Online posters are taller than wide: a width of 240 gives 240 * 200 / 141 = 340.
		Global.onLineThumbnailHeight = Global.onLineThumbnailWidth * 200 / 141;

		// Zero means not yet computed, so this runs once per process. The long side, less the seek
		// image width and a fixed 33, is split into ten slots, each with 16:9 height.
		if (Global.player_img_width == 0) {
			Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.player_start_quick_seek_1);
			Global.player_img_width = (Global.screenHeight
					- tempBitmap.getWidth() - 33) / 10;
			Global.player_img_height = Global.player_img_width * 9 / 16;

		}

		// The default thumbnail is decoded, scaled to the grid thumbnail size, then rounded with a
		// corner radius of width/35.
		Global.videoThumbnailDefault = BitmapFactory.decodeResource(
				getResources(), R.drawable.mobo_video_default);

		Global.videoThumbnailDefault = Global.getScaledBitmap("default",
				Global.videoThumbnailDefault, Global.thumbnailWidth,
				Global.thumbnailHeight);

		Global.videoThumbnailDefault = ImageHelper.getRoundedCornerBitmap(
				Global.videoThumbnailDefault, Global.thumbnailWidth / 35,
				Global.thumbnailWidth, Global.thumbnailHeight);

		// The stored CPU count defaults to the core count, and any value of 0 or less, or at least
		// the core count, falls back to it: with 8 cores, 0 becomes 8 and 4 stays 4.
		Global.selectCPUCount = Global.parseInt(SharedPreverenceLib.getByKey(
				"selectCPUCount", CPUInfo.cpuCount).toString());
		if (Global.selectCPUCount >= CPUInfo.cpuCount
				|| Global.selectCPUCount <= 0) {
			Global.selectCPUCount = CPUInfo.cpuCount;
		}
	}

	/**
	 * The current top fragment is hidden rather than removed, so it keeps its view and state for
	 * when this entry is popped. Committing with state loss avoids an exception when this runs
	 * after the state is saved.
	 */
	public void push(Fragment fragment) {

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (getLastFragment() != null) {
			fragmentTransaction.hide(getLastFragment());

		}

		fragmentTransaction.add(R.id.content_layout, fragment);

		fragmentTransaction.addToBackStack(null);
		int id = fragmentTransaction.commitAllowingStateLoss();
		idList.add(id);
	}

	/**
	 * Replacing removes the current fragment's view, so it is built again when this entry is
	 * popped.
	 */
	public void pushNeedRefresh(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_layout, fragment);
		fragmentTransaction.addToBackStack(null);
		int id = fragmentTransaction.commitAllowingStateLoss();
		idList.add(id);
	}

	/**
	 * Errors from the pop are only logged, and the last id is dropped anyway, so idList keeps
	 * shrinking with each call.
	 */
	public void pop() {
		try {
			fragmentManager.popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (idList != null & idList.size() > 0) {
			idList.remove(idList.size() - 1);

		}
	}

	/**
	 * Pops back to and including the first recorded entry, removing every entry this activity
	 * added, then empties idList.
	 */
	private void clear() {
		if (idList.size() > 0) {
			try {
				fragmentManager.popBackStackImmediate(idList.get(0),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			idList.clear();
		}
	}

	/**
	 * Pops until one entry is left, e.g. a size of 4 gives three pops; the loop count is fixed
	 * before pop shrinks the list.
	 */
	private void clearExceptLocalVideo() {
		if (idList.size() > 1) {
			for (int i = idList.size() - 1; i > 0; i--) {
				pop();
			}
		}
	}

	/**
	 * Drops everything above the root, then pushes. On the first call the pushed fragment becomes
	 * the root; later fragments sit one level above it. When a LocalVideoList is requested and the
	 * root already is one, the root is refreshed instead of being stacked again.
	 */
	public void start(Fragment fragment) {
		boolean need_push = true;
		clearExceptLocalVideo();
		if (fragment instanceof LocalVideoList) {
			if (idList.size() == 1
					&& getLastFragment() instanceof LocalVideoList) {
				need_push = false;
				((LocalVideoList) getLastFragment()).onResume();
				((LocalVideoList) getLastFragment()).reinitData();
			}
		}
		if (need_push) {
			push(fragment);
		}
	}

	/**
	 * Settings come from DataSaveLib storage, and the TV flags from shared preferences; both are
	 * kept in static fields for the rest of the app.
	 */
	private void initSp() {
		DataSaveLib dataSaveLib = new DataSaveLib(this, "name_of_setting_item");
		mSettingItem = (SettingItem) dataSaveLib.readData();
		if (mSettingItem == null) {
			mSettingItem = new SettingItem();
		}

		SharedPreverenceLib.initSp(this);

		Global.hasCheckedIsTv = Boolean.parseBoolean(SharedPreverenceLib
				.getByKey("hasCheckedIsTv", false).toString());
		Global.isTv = Boolean.parseBoolean(SharedPreverenceLib.getByKey(
				"is_tv", false).toString());

	}

	public void saveSetting() {
		DataSaveLib dataSaveLib = new DataSaveLib(this, "name_of_setting_item");
		dataSaveLib.saveData(mSettingItem);

		SharedPreverenceLib.saveSetting(MainInterface.this, "is_tv",
				Global.isTv);
	}

	/**
	 * Builds the autocomplete helper once; every search view made later shares its adapter.
	 */
	public void initSearchReusltList(View view) {
		if (mAutoCompleteLib == null) {
			mAutoCompleteLib = new AutoCompleteLib(this);
		}
	}

	/**
	 * The first press shows a hint and arms a 3000 ms window on a Timer thread; a second press
	 * inside that window closes the activity.
	 */
	private void doubleClickToExit() {
		if (hasBackKeyClicked) {
			finish();
		} else {
			hasBackKeyClicked = true;
			Toast.makeText(this,
					getString(R.string.exit_by_click_again),
					Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					hasBackKeyClicked = false;
				}
			};
			timer.schedule(timerTask, 3000);
		}
	}

	public void showLoading() {
		if (loadingDialog != null & !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null & loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void openLoginWindow() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		this.startActivityForResult(intent, LOGIN_CODE);
	}

	/**
	 * Returns the fragment found in the content container for this id, which after push is the
	 * visible top.
	 */
	private Fragment getLastFragment() {
		return fragmentManager.findFragmentById(R.id.content_layout);
	}

	/**
	 * Opens the classification page above the root and moves the left menu selection to its first
	 * entry.
	 */
	public void getToIndexPage() {
		Fragment fragment = new HotClassification(screenWidth, this);
		this.start(fragment);
		leftMenuList.setSelect(0);
	}

	public void showFragmentNetworkFail() {
		((BaseFragment) getLastFragment()).onNetWorkFailed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result is handled here and not passed to the fragment: request code 123 opens
		// the personal center, and 124 refreshes the user name.
		if (resultCode == LOGIN_CODE) {// 检测跳转到本地的登陆 页面
			if (requestCode == 123) {
				leftMenuList.startPersonalCenter();
				return;
			} else if (requestCode == 124) {
				leftMenuList.setUserName();
				return;
			}
		}
		// An outside launch builds no fragment stack, so the result is forwarded to the top
		// fragment only for normal launches.
		if (!playedFromOut) {
			getLastFragment().onActivityResult(requestCode, resultCode, data);
		}
		if (activity_result_playeractivity == requestCode && data != null
				&& data.hasExtra("key_video_data_of_local")) {
			Serializable obj = data.getSerializableExtra("key_video_data_of_local");
			
			if (obj != null) {
				ArrayList<LocalVideoData> tempList = (ArrayList<LocalVideoData>) obj;
				showFLoatWindow = data.getBooleanExtra(
						"key_show_float_window", false);
				playingIndex = data.getIntExtra("playingIndex", 0);
				playerState = data.getIntExtra("key_show_float_player_state",
						0);

				final int loopMode = data.getIntExtra("key_loop_mode", 0);
				final int loopABStartTime = data.getIntExtra(
						"key_loop_ab_start_time", 0);
				final int loopABEndTime = data.getIntExtra(
						"key_loop_ab_end_time", 0);

				long currentTime = System.currentTimeMillis();

				// Results within 2000 ms of the last handled one are ignored: with lastTime at
				// 10000, a result at 11500 is skipped and one at 12100 is handled. The first
				// result always passes because lastTime starts at 0.
				if (lastTime == 0 || (currentTime - lastTime) > 2000) {
					lastTime = currentTime;

					// Any open window is removed, then a new one opens with assign type 0 at the
					// returned index and loop settings. Without a float request, an outside launch
					// simply closes and returns to its caller.
					if (showFLoatWindow) {

						if (mWindowCreateLib != null) {
							hideFloatWindow();
						}
						showFloatWindow(playingIndex, tempList,
								0, loopMode,
								loopABStartTime, loopABEndTime);
					} else {
						if (playedFromOut) {

							finish();
						}
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sends a stop command through MoboNetUtil before releasing this activity's resources.
		MoboNetUtil.actionStart(this, "stop_mobo2");
		release();
	}

	/**
	 * Saves search history, settings and download data. It also closes floating windows and the
	 * native player, clears the static instance and shared caches, and stops battery monitoring.
	 * The static hasLoadLibs flag is reset, so a later instance loads the libraries again.
	 */
	void release() {
		if (mAutoCompleteLib != null)
			mAutoCompleteLib.saveData();
		hideFloatWindow();
		Global.releaseBitmap();
		saveSetting();

		MoboVideoView.hasLoadLibs = false;
		if (mMoboVideoView != null)
			mMoboVideoView.nativeClose();

		mMainInterface = null;
		hideFloatWindow();

		MoboDownloadManager.getInstance(this).saveDownloadData(this);
		MboEncryptLib.getInstance(this).release();
		SortLib.getInstace().clear();
		LocalVideoDataLib.getInstance(this).release();
		unregisterReceiver();
	}

	/**
	 * Stores the style and invalidates the options menu, which makes the system call
	 * onCreateOptionsMenu again; the platform method is used on API 11 and above, and the support
	 * version below that.
	 */
	public void changeMenuStyle(int menuStyle) {
		this.menuStyle = menuStyle;

		if (Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	SearchView searchView = null;

	/**
	 * Builds action items from menuStyle. Each branch uses MenuItem methods directly on API 11 and
	 * above, and MenuItemCompat or an inflated menu below that. A new SearchView is stored in the
	 * field, so the back key can collapse it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		switch (menuStyle) {
		case SEARCH_ONLY:
			searchView = getSearchView();

			MenuItem searchMenu = null;
			if (Build.VERSION.SDK_INT >= 11) {
				searchMenu = menu.add("search");
				searchMenu
						.setIcon(R.drawable.action_searcher)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_IF_ROOM
										| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				searchMenu.setActionView(searchView);
			} else {
				getMenuInflater().inflate(R.menu.main_interface_actions, menu);
				searchMenu = menu.findItem(R.id.action_search);
				MenuItemCompat.setActionView(searchMenu, searchView);
			}

			break;
		case LOCAL_TITLE_STYLE:
			searchView = getSearchView();
			searchMenu = menu.add(4, menu_item_id_search,
					Menu.NONE, "search");

			searchMenu.setIcon(R.drawable.action_searcher);

			MenuItem moreItem = null;
			if (Build.VERSION.SDK_INT >= 11) {
				searchMenu
						.setActionView(searchView)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_IF_ROOM
										| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				moreItem = menu.add(4, menu_item_id_more,
						1, "more");

				moreItem.setIcon(R.drawable.action_more);
				moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			} else {
				MenuItemCompat.setActionView(searchMenu, searchView);
				MenuItemCompat.setShowAsAction(searchMenu,
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				MenuItemCompat.setShowAsAction(searchMenu,
						MenuItem.SHOW_AS_ACTION_ALWAYS);

				moreItem = menu.add(4, menu_item_id_more,
						1, "more");

				moreItem.setIcon(R.drawable.action_more);
				MenuItemCompat.setShowAsAction(moreItem,
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			}
			break;
		case LOCAL_HISTORY_TITLE_STYLE:
			MenuItem refrushMenuItem = menu.add(Menu.NONE,
					menu_item_id_edit, Menu.NONE, "edit");

			refrushMenuItem.setIcon(R.drawable.action_edit);
			if (Build.VERSION.SDK_INT >= 11) {
				refrushMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItemCompat.setShowAsAction(refrushMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			break;
		case CLEAR_FAVOURITE_LIST:
			refrushMenuItem = menu.add(Menu.NONE,
					menu_item_id_clear_favourite, Menu.NONE, "清空");

			if (Build.VERSION.SDK_INT >= 11) {
				refrushMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItemCompat.setShowAsAction(refrushMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			break;
		case SEARCH_AND_FILTER:
			searchView = getSearchView();
			searchMenu = menu.add(4, menu_item_id_search,
					Menu.NONE, "search");

			searchMenu.setIcon(R.drawable.action_searcher);

			if (Build.VERSION.SDK_INT >= 11) {
				searchMenu
						.setActionView(searchView)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_IF_ROOM
										| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			} else {
				MenuItemCompat.setActionView(searchMenu, searchView);
				MenuItemCompat.setShowAsAction(searchMenu,
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			}
			MenuItem item = menu.add(4, menu_item_id_filter,
					1, "filter");

			item.setIcon(R.drawable.action_filter);
			if (Build.VERSION.SDK_INT >= 11) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			} else {
				MenuItemCompat.setShowAsAction(item,
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			break;
		case SETTING_MEDIA_ADD:
			MenuItem settingMenuItem = menu.add(Menu.NONE, menu_item_id_add_meida, Menu.NONE,
					getString(R.string.setting_add_media_title_add_));

			if (Build.VERSION.SDK_INT >= 11) {
				settingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItemCompat.setShowAsAction(settingMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			break;
		// This item reuses the "more" id, so tapping it reaches the top fragment's onMore.
		case SETTING_LANGUAGE_OK:
			MenuItem okMenuItem = menu.add(Menu.NONE, menu_item_id_more, Menu.NONE,
					getString(R.string.setting_language_ok_));

			if (Build.VERSION.SDK_INT >= 11) {
				okMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItemCompat.setShowAsAction(okMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Item id 1 closes the activity and the home button opens the sliding menu. Every other known
	 * id goes to the top fragment only if it implements FragmentActionListener. For edit, the
	 * fragment's returned state picks the icon. The item is always passed on to super as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Fragment fragment = null;
		switch (item.getItemId()) {
		case 1:
			finish();
			break;
		case android.R.id.home:
			showMenu();
			break;
		case menu_item_id_more:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onMore();
			}
			break;
		case menu_item_id_refrush:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onRefrush();
			}

			break;
		case menu_item_id_clear_favourite:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onClearFavourite();
			}
			break;
		case menu_item_id_sort:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onSort();
			}

			break;
		case menu_item_id_history:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onHistory();
			}

			break;
		case menu_item_id_edit:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				boolean edit_state = ((FragmentActionListener) fragment)
						.onEdit();
				if (edit_state) {
					item.setIcon(R.drawable.action_edit_ok);
				} else {
					item.setIcon(R.drawable.action_edit);
				}
			}
			break;
		case menu_item_id_filter:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onFilter();
			}
			break;
		case menu_item_id_add_meida:
			fragment = getLastFragment();
			if (fragment instanceof FragmentActionListener) {
				((FragmentActionListener) fragment).onMediaAddAction();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same return-to-root step as the back key: pop one level and, once at the root,
		// refresh the local list and reset the menu selection.
		if (isKuGouClick) {
			isKuGouClick = false;
			MoboNetUtil.actionStart(this, "stop_kugou");

			toUpperLevel();
			if (idList.size() == 1) {
				if (getLastFragment() instanceof LocalVideoList) {
					((LocalVideoList) getLastFragment()).onResume();
					((LocalVideoList) getLastFragment()).reinitData();
				}
				leftMenuList.setSelect(0);

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Notifies the top fragment first, then each floating window through the int overload.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Fragment fragment = getLastFragment();
		if (fragment instanceof FragmentActionListener) {
			((FragmentActionListener) fragment)
					.onConfigurationChanged(newConfig.orientation);
		}
		onConfigurationChanged(newConfig.orientation);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {// UP意味着一旦点击就执行

		// Back is handled in priority order: close the sliding menu, let the fragment consume it,
		// collapse an open search, go up one level, and at the top ask for a second press to exit.
		// Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sm.isMenuShowing()) {
				sm.toggle();
				return true;
			} else if (handleByFragment(event)) {

			} else if (searchView != null && !searchView.isIconified()) {
				// On SearchView, setIconified(true) clears a non-empty query, and a second call
				// collapses it; the empty case needs only the later call.
				if (!TextUtils.isEmpty(searchView.getQuery())) {
					searchView.setIconified(true);
				}
				searchView.setIconified(true);
				// Clearing the field and rebuilding the menu puts a fresh, collapsed search view
				// in place.
				searchView = null;
				changeMenuStyle(menuStyle);

				return true;

			} else if (isTopLevel() == false) {
				toUpperLevel();
				if (idList.size() == 1) {
					if (getLastFragment() instanceof LocalVideoList) {
						((LocalVideoList) getLastFragment()).onResume();
						((LocalVideoList) getLastFragment()).reinitData();
					}
					leftMenuList.setSelect(0);

				}

				return true;
			} else {
				doubleClickToExit();

			}
			return true;
		} else {
			// Other keys go to the top fragment first and reach the platform only if the fragment
			// declines them.
			if (handleByFragment(event)) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	private void search(String name) {
		Fragment fragment = getLastFragment();
		if (fragment instanceof FragmentActionListener) {
			((FragmentActionListener) fragment).onSearch(name);
		}
	}

	/**
	 * The local SearchView hides the field of the same name; the caller stores the returned view.
	 * Selecting or clicking a suggestion searches its text. Submitting also records the query in
	 * history. Each text change filters the suggestions.
	 */
	private SearchView getSearchView() {
		initSearchReusltList(searchView);

		SearchView searchView = new SearchView(
				getSupportActionBar().getThemedContext());
		searchView.setSuggestionsAdapter(mAutoCompleteLib.getAdapter());
		searchView.setQueryHint(getString(R.string.menu_search_videos));
		searchView
				.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

					@Override
					public boolean onSuggestionSelect(int position) {
						String name = mAutoCompleteLib.getContentOf(position);
						search(name);
						return true;
					}

					@Override
					public boolean onSuggestionClick(int position) {
						String name = mAutoCompleteLib.getContentOf(position);
						search(name);
						return true;
					}
				});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				mAutoCompleteLib.addData(query);
				search(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				mAutoCompleteLib.filterData(newText);
				return true;
			}
		});

		return searchView;
	}

	/**
	 * Returns the fragment's own answer, or false when the top fragment does not implement
	 * FragmentActionListener.
	 */
	public boolean handleByFragment(KeyEvent event) {
		Fragment tempFragment = getLastFragment();
		if (tempFragment != null && tempFragment instanceof FragmentActionListener) {
			boolean isBack = ((FragmentActionListener) tempFragment)
					.onKeyUp(event);
			return isBack;
		}
		return false;
	}

	public boolean isTopLevel() {
		return idList.size() <= 1;
	}

	/**
	 * Pops only while something sits above the root, and reports whether a level was left.
	 */
	public boolean toUpperLevel() {
		boolean toLevel = false;
		if (idList.size() > 1) {
			pop();
			toLevel = true;
		}
		return toLevel;
	}

	public void startPreview() {

	}

	public void stopPreview() {

	}

	/**
	 * In float mode only the first item is opened and the loop stops; later items open one by one
	 * as each window reports onPrepared. Otherwise each item starts the full-screen player in
	 * turn, with a one-item list.
	 */
	public void multiplePlay(ArrayList<LocalVideoData> list,
			boolean playedByFloat) {
		this.multiplePlaylist = list;
		for (int i = 0; i < list.size(); i++) {
			windowIndex = i;
			LocalVideoData tempData = list.get(i);
			ArrayList<LocalVideoData> tempList = new ArrayList<LocalVideoData>();
			tempList.add(tempData);
			if (playedByFloat) {
				multiplePlayIndexOf(0);
				break;
			} else {
				startPlay(0, tempData.absPath, null, tempList, -1);
			}

		}
	}

	/**
	 * Indexes past the end stop the chain. The index is also passed as the float type, so index 0
	 * opens with type 0, which replaces all windows, and later indexes use type 1 or more to add a
	 * window beside the others.
	 */
	private void multiplePlayIndexOf(int index) {
		if (multiplePlaylist != null && multiplePlaylist.size() > 0
				&& index < multiplePlaylist.size()) {
			windowIndex = index;
			LocalVideoData tempData = multiplePlaylist.get(index);
			ArrayList<LocalVideoData> tempList = new ArrayList<LocalVideoData>();
			tempList.add(tempData);
			startPlay(0, tempData.absPath, null, tempList, index);
		}

	}

	/**
	 * Same as the full form, with loop mode and A-B times all 0.
	 */
	public void startPlay(int index, String path,
			OnlineVideoData mOnlineVideoData,
			ArrayList<LocalVideoData> mVideoDataList, int toFloatType) {
		startPlay(index, path, mOnlineVideoData, mVideoDataList, toFloatType,
				0, 0, 0);
	}

	/**
	 * When no list is given, a one-entry list is built unless the path is a playlist file. An
	 * online item becomes a type 4 entry named by its title. A local path reuses stored data when
	 * found, and is named by its file name without extension, e.g. "/sdcard/m/clip.mp4" gives
	 * "clip". A float type of 0 or more opens a window; a negative type starts the player activity
	 * for a result.
	 */
	public void startPlay(int index, String path,
			OnlineVideoData mOnlineVideoData,
			ArrayList<LocalVideoData> mVideoDataList, int toFloatType,
			int recyleMode, int recyle_partly_start_time,
			int recyle_partly_end_time) {
		if (path == null && mOnlineVideoData != null) {
			path = mOnlineVideoData.videoUri;
		}
		if ((mVideoDataList == null || mVideoDataList.size() == 0)
				&& path == null && mOnlineVideoData == null) {
			return;
		}
		if (mVideoDataList == null || mVideoDataList.size() == 0) {
			if (mOnlineVideoData != null || path != null) {
				if (!Global.isPlayListFile(path)) {
					if (mVideoDataList == null) {
						mVideoDataList = new ArrayList<LocalVideoData>();
					}

					LocalVideoData currentLocalVideoData = new LocalVideoData();

					if (mOnlineVideoData != null) {
						path = mOnlineVideoData.videoUri;
						currentLocalVideoData.name = mOnlineVideoData.title;

						currentLocalVideoData.absPath = mOnlineVideoData.videoUri;
						currentLocalVideoData.type = 4;

					} else {
						currentLocalVideoData = LocalVideoDataLib.getInstance(
								this).getLocalVideoData(path);
						if (currentLocalVideoData == null) {
							currentLocalVideoData = new LocalVideoData();
						}

						currentLocalVideoData.absPath = path;

						// If there is no dot after the last slash, such as "/a.b/file", the whole
						// path becomes the name.
						if (path.lastIndexOf("/") < path.lastIndexOf(".")) {
							currentLocalVideoData.name = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
						} else {
							currentLocalVideoData.name = path;
						}
							
					}
					mVideoDataList.add(currentLocalVideoData);
				}
			}
		}
		if (toFloatType >= 0) {
			showFloatWindow(index, mVideoDataList, toFloatType, recyleMode,
					recyle_partly_start_time, recyle_partly_end_time);
		} else {
			if (isPlayingByFloat()) {
				hideFloatWindow();
			}
			Intent intent = null;
			// The TV player is used when the device is flagged as TV; both activities receive the
			// same extras.
			if (Global.isTv) {
				intent = new Intent(this, TvPlayerActivity.class);
			} else {
				intent = new Intent(this, PlayerActivity.class);
			}

			if (index >= 0) {
				intent.putExtra("playingIndex", index);
			}
			if (path != null) {
				intent.putExtra("key_video_path", path);
			}
			if (mVideoDataList != null) {
				intent.putExtra("key_video_data_of_local", mVideoDataList);
			}
			if (mOnlineVideoData != null) {
				intent.putExtra("key_video_data_of_online", mOnlineVideoData);
			}
			if (playedFromOut) {
				intent.putExtra("playedFromOut", playedFromOut);
			}
			startActivityForResult(intent, activity_result_playeractivity);
		}
	}

	public void startOnLinePlayer(String uri, String title) {

		// Started without a request code, so no result returns to onActivityResult.
		Intent intent = new Intent(this, PlayerOnlineActivity.class);
		intent.putExtra("key_url", uri);
		intent.putExtra("key_video_name", title);
		startActivity(intent);

	}

	/**
	 * An index past the list end opens nothing. The audio-track and subtitle indexes are joined by
	 * a newline, e.g. 1 and 2 give "1\n2". The previous window's params are read before any
	 * windows close. Type 0 closes all windows and clones those params; 1 or more keeps them and
	 * derives new params. The soft-decode flag comes from the windows still open, so after type 0
	 * it is false.
	 */
	public void showFloatWindow(int index,
			ArrayList<LocalVideoData> mVideoDataList, int floatWindowAssignType,
			int recyleMode, int recyle_partly_start_time,
			int recyle_partly_end_time) {

		if (index < mVideoDataList.size()) {
			LocalVideoData currentData = mVideoDataList.get(index);
			String index_of_soundTrackAndSubtitle = currentData.soundTrackSelectedIndex
					+ "\n" + currentData.subtitleSelectedIndex;

			mPlayerStateData = new PlayerStateData(mVideoDataList,
					currentData.absPath, index, playerState,
					index_of_soundTrackAndSubtitle,
					currentData.softDecodeModel, false, playedFromOut,
					recyleMode, recyle_partly_start_time,
					recyle_partly_end_time);
			WindowCreateLib.WindowParams wp = null;
			if (mWindowCreateLib != null) {
				wp = mWindowCreateLib.mWindowParams;
			}
			if (floatWindowAssignType == 0) {
				hideFloatWindow();
			}

			mWindowCreateLib = new WindowCreateLib(this, mPlayerStateData,
					true, hasSoftDecodeEnabled());
			mWindowCreateLib.setPlayerWindowListener(mPlayerWindowListener);
			if (wp != null) {
				if (floatWindowAssignType == 0) {
					mWindowCreateLib.mWindowParams.clone(wp);
				} else if (floatWindowAssignType >= 1) {
					mWindowCreateLib.mWindowParams.addNew(wp);
				}
			}
			mWindowCreateLib.addVideoView(windowIndex);
			windowMap.put(currentData.absPath, mWindowCreateLib);

		}

	}

	/**
	 * onPrepared opens the next playlist entry after the one that just prepared. onClosed drops
	 * the window from the map unless the activity is finishing, in which case release clears the
	 * map itself.
	 */
	WindowCreateLib.PlayerWindowListener mPlayerWindowListener = new WindowCreateLib.PlayerWindowListener() {

		@Override
		public void onPrepared(int alreadyPrepared) {
			multiplePlayIndexOf(alreadyPrepared + 1);
		}

		@Override
		public void onError() {
		}

		@Override
		public void onClosed(WindowCreateLib lib, String absPath) {
			if (MainInterface.this.isFinishing()) {
				return;
			}
			windowMap.remove(absPath);
			mWindowCreateLib = null;
		}

		@Override
		public void onAdded() {

		}

	};

	/**
	 * Removes every window's view, then empties the map and forgets the current window.
	 */
	public void hideFloatWindow() {
		Iterator<String> iterator = windowMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			WindowCreateLib tempLib = windowMap.get(key);
			if (tempLib != null) {
				tempLib.removeView();
			}
		}
		windowMap.clear();
		if (mWindowCreateLib != null) {
			mWindowCreateLib = null;
		}
	}

	/**
	 * True once any window in the map reports isEnabled.
	 */
	public boolean isPlayingByFloat() {
		boolean isEnabled = false;
		if (windowMap.size() > 0) {
			Iterator<String> iterator = windowMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				WindowCreateLib tempLib = windowMap.get(key);
				if (tempLib.isEnabled) {
					isEnabled = true;
					break;
				}
			}
		}

		return isEnabled;
	}

	/**
	 * True once any open window decodes in soft or MediaCodec mode; new windows receive this flag.
	 */
	public boolean hasSoftDecodeEnabled() {
		boolean hasSoftDecodeEnabled = false;
		if (windowMap.size() > 0) {
			Iterator<String> iterator = windowMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				WindowCreateLib tempLib = windowMap.get(key);
				if (tempLib.getDecodeMode() == MoboVideoView.decode_mode_soft
						|| tempLib.getDecodeMode() == MoboVideoView.decode_mode_mediacodec) {
					hasSoftDecodeEnabled = true;
					break;
				}
			}
		}

		return hasSoftDecodeEnabled;
	}

	public void onConfigurationChanged(int newConfigOrientation) {
		if (windowMap.size() > 0) {
			Iterator<String> iterator = windowMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				WindowCreateLib tempLib = windowMap.get(key);
				tempLib.onConfigurationChanged(newConfigOrientation);
				
			}
			
		}

	}

	/**
	 * Set only by getDataFromIntent for an outside path. It skips the local list, is passed to the
	 * player, and makes a non-float player result close the activity.
	 */
	boolean playedFromOut = false;

	void registerReceiver() {
		if (!Global.hasCheckedIsTv && mBatteryInfo == null) {
			mBatteryInfo = new BatteryInfo(this);
			mBatteryInfo.initBatteryInfo();
		}
	}

	void unregisterReceiver() {
		if (mBatteryInfo != null) {
			mBatteryInfo.uninitBatteryInfo();
			mBatteryInfo = null;
		}
	}

	/**
	 * Filled by initSize; density guards the diagonal calculation.
	 */
	DisplayMetrics dm = null;
	/**
	 * Time of the last handled player result, used by the 2000 ms check in onActivityResult.
	 */
	long lastTime = 0;

	public void setActionBarTitle(ActionBar actionBar, String titleStr) {
		CharSequence mTitle = titleStr;
		// The serif span covers the whole title but is only used on API 16; other versions show
		// the plain title.
		SpannableString spannableString = new SpannableString(titleStr);
		spannableString.setSpan(new TypefaceSpan("serif"), 0,
				titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (Build.VERSION.SDK_INT == 16) {// on API 16 the serif span is skipped for LG devices
			mTitle = isManufacturer("LG") ? titleStr : spannableString;
			actionBar.setTitle(mTitle);
		} else {
			actionBar.setTitle(titleStr);
		}
	}

	/**
	 * Case-sensitive substring match against either the manufacturer or the model string.
	 */
	public boolean isManufacturer(String manufacturer) {
		String deviceManufacturer = Build.MANUFACTURER;
		String device = Build.MODEL;
		return deviceManufacturer.contains(manufacturer)
				|| device.contains(manufacturer);
	}
}
