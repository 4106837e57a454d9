/*
 * Lists the app's languages with one tick box each; choosing an entry only records its index, and
 * onMore applies it. LanguageAdapter starts from the index saved under LANGUAGEKEY and keeps at
 * most one entry ticked in mChecked. Tapping a row or its box moves the tick and updates
 * currentChoice. changeLanguage saves a changed index, applies it through changeLanguageConfig,
 * starts LoadingActivity and finishes the current activity; an unchanged index only returns to the
 * upper level.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoadingActivity;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingLanguageMode extends BaseFragment  {
    private View rootView;
    private ListView languageList;
    private LanguageAdapter listAdapter;
    /**
     * Preference key whose integer value is both an index into R.array.language_list and the case
     * number read by changeLanguageConfig.
     */
    private static final String LANGUAGEKEY="language_choice";
	/**
	 * Index picked in the list but not yet saved; changeLanguage compares it with the stored one.
	 */
	private int currentChoice=0;

	public SettingLanguageMode(int screenWidth, MainInterface mi, FragmentInfo fragmentInfo) {
		super(screenWidth, mi, fragmentInfo);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
		buildFragmentInfo(getString(R.string.setting_language_setting), 9);
		setActionBarStyle();
    }


	@Override
	public boolean onKeyUp(KeyEvent event) {
		// Restores the parent settings title when the back key is released. Returns false in every
		// case, so the key is reported as not handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {//监听下返回键的弹起事件
				buildFragmentInfo(getString(R.string.setting_title), 2);
				setActionBarStyle();
			}
		}
		return false;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.setting_language_fragment, container, false);
        languageList = (ListView) rootView.findViewById(R.id.mobo_setting_language_listview);
        listAdapter=new LanguageAdapter();
        languageList.setAdapter(listAdapter);
        return rootView;
    }

	public class LanguageAdapter extends BaseAdapter {
		public String[] lanuageList;
		LayoutInflater inflater;
		public List<Boolean> mChecked;

		public LanguageAdapter() {
			resetData();
		}

		/**
		 * Reloads the saved index and builds mChecked with true only at that index. A saved value
		 * of 2 with five languages gives [false, false, true, false, false], and an index past the
		 * end of the array leaves nothing ticked.
		 */
		public void resetData() {
			currentChoice = (Integer) SharedPreverenceLib
					.getByKey(LANGUAGEKEY, 0);
			Resources res = mi.getResources();
			lanuageList = res.getStringArray(R.array.language_list);
			inflater = LayoutInflater.from(mi);
			mChecked = new ArrayList<Boolean>();

			for (int i = 0; i < lanuageList.length; i++) {
				if (i == currentChoice) {
					mChecked.add(true);
				} else {
					mChecked.add(false);
				}
			}
		}

		@Override
		public int getCount() {
			return lanuageList.length;
		}
		@Override
		public Object getItem(int position) {
			return lanuageList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int pPosition = position;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.setting_language_listview, null);
				holder = new ViewHolder();
				holder.select = (CheckBox) convertView
						.findViewById(R.id.mobo_setting_language_item_check);
				holder.language = (TextView) convertView
						.findViewById(R.id.mobo_setting_language_itme_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.language.setText(lanuageList[position]);
			final ViewHolder finalHolder = holder;
			// The box and row listeners run the same single-choice step: clear all flags, tick the
			// tapped index, redraw and record it as currentChoice. Tapping the entry that is
			// already ticked changes nothing.
			holder.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mChecked.get(pPosition) == false) {
						for (int i = 0; i < mChecked.size(); i++) {
							mChecked.set(i, false);
						}
						mChecked.set(pPosition, true);
						notifyDataSetChanged();
						currentChoice = pPosition;
					}
					// The box unticks itself on a tap; the chosen entry stays ticked.
					finalHolder.select.setChecked(true);
				}
			});
			// Set on every bind, because a recycled row keeps the previous row's box state.
			holder.select.setChecked(mChecked.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mChecked.get(pPosition) == false) {
						for (int i = 0; i < mChecked.size(); i++) {
							mChecked.set(i, false);
						}
						mChecked.set(pPosition, true);
						notifyDataSetChanged();
						currentChoice = pPosition;
					}
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView language;
		public CheckBox select;
	}

	/**
	 * The choice must be saved before changeLanguageConfig runs, because that method reads it back
	 * from preferences rather than taking it as an argument. Bitmaps are then released,
	 * LoadingActivity is started and this activity finishes, with the slide animation applied to
	 * that switch.
	 */
	private void changeLanguage() {
		int old = (Integer) SharedPreverenceLib
				.getByKey(LANGUAGEKEY, 0);
		if (old == currentChoice) {
			mi.toUpperLevel();
			return;
		}
		SharedPreverenceLib.saveSetting(mi,
				LANGUAGEKEY, currentChoice);
		changeLanguageConfig(mi);
		Global.releaseBitmap();
		Intent intent = new Intent(mi, LoadingActivity.class);
		startActivity(intent);
		mi.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		mi.finish();
	}

	/**
	 * Maps the saved index to a locale; 0 and any unknown value fall back to Locale.getDefault,
	 * and choice 4 gives language es with country ES. updateConfiguration then applies the locale
	 * to this context's Resources.
	 */
	public static void changeLanguageConfig(Context context) {
		// Initialises the preference helper with the given context before the read, since this
		// static method takes nothing from the fragment's state.
		SharedPreverenceLib.initSp(context);
		int choice = (Integer) SharedPreverenceLib
				.getByKey(LANGUAGEKEY, 0);

		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
			switch (choice) {
                case 0:
                    config.locale = Locale.getDefault();
                    break;
                case 1:
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 2:
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case 3:
                    config.locale = Locale.ENGLISH;
                    break;
				case 4:
					config.locale = new Locale("es","ES");
					break;
				default:
                    config.locale = Locale.getDefault();
                    break;
			}
		resources.updateConfiguration(config, dm);
	}


	@Override
	public void onMore() {
		changeLanguage();
	}
}
