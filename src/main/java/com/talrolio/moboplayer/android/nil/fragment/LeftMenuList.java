package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.activity.LoginActivity;
import com.talrolio.moboplayer.android.nil.data.user.UserInfo;
import com.talrolio.moboplayer.android.nil.lib.TagLib;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.UserInterfaces;

/**
 * The side menu of MainInterface: the user line (log in, or the personal centre once signed in)
 * and one entry per tag of TagLib.tagArray. A choice starts its screen and closes the menu. The
 * menu keeps the portrait width it is given, in either orientation.
 */
public class LeftMenuList extends Fragment {
	MainInterface mi;
	int screenWidth;
	TextView userName;
	ListView entries;
	int selectIndex = 0;
	String[] tags = TagLib.tagArray;

	public static LeftMenuList getInstance(int screenWidth, MainInterface mi) {
		LeftMenuList f = new LeftMenuList();
		Bundle args = new Bundle();
		args.putInt("WIDTH", screenWidth);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mi = (MainInterface) getActivity();
		screenWidth = getArguments().getInt("WIDTH");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.left_menu_list, container, false);
		layout.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,
				FrameLayout.LayoutParams.MATCH_PARENT));
		userName = (TextView) layout.findViewById(R.id.left_menu_user);
		userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserUtil.getInstance(mi).isLoggedIn()) {
					startPersonalCenter();
				} else {
					// MainInterface.onActivityResult opens the personal centre after the login.
					mi.startActivityForResult(new Intent(mi, LoginActivity.class),
							LoginActivity.TO_PERSONAL_CENTER);
				}
			}
		});
		String[] titles = new String[tags.length];
		for (int i = 0; i < tags.length; i++) {
			titles[i] = TagLib.getTitleOf(tags[i], mi);
		}
		entries = (ListView) layout.findViewById(R.id.left_menu_entries);
		entries.setAdapter(new ArrayAdapter<String>(mi, R.layout.left_menu_item, titles));
		entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelect(position);
				open(tags[position]);
				mi.sm.showContent();
			}
		});
		setSelect(selectIndex);
		setUserName();
		return layout;
	}

	/** Starts the screen of a tag (the tags TagLib.getTitleOf names). */
	void open(String tag) {
		Fragment fragment = null;
		if (tag.equals("Local_Video")) {
			fragment = new LocalVideoList(screenWidth, mi);
		} else if (tag.equals("Downloads")) {
			fragment = DonloadsFragment.getInstance(screenWidth, mi);
		} else if (tag.equals("Streaming")) {
			fragment = StreamingFragment.getInstance(screenWidth, mi);
		} else if (tag.equals("Setting")) {
			fragment = Setting.getInstance(screenWidth, mi);
		} else if (tag.equals("About")) {
			fragment = About.getInstance(screenWidth, mi);
		} else if (tag.equals("YouShow")) {
			fragment = new YouShow(mi);
		} else if (tag.equals("Channel_Classification")) {
			fragment = new ChannelClassification(screenWidth, mi);
		} else if (tag.equals("Hot_Classification")) {
			fragment = new HotClassification(screenWidth, mi);
		} else if (tag.equals("Recommend")) {
			fragment = RecommendFragment.getInstance(screenWidth, mi);
		} else if (tag.equals("Xingyuefang")) {
			fragment = ChannelXingyuefangVideos.getInstance(screenWidth, mi);
		} else if (tag.equals("Personal_Center")) {
			userName.performClick();
			return;
		}
		mi.start(fragment);
	}

	/** Marks the entry at index as the current one (0 = local videos). */
	public void setSelect(int index) {
		selectIndex = index;
		if (entries != null) {
			entries.setItemChecked(index, true);
		}
	}

	/** Shows the signed-in user's nickname, or the login prompt. */
	public void setUserName() {
		userName.setText(R.string.left_menu_login);
		if (UserUtil.getInstance(mi).isLoggedIn()) {
			UserInterfaces.getUserInfo(new OnJsonSuccessReturnListener() {
				@Override
				public void onSuccess(Object objDeserialized) {
					userName.setText(((UserInfo) objDeserialized).nickname);
				}
			}, mi);
		}
	}

	public void startPersonalCenter() {
		entries.clearChoices();
		entries.requestLayout();
		mi.start(PersonalCenter.getInstance(screenWidth, mi));
		mi.sm.showContent();
		setUserName();
	}
}
