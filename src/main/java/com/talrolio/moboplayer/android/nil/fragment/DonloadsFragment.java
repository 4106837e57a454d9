/*
 * Shows downloads as two pages in a ViewPager with a tab indicator, with in-progress tasks on page
 * 0 and finished ones on page 1. Each page is a ListView backed by a MoboDownloadAdapter built
 * over the matching list from the shared MoboDownloadManager. Between onResume and onPause the
 * manager posts state messages to mHandler, which moves items between the two adapters and
 * refreshes them. onEdit toggles an edit mode that shows a bar for select all, invert and delete
 * on whichever page pageIndex names. Delete removes the selected tasks from the manager and then
 * saves its data.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.MoboDownloadAdapter;
import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;

public class DonloadsFragment extends BaseFragment {

	TabPageIndicator download_indicator;
	ViewPager download_pager_list;

	ListView downloadedListView = null;
	ListView downloadingListView;
	MoboDownloadAdapter downloadedAdapter, downloadingAdapter;

	/**
	 * Only the screen width is stored in the arguments; the MainInterface parameter is not stored
	 * here.
	 */
	public static DonloadsFragment getInstance(int screenWidth, MainInterface mi) {
		DonloadsFragment fragment = new DonloadsFragment();
		Bundle args = new Bundle();
		args.putInt("WIDTH", screenWidth);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates or fetches the manager singleton early, before onCreateView asks it for its
		// lists; the return value is discarded.
		MoboDownloadManager.getInstance(getActivity());

	}

	String[] indicatorTitleArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		indicatorTitleArray = new String[] {
				getString(R.string.indicator_title_downloading),
				getString(R.string.indicator_title_downloaded) };
		// Inflating through a themed context lets the TabPageIndicator in the layout pick up the
		// StyledIndicators style.
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators);
		LayoutInflater localInflater = inflater.cloneInContext(context);
		downloadingListView = new ListView(getActivity());
		downloadedListView = new ListView(getActivity());
		RelativeLayout download_main = (RelativeLayout) localInflater.inflate(
				R.layout.activity_download_list, null);
		download_indicator = (TabPageIndicator) download_main
				.findViewById(R.id.download_indicator);
		download_pager_list = (ViewPager) download_main
				.findViewById(R.id.download_pager_list);
		download_notify = (TextView) download_main
				.findViewById(R.id.download_notify);
		// Page 0 is shown first, so the empty-list notice starts out reflecting the downloading
		// list.
		if (MoboDownloadManager.getInstance(getActivity())
				.getDownloadingList().size() == 0) {
			download_notify.setVisibility(View.VISIBLE);
		} else {
			download_notify.setVisibility(View.GONE);
		}
		download_edit_layout = (LinearLayout) download_main
				.findViewById(R.id.download_edit_layout);
		download_edit_select_all = (Button) download_main
				.findViewById(R.id.download_edit_select_all);
		download_edit_select_inverse = (Button) download_main
				.findViewById(R.id.download_edit_select_inverse);
		download_edit_delete = (Button) download_main
				.findViewById(R.id.download_edit_delete);

		downloadingListView.setDivider(getResources().getDrawable(
				R.drawable.setting_decode_div));
		downloadedListView.setDivider(getResources().getDrawable(
				R.drawable.setting_decode_div));
		// A cache color hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		downloadingListView.setCacheColorHint(0);
		downloadedListView.setCacheColorHint(0);

		downloadingAdapter = new MoboDownloadAdapter(getActivity(),
				MoboDownloadManager.getInstance(getActivity())
						.getDownloadingList());
		downloadedAdapter = new MoboDownloadAdapter(getActivity(),
				MoboDownloadManager.getInstance(getActivity())
						.getDownloadedList());

		download_pager_list.setAdapter(mPagerAdapter);
		download_indicator.setViewPager(download_pager_list);
		download_indicator.setOnPageChangeListener(mOnPageChangeListener);

		downloadingListView.setAdapter(downloadingAdapter);
		downloadedListView.setAdapter(downloadedAdapter);

		// Edit actions default to the downloading page until a button click re-reads pageIndex.
		currentAdapter = downloadingAdapter;

		download_edit_select_all.setOnClickListener(mOnClickListener);
		download_edit_select_inverse.setOnClickListener(mOnClickListener);
		download_edit_delete.setOnClickListener(mOnClickListener);
		return download_main;
	}

	/**
	 * Item taps are handled by tag: views whose tag is not a MoboDownloadData are ignored. In edit
	 * mode only the row checkbox is synced with the current adapter's selection state. Otherwise
	 * finished .apk files open the package installer, media files play through MainInterface, and
	 * other files go to ACTION_VIEW. Unfinished items toggle between stopping and starting their
	 * download.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Object obj = arg1.getTag();
			if (obj == null || !(obj instanceof MoboDownloadData)) {
				return;
			}
			MoboDownloadData data = (MoboDownloadData) obj;
			if (editting) {
				CheckBox checkbox = (CheckBox) arg1
						.findViewById(R.id.download_item_select);
				if (checkbox != null) {
					checkbox.setChecked(currentAdapter.getSelect(data));
				}
			} else {
				if (data.isDownloadedFinished()) {
					String path = data.getFileSavePath();
					// The check is on the raw path suffix, so a path like "x.apk" matches, and so
					// does any path ending in the letters "apk" without a dot.
					if (path.endsWith("apk")) {
						Intent intent = new Intent();
						// The intent is started from a fragment context, so a new task flag is set
						// for the installer activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
						startActivity(intent);
					} else {
						if (new LocalDecodeModelLib(getActivity())
								.checkIsMedia(path)) {
							MainInterface.getInstance().startPlay(0, path, null,
									null, -1);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(path));
							getActivity().startActivity(intent);
						}
					}
				} else {
					if (data.isDownloading()) {
						MoboDownloadManager.getInstance(getActivity())
								.stopDownloadOf(data.getDownloadId());
					} else {
						MoboDownloadManager.getInstance(getActivity())
								.startDownloadOf(data.getDownloadId());
					}
				}
			}
		}
	};
	// Receives download state messages posted by MoboDownloadManager
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			if (obj instanceof MoboDownloadData) {
				MoboDownloadData data = (MoboDownloadData) obj;
				switch (msg.what) {
				case 1111:
					downloadingAdapter.insertData(data);
					downloadingAdapter.notifyDataSetChanged();

					break;
				case 1110:
					downloadingAdapter.notifyDataSetChanged();
					break;
				case 1112:
					downloadingAdapter.removeData(data);
					downloadedAdapter.insertData(data);
					downloadingAdapter.notifyDataSetChanged();
					downloadedAdapter.notifyDataSetChanged();
					break;
				case 1113:
					downloadingAdapter.notifyDataSetChanged();
					break;
				case 1114:
				case 1115:
					downloadingAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(),
				getString(R.string.menu_title_downloads));
		mi.changeMenuStyle(3);
		// The handler is registered only while the fragment is resumed; onPause clears it so that
		// no updates reach the views while paused.
		MoboDownloadManager.getInstance(getActivity()).setHandler(mHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		MoboDownloadManager.getInstance(getActivity()).setHandler(null);
	}

	LinearLayout download_edit_layout;
	Button download_edit_select_all;
	Button download_edit_select_inverse;
	Button download_edit_delete;

	@Override
	public boolean onKeyUp(KeyEvent event) {
		// Back while editing leaves edit mode and consumes the event. Any other key or state
		// returns false so the caller can handle it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editting) {
			mi.changeMenuStyle(3);
			onEdit();
			return true;
		}
		return false;
	}

	@Override
	public boolean onEdit() {
		if (editting) {
			editting = false;
			download_edit_layout.setVisibility(View.GONE);
		} else {
			editting = true;
			download_edit_layout.setVisibility(View.VISIBLE);
		}
		downloadingAdapter.editted(editting);
		downloadedAdapter.editted(editting);
		return editting;
	}

	TextView download_notify;
	/**
	 * Mirrors the pager position, 0 or 1, as set in onPageSelected; the edit buttons use it to
	 * choose an adapter.
	 */
	int pageIndex = 0;
	boolean editting = false;

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild its pages on each data set change
			// instead of reusing them.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		// Both page views are the fixed ListViews made in onCreateView. Each one is added to the
		// container when instantiated, and its adapter is refreshed first. Since getCount is 2,
		// only positions 0 and 1 occur.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView listview = null;
			if (position == 0) {
				downloadingAdapter.notifyDataSetChanged();
				listview = downloadingListView;
				container.addView(downloadingListView);
			} else if (position == 1) {
				downloadedAdapter.notifyDataSetChanged();
				listview = downloadedListView;
				container.addView(downloadedListView);
			}
			return listview;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return indicatorTitleArray[position];
		}
	};

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// The notice tracks the selected page. For example, selecting page 1 while the
			// downloaded list has 0 entries makes it visible.
			pageIndex = arg0;
			if (arg0 == 0) {
				if (MoboDownloadManager.getInstance(getActivity())
						.getDownloadingList().size() == 0) {
					download_notify.setVisibility(View.VISIBLE);
				} else {
					download_notify.setVisibility(View.GONE);
				}
			} else {
				if (MoboDownloadManager.getInstance(getActivity())
						.getDownloadedList().size() == 0) {
					download_notify.setVisibility(View.VISIBLE);
				} else {
					download_notify.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	MoboDownloadAdapter currentAdapter = null;
	/**
	 * The edit bar is only visible in edit mode, so these clicks always occur while editing. The
	 * adapter is re-chosen from pageIndex on each click. For delete, the selection is read before
	 * the adapter's delete() runs, and onEdit then switches edit mode off. Each selected id is
	 * removed from the manager, and the manager's data is saved once after the loop.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pageIndex == 0) {
				currentAdapter = downloadingAdapter;
			} else if (pageIndex == 1) {
				currentAdapter = downloadedAdapter;
			}
			if (v == download_edit_select_all) {
				currentAdapter.selectAll();
			} else if (v == download_edit_select_inverse) {
				currentAdapter.inverseSelect();
			} else if (download_edit_delete == v) {
				ArrayList<MoboDownloadData> list = currentAdapter
						.getSelectList();
				currentAdapter.delete();
				mi.changeMenuStyle(3);
				onEdit();
				for (int i = 0; i < list.size(); i++) {
					MoboDownloadManager.getInstance(getActivity())
							.removeDownloadTask(list.get(i).getDownloadId());
				}
				MoboDownloadManager.getInstance(getActivity()).saveDownloadData(
						getActivity());
			}
		}
	};
}
