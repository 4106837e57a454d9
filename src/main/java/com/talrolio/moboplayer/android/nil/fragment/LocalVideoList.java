/*
 * Shows the device's local videos grouped by folder and keeps the folder views, the video pages
 * and the saved data in step with one another. onCreateView calls readData, which loads folderMap
 * and historyMap and posts msg_data_read_finished to mHandler. The handler then runs sortFolder to
 * build folderList in collator order with the encryption folder appended last, sorts every
 * folder's videos and redraws through refreshAllViews. Half a second later it starts a
 * LocalVideoScanLib thread, which posts fresh maps back through the same handler. folderList,
 * folderSelectIndex, editStateIsEnabled and isFolderListVisible are shared by every view. onStop
 * and onDestroy stop the scans and persist the maps and sort settings.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.LocalFolderAdapter;
import com.talrolio.moboplayer.android.nil.adapter.LocalVideoAdapter;
import com.talrolio.moboplayer.android.nil.adapter.LocalVideoPagerAdapter;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.BootStartLib;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.DepthPageTransformer;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.GridParams;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoScanLib;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.view.EditTextWithDeleteAndSearch;
import com.talrolio.moboplayer.android.nil.view.FolderIndicatorView;
import com.talrolio.moboplayer.android.nil.view.FolderListScrollView;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;
import com.talrolio.moboplayer.android.nil.view.PasswordDialogCreateLib;
import com.talrolio.moboplayer.android.nil.view.PopupWindowCreateLib;
import com.talrolio.moboplayer.android.nil.view.SlideDeleteListView;
import com.talrolio.moboplayer.android.nil.view.SortDialogCreateLib;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地浏览器
 */
public class LocalVideoList extends BaseFragment{
	/**
	 * Codes for mHandler.what; the handler also switches on plain literals such as 1, 1110, 1111
	 * and 1112 to 1115, so a new code must not clash with either set.
	 */
	public static final int msg_refrush_current_list = 11111;
	public static final int msg_show_media_list = 11110;
	public static final int msg_refrush_all_list = 11112;
	public static final int msg_add_folder = 11113;
	public static final int msg_data_read_finished = 11114;
	public static final int msg_delay_refresh = 11115;
	public static final int msg_delay_scan = 11116;
	/**
	 * Folder data as loaded or scanned; deleteFolder removes entries by Global.getNameOf(absPath),
	 * and sortFolder orders the keys with a locale collator to set the display order.
	 */
	public HashMap<String, LocalFolderData> folderMap = new HashMap<String, LocalFolderData>();
	/**
	 * Maps a video's absPath to the time in milliseconds when it was last recorded by addHistory.
	 */
	public HashMap<String, Long> historyMap = new HashMap<String, Long>();
	/**
	 * Every scan thread started by refrush is kept here so saveData can flag each one to stop.
	 */
	ArrayList<LocalVideoScanLib> scanThreadList = new ArrayList<LocalVideoScanLib>();

	RelativeLayout local_content_layout;
	FrameLayout local_search_content_layout;

	LinearLayout local_list_content;
	FolderIndicatorView leftIndicator, rightIndicator;
	ListView local_list_folder;
	ViewPager fileListContainer;
	LocalFolderAdapter mLocalFolderAdapter;

	Button local_right_select_all, local_right_invert, local_right_encrypt,
			local_right_play_all, local_right_play_float_window,
			local_right_preview, local_right_delete, local_right_rename,
			local_right_attribute, local_right_cancel;

	Animation menuInAnim, menuOutAnim;

	/**
	 * Listens for storage mount changes, registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver sdcardStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1 != null) {
				String action = arg1.getAction();
				if (action != null) {
					// An unmount alone does not hide the list; message 1110 is posted only when
					// Global also reports the card unavailable.
					if (action
							.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
						if (!Global.isSDCardAvailability()) {
							mHandler.sendEmptyMessage(1110);
						}
					} else if (action
							.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						// 0 equals View.VISIBLE, so a remount restores the list layout for the
						// current phone or pad mode.
						setMediaLayoutVisible(0);
					}
				}
			}
		}
	};

	MainInterface mMainInterface = null;

	// 确定是否刚启动应用
	boolean firstRun = false;
	/**
	 * Sort direction flag, toggled in mOnSortItemChangedListener when the same sort item is picked
	 * twice and saved by release.
	 */
	boolean sortFlag = true;
	int sortIndex = 0;
	/**
	 * The previously picked sort item; comparing it with a new pick decides whether to flip
	 * sortFlag.
	 */
	int lastSortIndex = 0;
	// sharePreference
	SharedPreferences sp = null;
	SharedPreferences.Editor edit = null;

	/**
	 * Lazily set to a Collator for the default locale in sortFolder and used to order folder keys.
	 */
	Comparator cmp = null;

	// 是否显示编辑状态栏
	boolean editStateIsEnabled = false;

	// 是否输入了有效的密码
	boolean isPasswordRight = false;
	/**
	 * Empty or null means no password has been set yet; showEncryptDialog and encrypt then open
	 * the set-password dialog instead of the input dialog.
	 */
	String localPassword = null;
	PasswordDialogCreateLib lib = null;

	/**
	 * Icons for the more menu, in the same order as the entries of R.array.local_more_item_video
	 * and R.array.local_more_item_folder that onMore pairs them with.
	 */
	int[] moreMenuImageArrayOfVideo = null;
	int[] moreMenuImageArrayOfFolder = null;

	String encryptFolderName = null;

	/**
	 * Set in onDestroy so mHandler drops messages that scan threads or timers post after the views
	 * are gone.
	 */
	boolean isDestroyed = false;
	/**
	 * Only matters on phones, where the folder ListView and the video ViewPager take turns on
	 * screen; on pads both are shown.
	 */
	boolean isFolderListVisible = true;

	/**
	 * Loaded from and saved to the local_video_list preferences when the user ticks the dialog's
	 * check box.
	 */
	boolean neverShowFolderRemoveDialog = false;
	boolean neverShowEncryptNotifyDialog = false;
	/**
	 * Tags stored on mNormalDialogLib so the shared button and check-box listeners know which
	 * dialog fired.
	 */
	String dialogTagDeleteFolder = "delete_folder";
	String dialogTagEncrypt = "encrypt";
	NormalDialogLib mNormalDialogLib = null;

	public LocalVideoList() {
	}

	public LocalVideoList(int level, MainInterface mInterface) {
		super(level, mInterface);
		mMainInterface = mInterface;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;

		// The media broadcasts carry file URIs, so the filter needs the file data scheme or
		// neither action would reach sdcardStatusReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		getActivity().registerReceiver(sdcardStatusReceiver, intentFilter);
		orientation = getResources().getConfiguration().orientation;
		sp = getActivity().getSharedPreferences("local_video_list",
                Context.MODE_PRIVATE);
		edit = sp.edit();
		// firstRun is read before being written false below, so it is true only on the first
		// onCreate after the preferences were empty; msg_delay_scan uses it to force a scan.
		firstRun = sp.getBoolean("firstRun", true);
		sortFlag = sp.getBoolean("sortFlag", true);
		sortIndex = sp.getInt("sortIndex", 0);
		neverShowFolderRemoveDialog = sp.getBoolean(
                "neverShowFolderRemoveDialog", false);
		neverShowEncryptNotifyDialog = sp.getBoolean(
                "neverShowEncryptNotifyDialog", false);
		// Starting lastSortIndex equal to sortIndex means re-picking the saved sort item flips the
		// direction straight away.
		lastSortIndex = sortIndex;
		edit.putBoolean("firstRun", false);
		edit.commit();

		localPassword = SharedPreverenceLib.getByKey("localPassword", "")
				.toString();

		moreMenuImageArrayOfVideo = new int[] { R.drawable.action_edit,
				R.drawable.action_refrush, R.drawable.action_sort,
				R.drawable.action_history };
		moreMenuImageArrayOfFolder = new int[] { R.drawable.action_refrush,
				R.drawable.action_history };
		encryptFolderName = getString(R.string.local_encrypt_folder_name);
		// The folder indicator height is the folder icon height plus one line of 14sp text plus
		// 15; for example a 48 px icon and a 19 px line give 82.
		Bitmap tmpBit = BitmapFactory.decodeResource(
                getResources(), R.drawable.local_folder_1);
		TextView tmpView = new TextView(getActivity());
		tmpView.setTextSize(14);
		int textHeight = tmpView.getLineHeight();
		Global.folderIndicatorHeight = tmpBit.getHeight() + textHeight + 15;

		// hideAnimation slides a view from its place to one full width left; appearAnimation is
		// the reverse, both 500 ms.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
		appearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

		hideAnimation.setDuration(500);
		// Without fill-after the view snaps back when an animation ends, so mAnimationListener
		// sets the final visibility itself.
		hideAnimation.setFillAfter(false);
		appearAnimation.setDuration(500);
		appearAnimation.setFillAfter(false);

		appearAnimation.setAnimationListener(mAnimationListener);
		hideAnimation.setAnimationListener(mAnimationListener);

		// Encrypt and decrypt events come back through mDataChangedListener, which renames the
		// matching entry inside its folder.
		MboEncryptLib.getInstance(getActivity()).setDataChangedListener(
				mDataChangedListener);
	}

	public void onResume() {
		super.onResume();
		buildFragmentInfo(getString(R.string.menu_title_local_video), 2);
		setActionBarStyle();
	}

	public void onPause() {
		super.onPause();
		// Stops any running thumbnail preview so it does not keep playing while the fragment is
		// hidden.
		mLocalVideoPagerAdapter.stopPreview();
	}

	public void onStop() {
		super.onStop();
		// Flags scan threads to stop and writes history and folder data through LocalVideoDataLib
		// each time the fragment stops.
		saveData();
	}

	public void onDestroy() {
		super.onDestroy();
		// Set before release so queued handler messages no longer touch folderMap, which release
		// sets to null.
		isDestroyed = true;
		Global.hasInited = false;
		release();
		getActivity().unregisterReceiver(sdcardStatusReceiver);
		// Persists the last viewed folder so onCreateView can restore it on the next launch.
		SharedPreverenceLib.saveSetting(getActivity(), "lastViewedFolderIndex",
				Global.lastViewedFolderIndex);
	}

	RelativeLayout layout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment may be created through the empty constructor, so the activity is used as
		// the MainInterface then.
		if (mMainInterface == null)
			mMainInterface = (MainInterface) getActivity();
		this.inflater = inflater;
		if (Global.isPad) {
			layout = (RelativeLayout) inflater.inflate(
                    R.layout.f_local_video_pad, null);
		} else {
			layout = (RelativeLayout) inflater.inflate(R.layout.f_local_video,
                    null);
		}

		initViews();
		// 获取数据
		folderMap = new HashMap<String, LocalFolderData>();
		historyMap = new HashMap<String, Long>();
		readData();
		// Only a missing index, zero or below, is taken from the saved setting, whose default is
		// -1.
		if (Global.lastViewedFolderIndex <= 0) {
			Global.lastViewedFolderIndex = Global.parseInt(SharedPreverenceLib
					.getByKey("lastViewedFolderIndex", -1).toString());
		}
		return layout;
	}

	LayoutInflater inflater;

	/**
	 * Handles back in layers, most recent first: the search results, the search flag, folder
	 * swipe-edit, the edit bar, and on phones the video pages, which return to the folder list.
	 * Returning false lets the host handle the key.
	 */
	public boolean onKeyUp(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// On a pad with the folder list hidden this condition holds but no inner branch matches,
		// so the key falls through to return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (searchViewVisible || editStateIsEnabled
						|| (!isFolderListVisible)
						|| (isFolderListVisible && mLocalFolderAdapter
								.isEdited()) || local_search_content_layout.isShown())) {
			if(local_search_content_layout.isShown()){
				local_search_content_layout.setVisibility(View.GONE);
				local_content_layout.setVisibility(View.VISIBLE);
				buildFragmentInfo(getString(R.string.menu_title_local_video), 2);
				setActionBarStyle();
				return true;
			}
			if (searchViewVisible) {
				switchSearchViewVisible();
				return true;
			} else if (mLocalFolderAdapter.isEdited()) {
				mLocalFolderAdapter.setEdit(false);
				return true;
			} else if (editStateIsEnabled) {
				switchEditStateBarVisiblity(0);
				return true;
			} else if (!Global.isPad && !isFolderListVisible) {
				exchangeFolderAndVideo(folderSelectIndex);
				return true;
			}
		} else if (Global.isTv && editStateIsEnabled
				&& (keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& isEditMenuFocused() == null) {
			// On TV, up or down in edit mode with no menu button focused pulls focus onto the
			// first edit button.
			local_right_select_all.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(int orientation) {
		// Ignores repeated calls with the same orientation so the indicators, pages and search
		// grid are relaid only on a real rotation.
		if (this.orientation != orientation) {
			this.orientation = orientation;
			mFolderListScrollView.setIndicatorVisible();
			mLocalVideoPagerAdapter.onConfigurationChanged();
			setSearchGridParams();
		}
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		int state = 0;
		int firstPos = 0;
		int secPos = 0;
		int orignLeft = 0;

		@Override
		public void onPageSelected(int arg0) {
			mLocalVideoPagerAdapter.getLocalVideoAdapter().setEditStateEnabled(
					false);
			// While editing, the selection stays put; otherwise the old index is kept in
			// preSecretSelectIndex so message 1 can restore it, and the encryption folder asks for
			// its password.
			if (!editStateIsEnabled && arg0 < folderList.size()) {
				preSecretSelectIndex = folderSelectIndex;
				folderSelectIndex = arg0;
				currentLocalFolderData = folderList.get(arg0);
				showEncryptDialog(arg0);
			}
			mLocalVideoPagerAdapter.setSelectedIndex(arg0);
			// Both the pager adapter and msg_delay_refresh wait 450 ms so the swipe settles before
			// the lists and folder strip are updated.
			mLocalVideoPagerAdapter.delayRefresh(450);
			Global.lastViewedFolderIndex = arg0;
			delayRefresh(450);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			state = arg0;
		}
	};

	/**
	 * Runs on the main thread and takes results from scan threads, timers and the password dialog,
	 * so every view change happens here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed)
				return;
			Object obj;
			obj = msg.obj;
			switch (msg.what) {
			case msg_show_media_list:
				// 显示内容---------------------
				if (noMediaText.getVisibility() == View.VISIBLE) {
					setMediaLayoutVisible(0);
				}
				break;
			// Only brings the list back if the no-media text is showing.
			case 1111:// 刷新列表信息
				if (noMediaText.getVisibility() == View.VISIBLE) {
					setMediaLayoutVisible(0);
				}
				break;
			// Hides the lists and shows the no-media text; the text is clickable and starts a scan
			// through refrush(111).
			case 1115:// 没有媒体文件
				setMediaLayoutVisible(View.GONE);
				noMediaText.setText(getText(R.string.local_no_media));
				break;
			case 1110:// SDCard不可用
				setMediaLayoutVisible(View.GONE);
				noMediaText.setText(getText(R.string.local_no_storage));
				loading.setVisibility(View.GONE);
				break;
			// Scan results are copied into a new map before sortFolder, which merges them into
			// folderMap with putAll.
			case 1114:
			case 1112:
			case 1113:// 收到新的文件夹数据
				setMediaLayoutVisible(0);
				if (obj != null && obj instanceof HashMap) {
					HashMap<String, LocalFolderData> tmpMap = new HashMap<String, LocalFolderData>();
					tmpMap.putAll((HashMap<String, LocalFolderData>) obj);
					sortFolder(tmpMap);
				}
				break;
			// Hides the empty note and, outside edit mode, returns to the page stored in
			// preSecretSelectIndex when there is more than one folder, then makes it the last
			// viewed index.
			case 1:
				// 刷新完毕
				local_list_note.setVisibility(View.GONE);
				if (!editStateIsEnabled) {
					if (folderList.size() > 1) {
						folderSelectIndex = preSecretSelectIndex;
					}
					// 页面刷新之后，如果数据发生变化，选取之前的文件夹作为其选中文件夹，若之前的文件夹不存在，则将列表中相应位置的文件夹，注意可能会出错
					fileListContainer.setCurrentItem(folderSelectIndex);
					Global.lastViewedFolderIndex = folderSelectIndex;
				}
				break;
			// With no saved folders the no-media message is posted; otherwise the folders are
			// built from a copy of folderMap. The spinner is hidden here so refrush, which only
			// runs while it is gone, can start the delayed scan.
			case msg_data_read_finished:
				HashMap<String, LocalFolderData> tmpMap;
				if (folderMap.size() == 0) {
					mHandler.sendEmptyMessage(1115);
				} else {
					tmpMap = new HashMap<String, LocalFolderData>();
					tmpMap.putAll(folderMap);
					sortFolder(tmpMap);
				}
				loading.setVisibility(View.GONE);
				// The Timer thread only posts msg_delay_scan; the scan itself starts on the main
				// thread 500 ms later.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						sendEmptyMessage(msg_delay_scan);
					}
				}, 500);
				break;
			case msg_delay_refresh:
				exchangeNoVideoNote();
				if (Global.isPad) {
					mLocalFolderAdapter.setSelectIndex(folderSelectIndex);
				} else {
					mFolderListScrollView.setSelect(folderSelectIndex);
					if (Global.isTv && mFolderListScrollView.isFocused()) {
						mFolderListScrollView.requestFocus();
					}
				}
				break;
			case msg_delay_scan:
				// Type 112 is used when the app has run before, data exists and automatic scanning
				// is off; any other case uses 114 and hides the folder strip until refreshAllViews
				// shows it again.
				if (!firstRun && folderMap.size() != 0
						&& !MainInterface.mSettingItem.isScanMediaAutomatic()) {
					refrush(112);
				} else{
					mFolderListScrollView.setVisibility(View.GONE);
					refrush(114);
				}
				break;
			}
		}
	};

	@Override
	public boolean onEdit() {
		// With no folders the edit bar is not toggled, and the method just reports the unchanged
		// state.
		if (folderList.size() > 0) {
			switchEditStateBarVisiblity(-1);
		}
		return editStateIsEnabled;
	}

	@Override
	public void onSearch(String content) {
		search(content);
	}

	@Override
	public void onHistory() {
		MainInterface mInterface = (MainInterface) getActivity();
		mInterface.push(new HistoryList(0,
				mInterface, thisFragmentInfo));
	}

	@Override
	public void onClearFavourite() {

	}

	@Override
	public void onRefrush() {
		refrush(111);
	}

	@Override
	public void onSort() {
		showSortDialog();
	}

	PopupWindowCreateLib mSingleChoiceDialogCreateLib = null;

	/**
	 * Closes folder swipe-edit and the edit bar first, then opens a menu whose items and icons
	 * depend on whether the phone folder list is on screen.
	 */
	@Override
	public void onMore() {
		if (mLocalFolderAdapter.isEdited()) {
			mLocalFolderAdapter.setEdit(false);
		}
		if (editStateIsEnabled) {
			switchEditStateBarVisiblity(folderSelectIndex);
		}
		if (isFolderListVisible && !Global.isPad) {
			mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(
                    getActivity(), R.array.local_more_item_folder);
		} else {
			mSingleChoiceDialogCreateLib = new PopupWindowCreateLib(
                    getActivity(), R.array.local_more_item_video);
		}
		mSingleChoiceDialogCreateLib
				.setStyle(2);
		if (isFolderListVisible && !Global.isPad) {
			mSingleChoiceDialogCreateLib
					.setImageArray(moreMenuImageArrayOfFolder);
		} else {
			mSingleChoiceDialogCreateLib
					.setImageArray(moreMenuImageArrayOfVideo);
		}
		mSingleChoiceDialogCreateLib.showDialog(local_more_imageview, 0,
				mOnPopwindowSelectedListener);
	}

	PopupWindowCreateLib.OnPopwindowSelectedListener mOnPopwindowSelectedListener = new PopupWindowCreateLib.OnPopwindowSelectedListener() {

		@Override
		public void selectItem(int which, PopupWindow popwindow, View relatedView) {
			// Uses the same condition as onMore, so the indexes map onto the menu that was built:
			// four items (edit, refresh, sort, history) or two (refresh, history).
			if (!(isFolderListVisible && !Global.isPad)) {
				if (which == 0) {
					onEdit();
				} else if (which == 1) {
					onRefrush();
				} else if (which == 2) {
					onSort();
				} else if (which == 3) {
					onHistory();
				}
			} else {
				if (which == 0) {
					onRefrush();
				} else if (which == 1) {
					onHistory();
				}
			}
			popwindow.dismiss();
		}

		@Override
		public void onScrolling(View view) {

		}

		@Override
		public void onOptionalStateChanged(boolean arg0, View arg1) {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns the videos that were just played, with their end positions, for the
		// folder at folderSelectIndex.
		if (1 == requestCode && data != null && folderList.size() > 0) {
			ArrayList<LocalVideoData> tempList = (ArrayList<LocalVideoData>) data
                    .getSerializableExtra("key_video_data_of_local");
			if (tempList != null) {
				LocalFolderData tempData = folderList.get(folderSelectIndex);
				if (!tempData.isEncryptFolder) {
					for (int index = 0; index < tempList.size(); index++) {
						LocalVideoData tempVideoData = tempList.get(index);
						LocalVideoData origin = tempData
								.getVideoOf(tempVideoData.absPath);
						// Only entries whose position changed are replaced, so untouched videos
						// keep their current objects.
						if (origin != null
								&& origin.lastEndTime != tempVideoData.lastEndTime) {
							// A position within 3 of the duration counts as finished and restarts
							// at 0; for duration 600, an end at 598 meets 598 >= 597 and is reset.
							if (tempVideoData.lastEndTime >= tempVideoData.duration - 3) {
								tempVideoData.lastEndTime = 0;
							}
							tempVideoData.formatProgressString = Global
									.formatTime(tempVideoData.lastEndTime);
							tempData.add(tempVideoData);
						}
					}
				} else {
					// After a normal return the current file is encrypted again; a return into the
					// float window leaves it unencrypted.
					if(!data.getBooleanExtra("key_show_float_window", false))
					MboEncryptLib.getInstance(getActivity()).encryptCurrent();
					ArrayList<LocalVideoData> List = tempData
							.getEncryptList();
					for (int index = 0; index < List.size(); index++) {
						LocalVideoData tempVideoData = List.get(index);
						for (int index2 = 0; index2 < tempList.size(); index2++) {
							LocalVideoData origin = tempList.get(index2);
							if (origin.lastEndTime >= origin.duration - 3){
								origin.lastEndTime = 0;
							}
							// Matching is by substring, because the stored encrypted path contains
							// the played file's path.
							if (tempVideoData.absPath
									.contains(origin.absPath)) {
								tempVideoData.lastEndTime = origin.lastEndTime;
								tempVideoData.formatProgressString = Global
										.formatTime(origin.lastEndTime);
								tempData.add(tempVideoData);
							}
						}
					}
				}
				if (tempData.isEncryptFolder) {
					tempList = tempData.getEncryptList();
				} else {
					tempList = tempData.getChildrenList();
				}
				// The whole folder list, not only the returned videos, is passed to addHistory,
				// which skips new and encrypted entries itself.
				addHistory(tempList);
				mLocalVideoPagerAdapter.getLocalVideoAdapter().reinitData();
				mLocalVideoPagerAdapter.getLocalVideoAdapter()
						.notifyDataSetChanged();
			}
		} else if (2 == requestCode && data != null) {
			// Request 2 returns one edited video from the attribute screen; adding it into the
			// folder replaces the old data for that path.
			LocalVideoData tempVideoData = (LocalVideoData) data
					.getSerializableExtra("key_of_property_item");
			if (tempVideoData != null) {
				LocalFolderData tempData = folderList.get(folderSelectIndex);
				tempData.add(tempVideoData);
			}
		}
	}

	/**
	 * Returns the focused button of the edit menu, or null when focus is elsewhere; onKeyUp uses
	 * the null case on TV.
	 */
	protected View isEditMenuFocused() {
		if (local_right_select_all.isFocused()) {
			return local_right_select_all;
		} else if (local_right_invert.isFocused()) {
			return local_right_invert;
		} else if (local_right_encrypt.isFocused()) {
			return local_right_encrypt;
		} else if (local_right_play_all.isFocused()) {
			return local_right_play_all;
		} else if (local_right_play_float_window.isFocused()) {
			return local_right_play_float_window;
		} else if (local_right_preview.isFocused()) {
			return local_right_preview;
		} else if (local_right_delete.isFocused()) {
			return local_right_delete;
		} else if (local_right_rename.isFocused()) {
			return local_right_rename;
		} else if (local_right_attribute.isFocused()) {
			return local_right_attribute;
		} else if (local_right_cancel.isFocused()) {
			return local_right_cancel;
		}
		return null;
	}

	ImageView local_more_imageview;
	TextView local_list_note;
	RelativeLayout bottomLayout;

	ImageView folderSelectedIndicater;

	FolderListScrollView mFolderListScrollView = null;

	ProgressBar loading;
	TextView noMediaText;
	ScrollView local_right_menu_layout;

	GridView local_search_result;
	TextView local_search_note;
	LocalVideoAdapter searchAdapter;

	void initViews() {
		local_more_imageview = (ImageView) layout
				.findViewById(R.id.local_more_imageview);

		mFolderListScrollView = (FolderListScrollView) layout
				.findViewById(R.id.local_bottom_scroll_view_2);
		leftIndicator = (FolderIndicatorView) layout.findViewById(R.id.local_bottom_left_indicator);
		rightIndicator = (FolderIndicatorView) layout.findViewById(R.id.local_bottom_right_indicator);
		
		// 底部容器列表提示
		fileListContainer = (ViewPager) layout
				.findViewById(R.id.local_list_container_viewpager);
		local_list_note = (TextView) layout.findViewById(R.id.local_list_note);
		local_list_note.setVisibility(View.GONE);

		// Keeps one page on each side alive so swiping to the next folder has its list ready.
		fileListContainer.setOffscreenPageLimit(1);

		// On phones the pager starts hidden and the folder list is shown first;
		// exchangeFolderAndVideo swaps them.
		if (!Global.isPad) {
			fileListContainer.setVisibility(View.GONE);
		}

		local_list_folder = (ListView) layout
				.findViewById(R.id.local_list_folder);
		local_list_folder.setPadding(0, local_list_folder.getPaddingTop(), 0,
				local_list_folder.getPaddingBottom());
		mLocalFolderAdapter = new LocalFolderAdapter(getActivity());
		local_list_folder.setAdapter(mLocalFolderAdapter);
		local_list_folder.setOnItemClickListener(mOnItemClickListener);
		local_list_folder.setCacheColorHint(0);
		local_list_folder.setOnItemLongClickListener(mOnItemLongClickListener);
		mLocalFolderAdapter.setRemoveListener(mRemoveListener);

		local_list_content = (LinearLayout) layout
				.findViewById(R.id.local_list_content);

		// 右边编辑菜单--------------------------------------------------------------------------------------------------
		local_right_menu_layout = (ScrollView) layout
				.findViewById(R.id.local_right_menu_layout);
		local_right_select_all = (Button) layout
				.findViewById(R.id.local_right_select_all);
		local_right_invert = (Button) layout
				.findViewById(R.id.local_right_invert);
		local_right_encrypt = (Button) layout
				.findViewById(R.id.local_right_encrypt);
		local_right_play_all = (Button) layout
				.findViewById(R.id.local_right_play_all);
		local_right_play_float_window = (Button) layout
				.findViewById(R.id.local_right_play_float_window);
		local_right_preview = (Button) layout
				.findViewById(R.id.local_right_preview);
		local_right_delete = (Button) layout
				.findViewById(R.id.local_right_delete);
		local_right_rename = (Button) layout
				.findViewById(R.id.local_right_rename);
		local_right_attribute = (Button) layout
				.findViewById(R.id.local_right_attribute);
		local_right_cancel = (Button) layout
				.findViewById(R.id.local_right_cancel);
		// The edit menu starts hidden and is shown by switchEditStateBarVisiblity; the preview
		// button starts hidden too.
		local_right_menu_layout.setVisibility(View.GONE);
		local_right_preview.setVisibility(View.GONE);

		// 底部滑动bar
		bottomLayout = (RelativeLayout) layout
				.findViewById(R.id.local_bottom_layout);
		bottomLayout.setVisibility(View.GONE);

		loading = (ProgressBar) layout.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noMediaText = (TextView) layout.findViewById(R.id.local_no_media_text);
		
		local_content_layout = (RelativeLayout)layout.findViewById(R.id.local_content_layout);
		local_search_content_layout = (FrameLayout)layout.findViewById(R.id.local_search_content_layout);
		
		local_search_note = (TextView)layout.findViewById(R.id.local_search_note);
		local_search_result = (GridView)layout.findViewById(R.id.local_search_result);
		setSearchGridParams();
		local_search_content_layout.setVisibility(View.GONE);
		// The search grid uses its own adapter but shares mOnItemClickListener, which tells the
		// views apart by the AdapterView it gets.
		searchAdapter = new LocalVideoAdapter(getActivity(), null, 0, false);
		local_search_result.setAdapter(searchAdapter);
		local_search_result.setOnItemClickListener(mOnItemClickListener);

		// 监听
		noMediaText.setOnClickListener(mOnClickListener);
		local_right_select_all.setOnClickListener(mOnClickListener);
		local_right_invert.setOnClickListener(mOnClickListener);
		local_right_encrypt.setOnClickListener(mOnClickListener);
		local_right_play_all.setOnClickListener(mOnClickListener);
		local_right_play_float_window.setOnClickListener(mOnClickListener);
		local_right_preview.setOnClickListener(mOnClickListener);
		local_right_delete.setOnClickListener(mOnClickListener);
		local_right_rename.setOnClickListener(mOnClickListener);
		local_right_attribute.setOnClickListener(mOnClickListener);
		local_right_cancel.setOnClickListener(mOnClickListener);

		// 底部文件夹列表---------------------------------------------------------------
		mLocalVideoPagerAdapter = new LocalVideoPagerAdapter(getActivity(),
				null);
		mLocalVideoPagerAdapter.setOnItemClickListener(mOnItemClickListener);
		mLocalVideoPagerAdapter
				.setOnItemLongClickListener(mOnItemLongClickListener);
		fileListContainer.setAdapter(mLocalVideoPagerAdapter);
		fileListContainer.setOnPageChangeListener(mOnPageChangeListener);

		// initFolderList needs both indicators found above before it passes them to the folder
		// strip.
		initFolderList();

		// 150 ms fades for the edit menu; fill-after holds the end state until mAnimationListener
		// sets the visibility.
		menuInAnim = new AlphaAnimation(0.0f, 1.0f);
		menuInAnim.setDuration(150);
		menuInAnim.setFillAfter(true);
		menuInAnim.setAnimationListener(mAnimationListener);
		menuOutAnim = new AlphaAnimation(1.0f, 0.0f);
		menuOutAnim.setDuration(150);
		menuOutAnim.setFillAfter(true);
		menuOutAnim.setAnimationListener(mAnimationListener);
	}
	/**
	 * Gives each side indicator Global.folderIndicatorWidth and pins it to its edge before handing
	 * both to mFolderListScrollView with the selection callback.
	 */
	void initFolderList(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.folderIndicatorWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftIndicator.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(Global.folderIndicatorWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightIndicator.setLayoutParams(params);
		
		this.mFolderListScrollView.setSomeParam(leftIndicator,rightIndicator, getActivity(), mOnItemSelectedListener);
	}
	/**
	 * 本地数据读取线程
	 */
	public void reinitData() {
		// Waits 300 ms, drops invalid entries and rereads on a worker thread; readData reports
		// back through mHandler.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LocalVideoDataLib.getInstance(getActivity()).removeInvalidate();
				readData();
			}
		}.start();

	}

	/**
	 * Reads the saved maps, starts boot playback if one is pending, then posts
	 * msg_data_read_finished. When the activity is null the read still runs; it is skipped only
	 * while the activity is finishing.
	 */
	private void readData() {
		if (getActivity() == null || !getActivity().isFinishing()) {
			folderMap = LocalVideoDataLib.getInstance(getActivity())
					.getLocalData();
			historyMap = LocalVideoDataLib.getInstance(getActivity())
					.getHistoryMap();

			// bootPlayer is cleared before playing so the boot playback starts only once.
			if (mMainInterface.bootPlayer
					&& MainInterface.mSettingItem
							.isAuto_play_after_boot()) {
				mMainInterface.bootPlayer = false;
				BootStartLib mBootStartLib = new BootStartLib(mMainInterface);
				mBootStartLib.startPlay();
			}
			mHandler.sendEmptyMessage(msg_data_read_finished);
		}
	}

	/**
	 * 搜索功能
	 */
	EditTextWithDeleteAndSearch.EditListener mEditListener = new EditTextWithDeleteAndSearch.EditListener() {
		@Override
		public void onTextChanged(String text) {
		}

		@Override
		public void onFocusChange(boolean focused) {
			if (!focused) {
				switchSearchViewVisible();
			}
		}
	};

	// 切换搜索框可见性
	boolean searchViewVisible = false;

	/**
	 * Flips the flag that onKeyUp checks first when handling back.
	 */
	void switchSearchViewVisible() {
		if (!searchViewVisible) {
			searchViewVisible = true;
		} else {
			searchViewVisible = false;
		}
	}

	/**
	 * 刷新内容
	 */
	void setMediaLayoutVisible(int visible) {
		// Only 0 (View.VISIBLE) shows content, laid out by device and by which phone view is
		// active; any other value hides the lists and shows noMediaText.
		if (visible == 0) {
			if (!Global.isPad) {
				if (isFolderListVisible) {
					fileListContainer.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					local_list_folder.setVisibility(View.VISIBLE);
				} else {
					fileListContainer.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					local_list_folder.setVisibility(View.GONE);
				}
			} else {
				fileListContainer.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				local_list_folder.setVisibility(View.VISIBLE);
			}
			noMediaText.setVisibility(View.GONE);
		} else {
			local_list_folder.setVisibility(View.GONE);
			fileListContainer.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			noMediaText.setVisibility(View.VISIBLE);
		}
	}

	void refrush(int Type) {
		// A scan starts only while the spinner is hidden, so a manual refresh with its spinner up
		// blocks another; type 111 is the only one that shows the spinner.
		if (loading.getVisibility() == View.GONE) {
			if (Type == 111) {
				loading.setVisibility(View.VISIBLE);
				LocalVideoScanLib scanThread = new LocalVideoScanLib(getActivity(), mHandler, folderMap,
						Type);
				scanThread.start();
				scanThreadList.add(scanThread);
			} else {
				LocalVideoScanLib scanThread = new LocalVideoScanLib(getActivity(), mHandler, folderMap,
						Type);
				scanThread.start();
				scanThreadList.add(scanThread);
			}
		}
	}

	void search(String str) {
		// A null query does nothing; an empty string is contained in every name and lists every
		// video.
		if (str == null) {
			return;
		}
		loading.setVisibility(View.VISIBLE);
		ArrayList<LocalVideoData> resultList = new ArrayList<LocalVideoData>();
		Iterator<String> iterator = folderMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			LocalFolderData folderData = folderMap.get(key);
			ArrayList<LocalVideoData> childrenList = folderData
					.getChildrenList();
			for (int index = 0; index < childrenList.size(); index++) {
				LocalVideoData tempData = childrenList.get(index);
				// A plain case-sensitive substring match over each folder's children list;
				// encrypted lists are not searched.
				if (tempData.name.contains(str)) {
					resultList.add(tempData);
				}
			}
		}
		if (resultList.size() > 0) {
			local_search_result.setVisibility(View.VISIBLE);
			local_search_note.setVisibility(View.GONE);
		} else {
			local_search_result.setVisibility(View.GONE);
			local_search_note.setVisibility(View.VISIBLE);
		}
		// Swaps the main content for the search panel and switches the action bar to style 7;
		// onKeyUp swaps back with style 2.
		searchAdapter.setIsVisible(true);
		searchAdapter.setData(resultList);
		local_content_layout.setVisibility(View.GONE);
		local_search_content_layout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		
		buildFragmentInfo(getString(R.string.menu_title_local_video), 7);
		setActionBarStyle();
	}

	// 切换是否显示编辑状态栏
	void switchEditStateBarVisiblity(int selectIndex) {
		// The selectIndex argument is not read; the call always toggles the bar. Clearing the
		// running animation first stops a half-played fade from ending in the wrong visibility.
		local_right_menu_layout.clearAnimation();
		if (editStateIsEnabled) {
			editStateIsEnabled = false;
			local_right_menu_layout.startAnimation(menuOutAnim);
			mLocalVideoPagerAdapter.getLocalVideoAdapter().setEditStateEnabled(
					editStateIsEnabled);
		} else {
			// After sortFolder the encryption folder is the last entry, so there the encrypt
			// button reads as decrypt.
			if (folderSelectIndex == folderList.size() - 1) {
				local_right_encrypt
						.setText(getString(R.string.local_select_decrypt));
			} else {
				local_right_encrypt
						.setText(getString(R.string.local_select_encrypt));
			}
			local_right_menu_layout.setVisibility(View.VISIBLE);
			local_right_menu_layout.startAnimation(menuInAnim);
			editStateIsEnabled = true;
			mLocalVideoPagerAdapter.getLocalVideoAdapter().setEditStateEnabled(
					editStateIsEnabled);
			exchangeEditButtonsState();
		}
	}

	/**
	 * Keeps the preview button label in line with whether the current adapter is previewing.
	 */
	void switchPreviewButtonState() {
		boolean isPreviewing = mLocalVideoPagerAdapter.getLocalVideoAdapter()
				.isPreviewing();
		if (isPreviewing) {
			local_right_preview.setText(getActivity().getString(
					R.string.local_select_stop_preview));
		} else {
			local_right_preview.setText(getActivity().getString(
					R.string.local_select_preview));
		}
	}

	/**
	 * Sorts the videos in every folder; a failing folder is logged and skipped so the rest are
	 * still sorted before the views are redrawn.
	 */
	void sort(int sortIndex, boolean sortFlag) {
		Iterator<String> iterator = folderMap.keySet().iterator();
		while (iterator.hasNext()) {
			try {
				LocalFolderData folderData = folderMap.get(iterator.next());
				folderData.sort(sortIndex, sortFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshAllViews();
	}

	// 文件夹排序
	void sortFolder(HashMap<String, LocalFolderData> tmpMap) {
		if (cmp == null)
			cmp = Collator.getInstance(Locale.getDefault());

		ArrayList<LocalFolderData> tmpFolderList = new ArrayList<LocalFolderData>();
		// With an empty or null map, folderList is simply cleared; the steps below only run when
		// there are folders.
		if (tmpMap != null && tmpMap.size() > 0) {
			ArrayList<String> tempList = new ArrayList<String>();
			Iterator<String> iterator = tmpMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				tempList.add(key);
			}
			// Folder keys are ordered by the default-locale collator, and the encryption folder is
			// appended after them, so it always ends up last.
			Collections.sort(tempList, cmp);
			for (int i = 0; i < tempList.size(); i++) {
				LocalFolderData tempData = tmpMap.get(tempList.get(i));
				tmpFolderList.add(tempData);
			}

			initEncryptFolder(tmpFolderList, tmpMap);

			if (currentLocalFolderData == null) {
				// Picks the folder to show the first time; for five folders a saved index of 3
				// selects the fourth, while 0, -1 or 7 fall back to the first.
				if (Global.lastViewedFolderIndex < tmpFolderList.size()
						&& Global.lastViewedFolderIndex > 0) {
					currentLocalFolderData = tmpFolderList
							.get(Global.lastViewedFolderIndex);
				} else {
					currentLocalFolderData = tmpFolderList.get(0);
				}
			}
		}
		folderList.clear();
		for (int i = 0; i < tmpFolderList.size(); i++) {
			LocalFolderData tempData = tmpFolderList.get(i);
			// Folders without valid children are left out, but the encryption folder is kept even
			// when empty.
			if (tempData.getVaildChildrenCount() > 0
					|| tempData.isEncryptFolder) {
				folderList.add(tempData);
			}
		}
		folderMap.putAll(tmpMap);
		// Passes the gathered encrypted videos to MboEncryptLib before the folders are sorted and
		// redrawn.
		if (encryptFolder != null) {
			MboEncryptLib.getInstance(getActivity()).encryptList(
					encryptFolder.getEncryptList());
		}
		sort(sortIndex, sortFlag);
	}

	/** Index of the folder being shown in folderList, 0 when it is not there. */
	int getIndexOfCurrent() {
		// indexOf gives -1 when currentLocalFolderData is null or no longer listed, which max
		// turns into 0.
		return Math.max(0, folderList.indexOf(currentLocalFolderData));
	}

	/**
	 * 刷新数据
	 */
	void refreshAllViews() {
		// Redraws every folder view from folderList and moves all four selections to the current
		// folder's index. When folderMap is empty the no-media message is posted instead, and the
		// spinner is hidden either way.
		synchronized (lockObject) {
			if (folderMap.size() == 0) {
				mHandler.sendEmptyMessage(1115);
			} else {
				setMediaLayoutVisible(0);

				mFolderListScrollView.setData(folderList);
				mLocalVideoPagerAdapter.setData(folderList);
				mLocalFolderAdapter.setData(folderList);

				folderSelectIndex = getIndexOfCurrent();

				Global.lastViewedFolderIndex = folderSelectIndex;
				// Indexes from 1 to the last are applied as they are; anything else, including 0,
				// selects the first folder.
				if (Global.lastViewedFolderIndex > 0
						&& Global.lastViewedFolderIndex <= folderList.size() - 1) {
					fileListContainer
							.setCurrentItem(Global.lastViewedFolderIndex);
					mLocalVideoPagerAdapter
							.setSelectedIndex(Global.lastViewedFolderIndex);
					mLocalFolderAdapter
							.setSelectIndex(Global.lastViewedFolderIndex);
					mFolderListScrollView.setSelect(Global.lastViewedFolderIndex);
				} else {
					fileListContainer.setCurrentItem(0);
					mLocalVideoPagerAdapter.setSelectedIndex(0);
					mLocalFolderAdapter.setSelectIndex(0);
					mFolderListScrollView.setSelect(0);
				}
				mFolderListScrollView.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses an encryption folder already present in folderList, else builds one with an empty
	 * path and the localized name, appends it to list and fills it from tmpMap.
	 */
	private void initEncryptFolder(ArrayList<LocalFolderData> list,
			HashMap<String, LocalFolderData> tmpMap) {
		for (int i = 0; i < folderList.size(); i++) {
			if (folderList.get(i).isEncryptFolder) {
				encryptFolder = folderList.get(i);
			}
		}
		if (encryptFolder == null) {
			encryptFolder = new LocalFolderData();
			encryptFolder.absPath = "";
			encryptFolder.name = encryptFolderName;
			encryptFolder.isEncryptFolder = true;
		}
		list.add(encryptFolder);
		initEncryptFolderData(tmpMap);
	}

	/**
	 * Collects the encrypted videos of each folder in tmpMap into encryptFolder; iteration ends at
	 * the first entry flagged as the encryption folder, and HashMap order decides what comes
	 * before it.
	 */
	public void initEncryptFolderData(HashMap<String, LocalFolderData> tmpMap) {
		Iterator<String> iterator = tmpMap.keySet().iterator();
		String path = "";
		while (iterator.hasNext()) {
			path = iterator.next();
			LocalFolderData folderData = tmpMap.get(path);
			if (folderData.isEncryptFolder) {
				break;
			}
			ArrayList<LocalVideoData> childrenList = folderData
					.getEncryptList();
			if (childrenList.size() > 0) {
				for (int index = 0; index < childrenList.size(); index++) {
					LocalVideoData tempData = childrenList.get(index);
					addEncryptDataOf(tempData);
				}
			}
		}
	}

	private void addHistory(final ArrayList<LocalVideoData> dataList) {
		// historyMap is updated in place on the calling thread, then a copy of the whole map is
		// persisted off the main thread.
		MboEncryptLib tmpLib = MboEncryptLib
				.getInstance(getActivity());
		for (int i = 0; i < dataList.size(); i++) {
			LocalVideoData tempVideoData = dataList.get(i);
			// New videos and anything encrypted, or originally encrypted, are left out of the
			// history.
			if (!tempVideoData.isNew
					&& !tmpLib.isEncrypt(tempVideoData.absPath)
					&& !tmpLib.isOriginalEncrypt(tempVideoData.absPath)) {
				// Adding i * 100 ms keeps the list order in the timestamps: item 0 gets t, item 2
				// gets t + 200.
				historyMap.put(tempVideoData.absPath,
						System.currentTimeMillis() + i * 100);
			}
		}
		final HashMap<String, Long> historyCopy = new HashMap<String, Long>(historyMap);
		final Context context = getActivity();
		new Thread() {
			public void run() {
				DataSaveLib dataSaveLib = new DataSaveLib(context,
						"name_of_local_player_history");
				dataSaveLib.saveData(historyCopy);
			}
		}.start();

	}

	/**
	 * Adds through LocalFolderData.add, which encryptFolder must already hold; initEncryptFolder
	 * creates it before the first call.
	 */
	public void addEncryptDataOf(LocalVideoData data) {
		encryptFolder.add(data);
	}

	/**
	 * Saves the sort settings to the local_video_list preferences.
	 */
	private void release() {
		// Maps are dropped here, after isDestroyed is set, so the handler never reads them
		// afterwards.
		folderMap = null;
		historyMap = null;
		if (edit != null) {
			edit.putBoolean("sortFlag", sortFlag);
			edit.putInt("sortIndex", sortIndex);
			edit.commit();
		}
	}

	public void saveData() {
		// Scan threads are only flagged; they stop at their own pace.
		for (int i = 0; i < scanThreadList.size(); i++) {
			scanThreadList.get(i).setIsStoped(true);
		}
		LocalVideoDataLib.getInstance(getActivity()).setHistoryMap(historyMap);
		LocalVideoDataLib.getInstance(getActivity()).setLocalData(folderMap);
		LocalVideoDataLib.getInstance(getActivity()).saveData();
	}

	/**
	 * Hands the list and start index to the activity's player, passing 0 when a float window is
	 * playing and -1 otherwise.
	 */
	void playVideoOf(ArrayList<LocalVideoData> list, int index) {
		MainInterface mainInterface = (MainInterface) getActivity();
		mainInterface.startPlay(index, null, null, list,
				mainInterface.isPlayingByFloat() ? 0
						: -1);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Search results play from the tapped position within the full result list; taps on a
			// cell without LocalVideoData in its tag are ignored.
			if (arg0 == local_search_result) {
				Object obj = arg1.getTag(R.id.local_image_layout);
				if (obj == null || !(obj instanceof LocalVideoData)) {
					return;
				}
				ArrayList<LocalVideoData> tempList = new ArrayList<LocalVideoData>();
				tempList = searchAdapter.getAll();
				playVideoOf(tempList, arg2);
			} else if (arg0 == local_list_folder) {
				// Forcing the flag true makes exchangeFolderAndVideo take its show-videos branch
				// on phones, opening the tapped folder.
				isFolderListVisible = true;
				exchangeFolderAndVideo(arg2);
				mLocalFolderAdapter.setSelectIndex(arg2);
			} else {
				// Outside edit mode a tap plays the folder from that item; in edit mode it toggles
				// selection and updates the buttons.
				if (!editStateIsEnabled) {
					LocalFolderData tempFolderData = folderList
							.get(folderSelectIndex);
					ArrayList<LocalVideoData> tempList;
					if (tempFolderData.isEncryptFolder) {
						tempList = tempFolderData.getEncryptList();
						MboEncryptLib encryptLib = MboEncryptLib
								.getInstance(getActivity());
						// Encrypted files in the encryption folder are decrypted before the whole
						// list is passed to the player.
						for (int index = 0; index < tempList.size(); index++) {
							String path = tempList.get(index).absPath;
							if (encryptLib.isEncrypt(path)) {
								// 解密
								encryptLib.decryptFile(path, false);
							}
						}
					} else {
						tempList = tempFolderData.getChildrenList();
					}
					playVideoOf(tempList, arg2);
				} else {
					mLocalVideoPagerAdapter.getLocalVideoAdapter()
							.setSelectedIndex(arg2);
					exchangeEditButtonsState();
				}

			}
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Long-pressing a folder row turns on swipe-to-remove; long-pressing a video opens the
			// edit bar unless it is already open.
			if (arg0 == local_list_folder) {
				mLocalFolderAdapter.setEdit(true);
			} else if (!editStateIsEnabled) {
				switchEditStateBarVisiblity(arg2);
			}
			return false;
		}
	};

	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// Sets the visibility that each animation leaves behind, because the translate animations
		// do not fill after.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == menuInAnim) {
				local_right_menu_layout.clearAnimation();
				local_right_menu_layout.setVisibility(View.VISIBLE);
			} else if (animation == menuOutAnim) {
				local_right_menu_layout.clearAnimation();
				local_right_menu_layout.setVisibility(View.GONE);
			} else if (animation == appearAnimation) {
				// Once the folder list has slid back in, the phone video views are hidden.
				local_list_folder.setVisibility(View.VISIBLE);
				fileListContainer.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			} else if (animation == hideAnimation) {
				local_list_folder.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 文件加密或解密后，更新所在文件夹中对应的视频数据
	 */
	MboEncryptLib.DataChangedListener mDataChangedListener = new MboEncryptLib.DataChangedListener() {

		// Moves the first folder entry whose path matches: it is removed, its suffix is changed by
		// MboEncryptLib, and it is re-added under its new data. onDecrypted does the same with
		// removeSufix.
		@Override
		public void onEncrypted(String path) {
			for (int i = 0; i < folderList.size(); i++) {
				LocalFolderData tmpFolderData = folderList.get(i);
				if (tmpFolderData.hasContains(path)) {
					LocalVideoData tmpVideoData = tmpFolderData.getData(path);
					tmpFolderData.remove(path);
					MboEncryptLib.getInstance(getActivity()).addSufix(tmpVideoData);
					tmpFolderData.add(tmpVideoData);
					break;
				}
			}
		}

		@Override
		public void onDecrypted(String path) {
			for (int i = 0; i < folderList.size(); i++) {
				LocalFolderData tmpFolderData = folderList.get(i);
				if (tmpFolderData.hasContains(path)) {
					LocalVideoData tmpVideoData = tmpFolderData.getData(path);
					tmpFolderData.remove(path);
					MboEncryptLib.getInstance(getActivity()).removeSufix(tmpVideoData);
					tmpFolderData.add(tmpVideoData);
					break;
				}
			}
		}
	};

	/**
	 * 当编辑状态按钮的选择发生改变时，编辑按钮的状态发生改变
	 */
	void exchangeEditButtonsState() {
		// Nothing selected disables every action; one selection enables all; more than one
		// disables rename and attribute, which work on a single video.
		if (mLocalVideoPagerAdapter.getLocalVideoAdapter().getSelectedList()
				.size() == 0) {
			local_right_encrypt.setEnabled(false);
			local_right_play_all.setEnabled(false);
			local_right_delete.setEnabled(false);
			local_right_rename.setEnabled(false);
			local_right_attribute.setEnabled(false);
			local_right_play_float_window.setEnabled(false);
			local_right_preview.setEnabled(false);
		} else if (mLocalVideoPagerAdapter.getLocalVideoAdapter()
				.getSelectedList().size() == 1) {
			local_right_encrypt.setEnabled(true);
			local_right_play_all.setEnabled(true);
			local_right_delete.setEnabled(true);
			local_right_rename.setEnabled(true);
			local_right_attribute.setEnabled(true);
			local_right_play_float_window.setEnabled(true);
			local_right_preview.setEnabled(true);
		} else if (mLocalVideoPagerAdapter.getLocalVideoAdapter()
				.getSelectedList().size() > 1) {
			local_right_encrypt.setEnabled(true);
			local_right_play_all.setEnabled(true);
			local_right_delete.setEnabled(true);
			local_right_play_float_window.setEnabled(true);
			local_right_preview.setEnabled(true);

			local_right_rename.setEnabled(false);
			local_right_attribute.setEnabled(false);
		}

		setButtonTextColor(local_right_encrypt);
		setButtonTextColor(local_right_play_all);
		setButtonTextColor(local_right_delete);
		setButtonTextColor(local_right_play_float_window);
		setButtonTextColor(local_right_preview);
		setButtonTextColor(local_right_rename);
		setButtonTextColor(local_right_attribute);
	}

	/**
	 * Enabled buttons get white text and disabled ones dark grey, since only isEnabled is checked.
	 */
	void setButtonTextColor(Button but) {
		if (but.isEnabled()) {
			but.setTextColor(Color.WHITE);
		} else {
			but.setTextColor(Color.parseColor("#505050"));
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (local_right_select_all == arg0) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().selectAll();
				exchangeEditButtonsState();
			} else if (arg0 == local_right_invert) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().invertSelect();
				exchangeEditButtonsState();
			} else if (arg0 == local_right_encrypt) {
				// Outside the encryption folder the button encrypts, after a notice unless the
				// user chose never to see it; in the encryption folder it decrypts the selection
				// and regathers the encrypted list.
				LocalVideoAdapter tempAdapter = mLocalVideoPagerAdapter
						.getLocalVideoAdapter();
				if (folderSelectIndex != folderList.size() - 1) {
					if (!neverShowEncryptNotifyDialog) {
						if(mNormalDialogLib != null){
							mNormalDialogLib.dismissDialog();
						}
						mNormalDialogLib = new NormalDialogLib(getActivity());
						mNormalDialogLib.setTag(dialogTagEncrypt);
						mNormalDialogLib
								.setMessage(getString(R.string.local_encrypt_notify));
						mNormalDialogLib.setTitle(getString(R.string.local_select_encrypt));
						mNormalDialogLib.setPositiveButton(getString(R.string.ok));
						mNormalDialogLib.setNegativeButton(getString(R.string.cancel));
						mNormalDialogLib.setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener);
						mNormalDialogLib.setCheckBoxVisible(View.VISIBLE,
								mOnCheckedChangeListener);
						mNormalDialogLib.showDialog();

					} else {
						encrypt();
					}
				} else {
					if (tempAdapter.getSelectedList().size() > 0) {
						Global.showToast(getActivity(),
								R.string.local_decrypt_successed);
					}
					if (tempAdapter != null) {
						tempAdapter.decrypt();
					}
					initEncryptFolderData(folderMap);

					mLocalVideoPagerAdapter.refrushAllList();
					exchangeNoVideoNote();
				}
			} else if (arg0 == local_right_play_all) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter()
						.playContinuous();
				switchEditStateBarVisiblity(0);
			} else if (arg0 == local_right_play_float_window) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().playFloat();
				switchEditStateBarVisiblity(0);
			} else if (arg0 == local_right_preview) {
				// Flips preview on or off, updates the label, then closes the edit bar.
				boolean isPreviewing = mLocalVideoPagerAdapter
						.getLocalVideoAdapter().isPreviewing();
				if (isPreviewing) {
					mLocalVideoPagerAdapter.getLocalVideoAdapter()
							.stopPreview();
				} else {
					mLocalVideoPagerAdapter.getLocalVideoAdapter()
							.startPreview();
				}
				switchPreviewButtonState();
				switchEditStateBarVisiblity(0);
			} else if (arg0 == local_right_delete) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().delete();
			} else if (arg0 == local_right_rename) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().rename();
			} else if (arg0 == local_right_attribute) {
				mLocalVideoPagerAdapter.getLocalVideoAdapter().attribute();
				switchEditStateBarVisiblity(0);
			} else if (arg0 == local_right_cancel) {
				switchEditStateBarVisiblity(0);
			} else if (noMediaText == arg0) {
				refrush(111);
			}
		}
	};

	/**
	 * Opens the sort choices with the current item pre-selected; the pick goes to
	 * mOnSortItemChangedListener.
	 */
	void showSortDialog() {
		SortDialogCreateLib mSortDialogCreateLib = new SortDialogCreateLib(
                getActivity(), R.array.sort_item);
		mSortDialogCreateLib.showDialog(mOnSortItemChangedListener, sortIndex);
	}

	SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {
		@Override
		public void onChanged(int index) {
			sortIndex = index;
			// Picking the current item again flips the direction: with lastSortIndex 2, choosing 2
			// toggles sortFlag, while choosing 1 keeps it and makes 1 the new last item.
			if (lastSortIndex == index) {
				sortFlag = !sortFlag;
			}
			lastSortIndex = index;
			sort(sortIndex, sortFlag);
		}
	};

	// 底部文件夹列表
	int currentIndicatorLeft = 0;
	/**
	 * Folders on screen, in display order, with the encryption folder last; every adapter and the
	 * folder strip are fed from this list.
	 */
	ArrayList<LocalFolderData> folderList = new ArrayList<LocalFolderData>();
	SparseIntArray folderNameWidthArray = new SparseIntArray();
	SparseIntArray indicateLeftWidthArray = new SparseIntArray();

	/**
	 * Index into folderList of the folder whose videos are shown; the pager, the folder adapter
	 * and the strip are kept on it.
	 */
	int folderSelectIndex = 0;

	/**
	 * A tap in the folder strip moves the pager, and onPageSelected then updates the rest of the
	 * state.
	 */
	FolderListScrollView.OnItemSelectedListener mOnItemSelectedListener = new FolderListScrollView.OnItemSelectedListener() {
		@Override
		public void onItemSelect(int position) {
			fileListContainer.setCurrentItem(position);
		}
	};

	LocalFolderData currentLocalFolderData = null;

	LocalVideoPagerAdapter mLocalVideoPagerAdapter;
	DepthPageTransformer mDepthPageTransformer = null;
	/**
	 * Page held before the last page change; message 1 returns to it when more than one folder
	 * exists.
	 */
	int preSecretSelectIndex = 0;

	/**
	 * Shows a note when the current page has no videos. On the last strip entry, the encryption
	 * folder, the note depends on whether the password was accepted; it then closes the edit bar
	 * and stops preview.
	 */
	void exchangeNoVideoNote() {
		if (mLocalVideoPagerAdapter.getLocalVideoAdapter().getCount() == 0) {
			local_list_note.setVisibility(View.VISIBLE);
			if (mFolderListScrollView.getSelectIndex() == mFolderListScrollView.getChildrenCount()-1) {
				if (isPasswordRight) {
					local_list_note
							.setText(getString(R.string.local_no_files));
				} else {
					local_list_note
							.setText(getString(R.string.local_encrypt_input_wrong));
				}
			} else {
				local_list_note.setText(getString(R.string.local_no_files));
			}

		} else {
			local_list_note.setVisibility(View.GONE);
		}

		if (editStateIsEnabled) {
			switchEditStateBarVisiblity(folderSelectIndex);
		}
		mLocalVideoPagerAdapter.stopPreview();
		switchPreviewButtonState();
	}

	/**
	 * A one-shot Timer posts msg_delay_refresh to the main thread after delay ms and cancels
	 * itself so its thread ends.
	 */
	void delayRefresh(int delay) {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(msg_delay_refresh);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, delay);
	}

	int orientation = -1;

	/**
	 * 当临界为视频，底部文件夹显示指定文件夹列
	 */
	Animation appearAnimation;
	Animation hideAnimation;

	/**
	 * On phones, toggles between the folder list and that folder's video pages and offers the
	 * password dialog when the list has one row; on pads it only moves the pager.
	 */
	void exchangeFolderAndVideo(int folderIndex) {
		if (!Global.isPad) {
			if (isFolderListVisible) {
				isFolderListVisible = false;
				fileListContainer.setCurrentItem(folderIndex);
				local_list_folder.setVisibility(View.GONE);
				fileListContainer.setVisibility(View.VISIBLE);
				if (!editStateIsEnabled) {
					if (local_list_folder.getCount() == 1) {
						showEncryptDialog(folderIndex);
					}
				}
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				isFolderListVisible = true;
				local_list_folder.setVisibility(View.VISIBLE);
				mLocalFolderAdapter.setSelectIndex(folderSelectIndex);
			}
		} else {
			fileListContainer.setCurrentItem(folderIndex);
		}
	}

	LocalFolderData encryptFolder = null;
	/**
	 * Monitor used by refreshAllViews.
	 */
	Object lockObject = new Object();

	/**
	 * Stores the check-box choice under the key for whichever dialog is open, chosen by the
	 * dialog's tag.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (mNormalDialogLib != null) {
				String tag = mNormalDialogLib.getTag();
				if (tag.equals(dialogTagDeleteFolder)) {
					if (mNormalDialogLib != null) {
						neverShowFolderRemoveDialog = arg1;
					}
					edit.putBoolean("neverShowFolderRemoveDialog",
							neverShowFolderRemoveDialog);
					edit.commit();
				} else if (tag.equals(dialogTagEncrypt)) {
					neverShowEncryptNotifyDialog = arg1;
					edit.putBoolean("neverShowEncryptNotifyDialog",
							neverShowEncryptNotifyDialog);
					edit.commit();
				}
			}
		}
	};

	/**
	 * 处理密码解密情形下的文件夹列表管理
	 */
	PasswordDialogCreateLib.PasswordListener mPasswordListener = new PasswordDialogCreateLib.PasswordListener() {
		// A newly set password counts as verified, and the pager jumps to the last page, the
		// encryption folder.
		@Override
		public void onPasswordSetted(String password) {
			isPasswordRight = true;
			localPassword = password;
			mLocalVideoPagerAdapter.setSelectedIndex(folderList.size() - 1);
			mLocalVideoPagerAdapter.setPasswordState(isPasswordRight);
			fileListContainer.setCurrentItem(folderList.size() - 1);
			mFolderListScrollView.setIsDecrypted(true);
			exchangeNoVideoNote();
		}

		@Override
		public void onPasswordRight() {
			mFolderListScrollView.setIsDecrypted(true);
			isPasswordRight = true;
			mLocalVideoPagerAdapter.setPasswordState(isPasswordRight);
			exchangeNoVideoNote();
		}

		@Override
		public void onPasswordWrong() {

		}

		@Override
		public void onCanceled() {
			// Redraws the empty note first, then replaces its text so a cancelled prompt always
			// shows the wrong-password message.
			exchangeNoVideoNote();
			local_list_note
					.setText(getString(R.string.local_encrypt_input_wrong));
		}

		@Override
		public void onForgot() {

		}
	};

	/**
	 * For the encryption folder, opens the set-password dialog when none exists or the input
	 * dialog when it is not yet verified. For other folders, or once verified, any open dialog is
	 * cancelled.
	 */
	void showEncryptDialog(int position) {
		if (folderList.get(position).isEncryptFolder
				&& (!isPasswordRight || localPassword == null || ""
						.equals(localPassword))) {
			if (localPassword == null || "".equals(localPassword)) {
				lib = new PasswordDialogCreateLib(getActivity(),
						mPasswordListener, mHandler);
				lib.setPassword();
			} else if (!isPasswordRight) {
				lib = new PasswordDialogCreateLib(getActivity(),
						mPasswordListener, mHandler);
				lib.inputPassword();
			}
		} else if (lib != null) {
			lib.cancel();
		}
	}

	void fixEncrypt() {
	}

	/**
	 * Removes the folder from the map and list, refreshes the three views and records its path in
	 * evacuantFolderList before saving the settings.
	 */
	void deleteFolder(int position) {
		LocalFolderData folderData = folderList.get(position);
		folderMap.remove(Global.getNameOf(folderData.absPath));
		folderList.remove(position);
		mLocalFolderAdapter.setData(folderList);
		mLocalVideoPagerAdapter.setData(folderList);
		mFolderListScrollView.setData(folderList);

		MainInterface.mSettingItem.evacuantFolderList.add(folderData.absPath);
		mMainInterface.saveSetting();
	}

	/**
	 * Without a password the set-password dialog opens, and the adapter's encrypt runs right after
	 * without waiting for it. On success the encrypted list is regathered and the pages are
	 * redrawn.
	 */
	void encrypt() {
		LocalVideoAdapter tempAdapter = mLocalVideoPagerAdapter
				.getLocalVideoAdapter();
		if (localPassword == null || "".equals(localPassword)) {
			lib = new PasswordDialogCreateLib(getActivity(), mPasswordListener,
					mHandler);
			lib.setPassword();
		}
		boolean successed = tempAdapter.encrypt();
		if (successed) {
			if (tempAdapter.getSelectedList().size() > 0) {
				Global.showToast(getActivity(), R.string.local_encrypt_successed);
			}
			initEncryptFolderData(folderMap);
			mLocalVideoPagerAdapter.refrushAllList();
			exchangeNoVideoNote();
		}
	}

	SlideDeleteListView.RemoveListener mRemoveListener = new SlideDeleteListView.RemoveListener() {
		@Override
		public void removeItem(int position) {
			// Kept so the dialog's positive button removes the same row later.
			currentEditPosition = position;
			if (neverShowFolderRemoveDialog) {
				deleteFolder(position);
			} else {
				if(mNormalDialogLib != null){
					mNormalDialogLib.dismissDialog();
				}
				mNormalDialogLib = new NormalDialogLib(getActivity());
				mNormalDialogLib.setTag(dialogTagDeleteFolder);
				mNormalDialogLib.setMessage(String.format(
						getString(R.string.local_folder_remove_dialog_msg),
						folderList.get(position).name));
				mNormalDialogLib.setTitle(getString(R.string.local_folder_remove));
				mNormalDialogLib.setPositiveButton(getString(R.string.ok));
				mNormalDialogLib.setNegativeButton(getString(R.string.cancel));
				mNormalDialogLib.setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener);
				mNormalDialogLib.setCheckBoxVisible(View.VISIBLE,
						mOnCheckedChangeListener);
				mNormalDialogLib.showDialog();
			}
		}
	};

	/**
	 * Shared by the remove-folder and encrypt dialogs; the tag set on mNormalDialogLib decides
	 * which action the OK button runs.
	 */
	NormalDialogLib.OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = new NormalDialogLib.OnNormalDialogButtonClickListener() {

		@Override
		public void onPositiveButtonClicked() {
			if (mNormalDialogLib != null) {
				String tag = mNormalDialogLib.getTag();
				if (tag.equals(dialogTagDeleteFolder)) {
					deleteFolder(currentEditPosition);
				} else if (tag.equals(dialogTagEncrypt)) {
					encrypt();
				}
			}
		}

		@Override
		public void onNegativeButtonClicked() {
			
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * Row chosen for removal in mRemoveListener, read by the dialog's OK handler.
	 */
	int currentEditPosition = 0;

	/**
	 * Fills column count and spacing for the search grid from Global.getColumnsPerLine; called
	 * again on rotation.
	 */
	void setSearchGridParams()
	{
		GridParams gridParams = new GridParams();
		Global.getColumnsPerLine(getActivity(), gridParams, true);
		local_search_result.setNumColumns(gridParams.columns);
		local_search_result.setHorizontalSpacing(gridParams.horizontalSpacing);
		local_search_result.setVerticalSpacing(gridParams.verticalSpacing);
	}
}
