/*
 * Shows the app's settings screen and keeps its checkboxes and a numeric field tied to the shared
 * settings object held in MainInterface.mSettingItem. onCreate takes that object, onCreateView
 * finds the views and attaches listeners in initSettingUI, then fills them in setItems, and from
 * then on every toggle or edit is written into the object at once. Row clicks either toggle a
 * checkbox, open a dialog or pushed settings screen, or clear the media library or play history
 * and save it straight away. onPause runs saveSetting, which reads every control again and writes
 * the whole settings object to storage.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;
import com.talrolio.moboplayer.android.nil.utils.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles clicks for every row in itemList through one onClick that dispatches on the view id.
 */
public class Setting extends BaseFragment implements View.OnClickListener {
	/**
	 * Section indices that onClick passes to titleClicked, one per section header row.
	 */
	public static final int SETTING_LOCAL = 0;
	public static final int SETTING_MEDIA = 1;
	public static final int SETTING_NET = 2;
	public static final int SETTING_UPDRADE = 3;

	private CheckBox allowedPushMessage;
	private CheckBox scanHidenFolder;
	private CheckBox updateAutomatic;
	private CheckBox scanMediaAutomatic;
	private CheckBox createThumbnail;
	private CheckBox showNewAndHdTag;
	private CheckBox mobo_setting_check_scanVideoOnly, mobo_setting_check_autoPlayAfterBoot;
	/**
	 * The same object as MainInterface.mSettingItem, so every change made here is visible through
	 * that static reference before it is saved.
	 */
	SettingItem setting;
	View rootView = null;
	EditText donotScanLessThen = null;
	LinearLayout mainLinearlayout = null;
	LinearLayout mobo_setting_edit_donotScanLessThan_layout = null;
	boolean[] menuItemExpand = new boolean[] { true, false, false, false };
	/**
	 * Rows that get this fragment as their click listener; filled by initSettingUI.
	 */
	ArrayList<View> itemList = new ArrayList<View>();

	/**
	 * Builds the fragment with the width stored in its argument bundle under "WIDTH".
	 */
	public static Setting getInstance(int width, MainInterface mainInterface) {
		Setting settingFragment = new Setting();
		Bundle mBundle = new Bundle();
		mBundle.putInt("WIDTH", width);
		settingFragment.setArguments(mBundle);
		return settingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onCreateView, because setItems and every listener read or write this
		// object.
		setting = MainInterface.mSettingItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_fragment_layout, container, false);
		initSettingUI();
		// The listeners are already attached at this point, so each setChecked and the setText
		// below call back into the listeners. This writes the current values back into setting,
		// and the text goes through Double.parseDouble.
		setItems();
		return rootView;
	}

	public void titleClicked(int index, int titleID) {
	}

	/**
	 * Lets the layout take its content's height; the parameter named setting hides the field of
	 * the same name.
	 */
	public void showItem(LinearLayout setting) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) setting.getLayoutParams();
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		setting.setLayoutParams(layoutParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title and action bar style are set again whenever this
		// screen comes back into view.
		super.buildFragmentInfo(getString(R.string.setting_title), 1);
		setActionBarStyle();
	}

	public void initSettingUI() {
		donotScanLessThen = (EditText) rootView.findViewById(R.id.mobo_setting_edit_donotScanLessThan);
		createThumbnail = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_createThumbnail);
		scanMediaAutomatic = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_scanMediaAutomatic);
		scanHidenFolder = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_scanHidenFolder);
		showNewAndHdTag = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_showNewAndHdTag);
		allowedPushMessage = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_allowedPushMessage);
		updateAutomatic = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_updateAutomatic);
		mobo_setting_check_scanVideoOnly = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_scanVideoOnly);
		mobo_setting_check_autoPlayAfterBoot = (CheckBox) rootView.findViewById(R.id.mobo_setting_check_autoPlayAfterBoot);

		// Only the checkboxes themselves are disabled and made unfocusable; their row layouts
		// still get the click listener below, and the autoPlayAfterBoot box is left enabled.
		if (Global.isTv) {
			createThumbnail.setEnabled(false);
			createThumbnail.setFocusable(false);
			scanMediaAutomatic.setEnabled(false);
			scanMediaAutomatic.setFocusable(false);
			scanHidenFolder.setEnabled(false);
			scanHidenFolder.setFocusable(false);
			showNewAndHdTag.setEnabled(false);
			showNewAndHdTag.setFocusable(false);
			allowedPushMessage.setEnabled(false);
			allowedPushMessage.setFocusable(false);
			updateAutomatic.setEnabled(false);
			updateAutomatic.setFocusable(false);
			mobo_setting_check_scanVideoOnly.setEnabled(false);
			mobo_setting_check_scanVideoOnly.setFocusable(false);
		}

		mainLinearlayout = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_main);
		LinearLayout mobo_setting_button_donotscan = (LinearLayout) rootView.findViewById(R.id.mobo_setting_button_donotscan);
		LinearLayout mobo_setting_bigtittle_localsetting = (LinearLayout) rootView.findViewById(R.id.mobo_setting_bigtittle_localsetting);
		LinearLayout mobo_setting_bigtittle_lcoalmedialibsetting = (LinearLayout) rootView.findViewById(R.id.mobo_setting_bigtittle_lcoalmedialibsetting);
		LinearLayout mobo_setting_bigtittle_newworksetting = (LinearLayout) rootView.findViewById(R.id.mobo_setting_bigtittle_newworksetting);
		LinearLayout mobo_setting_bigtittle_upgrade = (LinearLayout) rootView.findViewById(R.id.mobo_setting_bigtittle_upgrade);
		LinearLayout languageLayout = (LinearLayout) rootView.findViewById(R.id.mobo_setting_button_languagesetting);

		LinearLayout mobo_setting_button_mediamodesetting = (LinearLayout) rootView.findViewById(R.id.mobo_setting_button_mediamodesetting);// 设置媒体模式
		LinearLayout mobo_setting_btn_clearmedialib = (LinearLayout) rootView.findViewById(R.id.mobo_setting_btn_clearmedialib);
		LinearLayout mobo_setting_btn_update_apk = (LinearLayout) rootView.findViewById(R.id.mobo_setting_btn_update_apk);
		LinearLayout mobo_setting_btn_clear_playback = (LinearLayout) rootView.findViewById(R.id.mobo_setting_btn_clear_playback);

		LinearLayout mobo_setting_layout_create_thumbnail = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_create_thumbnail);
		LinearLayout mobo_setting_layout_scanMediaAutomatic = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_scanMediaAutomatic);
		LinearLayout mobo_setting_layout_scan_hidden = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_scan_hidden);
		LinearLayout mobo_setting_layout_showNewAndHdTag = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_showNewAndHdTag);

		LinearLayout mobo_setting_layout_updateAutomatic = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_updateAutomatic);
		LinearLayout mobo_setting_layout_scanVideoOnly = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_scanVideoOnly);
		mobo_setting_edit_donotScanLessThan_layout = (LinearLayout) rootView.findViewById(R.id.mobo_setting_edit_donotScanLessThan_layout);

		LinearLayout mobo_setting_layout_autoPlayAfterBoot = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_autoPlayAfterBoot);
		LinearLayout mobo_setting_layout_setautoPlayAfterBoot = (LinearLayout) rootView.findViewById(R.id.mobo_setting_layout_setautoPlayAfterBoot);

		// Every row goes through the same onClick, which tells them apart by view id.
		itemList.add(mobo_setting_button_donotscan);
		itemList.add(mobo_setting_bigtittle_localsetting);
		itemList.add(mobo_setting_bigtittle_lcoalmedialibsetting);
		itemList.add(mobo_setting_bigtittle_newworksetting);
		itemList.add(mobo_setting_bigtittle_upgrade);

		itemList.add(mobo_setting_button_mediamodesetting);
		itemList.add(mobo_setting_btn_clearmedialib);
		itemList.add(mobo_setting_btn_update_apk);
		itemList.add(mobo_setting_btn_clear_playback);

		itemList.add(mobo_setting_layout_create_thumbnail);
		itemList.add(mobo_setting_layout_scanMediaAutomatic);
		itemList.add(mobo_setting_layout_scan_hidden);
		itemList.add(mobo_setting_layout_showNewAndHdTag);
		itemList.add(mobo_setting_layout_updateAutomatic);
		itemList.add(mobo_setting_layout_scanVideoOnly);
		itemList.add(mobo_setting_edit_donotScanLessThan_layout);
		itemList.add(mobo_setting_layout_autoPlayAfterBoot);
		itemList.add(mobo_setting_layout_setautoPlayAfterBoot);

		itemList.add(languageLayout);

		// The layout must contain each of these ids, because a missing view comes back as null and
		// setting its listener would throw.
		for (View itemView : itemList) {
			itemView.setOnClickListener(this);
		}
		// The editor action moves focus off the field, and the watcher stores each parsable edit
		// straight into setting.
		donotScanLessThen.setOnEditorActionListener(mOnEditorActionListener);
		donotScanLessThen.addTextChangedListener(mTextWatcher);

		// All eight checkboxes share one listener, which tells them apart by identity.
		createThumbnail.setOnCheckedChangeListener(mOnCheckedChangeListener);
		scanMediaAutomatic.setOnCheckedChangeListener(mOnCheckedChangeListener);
		scanHidenFolder.setOnCheckedChangeListener(mOnCheckedChangeListener);
		showNewAndHdTag.setOnCheckedChangeListener(mOnCheckedChangeListener);
		allowedPushMessage.setOnCheckedChangeListener(mOnCheckedChangeListener);
		updateAutomatic.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mobo_setting_check_scanVideoOnly.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mobo_setting_check_autoPlayAfterBoot.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	/**
	 * Must run after initSettingUI has found the views. The double is shown through
	 * String.valueOf, so a stored 3 appears as "3.0".
	 */
	public void setItems() {
		donotScanLessThen.setText(String.valueOf(setting.donotScanLessThan));
		createThumbnail.setChecked(setting.createThumbnail);
		scanMediaAutomatic.setChecked(setting.scanMediaAutomatic);
		scanHidenFolder.setChecked(setting.scanHidenFolder);
		showNewAndHdTag.setChecked(setting.showNewAndHdTag);
		allowedPushMessage.setChecked(setting.allowedPushMessage);
		updateAutomatic.setChecked(setting.updateAutomatic);
		mobo_setting_check_scanVideoOnly.setChecked(setting.isScanVideoOnly());
		mobo_setting_check_autoPlayAfterBoot.setChecked(setting.isAuto_play_after_boot());
	}

	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			if (donotScanLessThen == v) {
				changeFocusToLayout();
				flag = true;
			}
			return flag;
		}
	};

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each box maps to one setter; a button not listed here changes nothing.
			if (buttonView == createThumbnail) {
				setting.setCreateThumbnail(isChecked);
			} else if (buttonView == scanMediaAutomatic) {
				setting.setScanMediaAutomatic(isChecked);
			} else if (buttonView == scanHidenFolder) {
				setting.setScanHidenFolder(isChecked);
			} else if (buttonView == showNewAndHdTag) {
				setting.setShowNewAndHdTag(isChecked);
			} else if (buttonView == allowedPushMessage) {
				setting.setAllowedPushMessage(isChecked);
			} else if (buttonView == updateAutomatic) {
				setting.setUpdateAutomatic(isChecked);
			} else if (buttonView == mobo_setting_check_scanVideoOnly) {
				setting.setScanVideoOnly(isChecked);
			} else if (buttonView == mobo_setting_check_autoPlayAfterBoot) {
				setting.setAuto_play_after_boot(isChecked);
			}
		}
	};
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Runs on every keystroke, so partial input is parsed too: typing "12" stores 1.0
				// then 12.0, while an empty field, "." or "-" throws and leaves the previous value
				// in place.
				setting.setDonotScanLessThan(Double.parseDouble(s.toString()));
			} catch (NumberFormatException e) {
			}
		}
	};

	/**
	 * Reads every control again rather than trusting the listeners, then saves the whole object.
	 * An empty field falls back to 3, and text that does not parse keeps the current stored value,
	 * e.g. "" gives 3.0, "7.5" gives 7.5, "abc" keeps whatever the watcher last stored.
	 */
	public void saveSetting() {
		double donotScanLessThen1 = 3;
		String doNotScan = donotScanLessThen.getText().toString();
		if (!(doNotScan.length() == 0)) {
			try {
				donotScanLessThen1 = Double.parseDouble(donotScanLessThen.getText().toString());
			} catch (NumberFormatException e) {
				donotScanLessThen1 = setting.donotScanLessThan;
			}
		}
		setting.donotScanLessThan = donotScanLessThen1;
		// Six flags are assigned directly and the last two go through their setters.
		setting.createThumbnail = createThumbnail.isChecked();
		setting.scanMediaAutomatic = scanMediaAutomatic.isChecked();
		setting.scanHidenFolder = scanHidenFolder.isChecked();
		setting.showNewAndHdTag = showNewAndHdTag.isChecked();
		setting.allowedPushMessage = allowedPushMessage.isChecked();
		setting.updateAutomatic = updateAutomatic.isChecked();
		setting.setScanVideoOnly(mobo_setting_check_scanVideoOnly.isChecked());
		setting.setAuto_play_after_boot(mobo_setting_check_autoPlayAfterBoot.isChecked());

		// Saves under the store name "name_of_setting_item", which any code loading these settings
		// must use as well.
		DataSaveLib dataSaveLibSetting = new DataSaveLib(getActivity(), "name_of_setting_item");
		dataSaveLibSetting.saveData(setting);
	}

	private void openAutoPlayList() {
		// The host activity must be a MainInterface, or the cast throws; both dialogs are shown
		// with the tag "dialog".
		SettingPlayAutomatically settingPlayAutomatically = SettingPlayAutomatically.newInstance((MainInterface) getActivity());
		settingPlayAutomatically.show(getFragmentManager(), "dialog");
	}

	private void openDoNotScan() {
		SettingDoNotScan sds = SettingDoNotScan.newInstance((MainInterface) getActivity());
		sds.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on each pause means leaving the screen or sending the app to the background
		// stores the current values.
		saveSetting();
	}

	@Override
	public void onClick(View v) {
		// Checkbox rows call toggle, which fires mOnCheckedChangeListener, so setting is updated
		// at once; other rows open screens or dialogs, or clear stored data.
		switch (v.getId()) {
		case R.id.mobo_setting_layout_create_thumbnail:
			createThumbnail.toggle();
			break;
		case R.id.mobo_setting_layout_scanMediaAutomatic:
			scanMediaAutomatic.toggle();
			break;
		case R.id.mobo_setting_layout_scan_hidden:
			scanHidenFolder.toggle();
			break;
		case R.id.mobo_setting_layout_showNewAndHdTag:
			showNewAndHdTag.toggle();
			break;
		case R.id.mobo_setting_layout_updateAutomatic:
			updateAutomatic.toggle();
			break;
		case R.id.mobo_setting_layout_scanVideoOnly:
			mobo_setting_check_scanVideoOnly.toggle();
			break;
		case R.id.mobo_setting_layout_autoPlayAfterBoot:
			mobo_setting_check_autoPlayAfterBoot.toggle();
			break;
		case R.id.mobo_setting_edit_donotScanLessThan_layout:
			// The row gives up focus and the field becomes focusable by key and by touch before
			// being clicked; changeFocusToLayout undoes this after an editor action.
			v.setFocusable(false);
			v.clearFocus();
			donotScanLessThen.setFocusable(true);
			donotScanLessThen.setFocusableInTouchMode(true);
			donotScanLessThen.performClick();

			break;
		case R.id.mobo_setting_layout_setautoPlayAfterBoot:
			openAutoPlayList();
			break;
		case R.id.mobo_setting_button_donotscan:
			openDoNotScan();
			break;
		case R.id.mobo_setting_btn_update_apk:
			// Starts the upgrade check through SettingUtil for the current activity.
			SettingUtil.getInstance(getActivity()).checkUpgrade(true);
			break;
		case R.id.mobo_setting_bigtittle_localsetting:
			titleClicked(SETTING_LOCAL, v.getId());
			break;
		case R.id.mobo_setting_bigtittle_lcoalmedialibsetting:
			titleClicked(SETTING_MEDIA, v.getId());
			break;
		case R.id.mobo_setting_bigtittle_newworksetting:
			titleClicked(SETTING_NET, v.getId());
			break;
		case R.id.mobo_setting_bigtittle_upgrade:
			titleClicked(SETTING_UPDRADE, v.getId());
			break;

		case R.id.mobo_setting_btn_clear_playback:
			cleanMediaRecord();
			break;
		case R.id.mobo_setting_btn_clearmedialib:
			cleanMedia();
			break;
		case R.id.mobo_setting_button_mediamodesetting:
			openDecodeModeSetting();
			break;
		case R.id.mobo_setting_button_languagesetting:
			openLanguageSetting();
			break;
		}
	}

	/**
	 * Counterpart to the row-click case in onClick: the field stops taking focus and its row can
	 * take it again.
	 */
	private void changeFocusToLayout() {
		donotScanLessThen.setFocusable(false);
		mobo_setting_edit_donotScanLessThan_layout.setFocusable(true);
	}

	public void openDecodeModeSetting() {
		// Adds the key "setting" to the new screen's arguments; this relies on the constructor
		// having already set an arguments bundle, as getArguments() would otherwise return null.
		Bundle bundle = new Bundle();
		bundle.putSerializable("setting", "setting");
		// thisFragmentInfo is passed along with screenWidth and mi so the pushed screen restores
		// this screen's title and menu when it closes. mi.push then adds it.
		Fragment item = new SettingMediaDecodeMode(screenWidth, mi, thisFragmentInfo);
		item.getArguments().putAll(bundle);
		mi.push(item);
	}

	public void openLanguageSetting() {
		// Same steps as openDecodeModeSetting, pushing the language screen instead.
		Bundle bundle = new Bundle();
		bundle.putSerializable("setting", "setting");
		Fragment item = new SettingLanguageMode(screenWidth, mi, thisFragmentInfo);
		item.getArguments().putAll(bundle);
		mi.push(item);
	}

	private void cleanMedia() {
		// Empties the in-memory library, which the local list shares, and saves it straight away.
		LocalVideoDataLib.getInstance(getActivity()).getLocalData().clear();
		LocalVideoDataLib.getInstance(getActivity()).saveData();
		// The new empty list sits in the same object as setting, so it is written to storage with
		// the rest on the next onPause.
		MainInterface.mSettingItem.setEvacuantFolderList(new ArrayList<>());
		Global.showToast(getActivity(), R.string.clear_successed);
	}

	private void cleanMediaRecord() {
		// Clears the play history held by the library and saves it before the per-folder times are
		// reset below.
		LocalVideoDataLib.getInstance(getActivity()).getHistoryMap().clear();
		LocalVideoDataLib.getInstance(getActivity()).saveData();
		// Writes the folder map under its own store name, "name_of_local_media_library", apart
		// from the library's own saveData.
		DataSaveLib dataSaveLib = new DataSaveLib(getActivity(), "name_of_local_media_library");
		// The library's own folders in memory, so its next saveData does not write the times back.
		HashMap<String, LocalFolderData> localData = LocalVideoDataLib.getInstance(getActivity()).getLocalData();
		// With no folders, only the history cleared above is reset.
		if (localData != null) {
			Iterator<String> itor = localData.keySet().iterator();
			while (itor.hasNext()) {
				LocalFolderData localFolderData = localData.get(itor.next());
				// Each folder's played time is cleared in place; a null value in the map would
				// throw here.
				localFolderData.clearPlayedTime();
			}
			dataSaveLib.saveData(localData);
		}
		// The same success toast is shown whether or not any folders were present.
		Global.showToast(getActivity(), R.string.clear_successed);
	}

	/**
	 * Toggles the soft keyboard for the activity: shows it if it is hidden and hides it if it is
	 * shown.
	 */
	void showSoftInputMode() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

	}
}
