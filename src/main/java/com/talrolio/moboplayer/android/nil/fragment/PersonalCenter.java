/*
 * Builds the personal centre page: the user picture, three image buttons that open play history,
 * my topics and my favourites, and a logout button. Button and picture sizes are derived from
 * screenWidth when the view is created. The history count comes from local play history right
 * away, while the nickname, topic count and favourite count are filled in later by an asynchronous
 * user info request. Each image button swaps to a pressed picture on touch down and opens its page
 * when the finger is lifted.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.user.UserInfo;
import com.talrolio.moboplayer.android.nil.utils.PlayHistoryUtil;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.UserInterfaces;

@SuppressLint("ValidFragment")
public class PersonalCenter extends BaseFragment {

	// 各button间距
	private int buttonPadding = 8;

	TextView playHistoryButton;
	TextView myTopicButton;
	TextView myFavouriteButton;
	Button logOutButton;
	TextView userName;
	TextView historyAmount;
	TextView myTopicAmount;
	TextView favouriteAmount;
	ImageView imageView;
	/**
	 * Side length of the square user picture, set in onCreate as 3/10 of the screen width.
	 */
	private int imageWidth;
	private int imageHeight;

	UserInfo userInfo;

	public PersonalCenter() {
		super();
	}

	/**
	 * Static factory that puts the given width into the arguments under "WIDTH".
	 */
	public static PersonalCenter getInstance(int width, MainInterface mi) {
		PersonalCenter f = new PersonalCenter();
		Bundle bd = new Bundle();
		bd.putInt("WIDTH", width);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: width 720 gives a 216 by 216 picture.
		imageWidth = screenWidth * 3 / 10;
		imageHeight = screenWidth * 3 / 10;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Locks the activity to portrait while this page is built.
		mi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View layout = inflater.inflate(R.layout.personal_center_fragment,
				container, false);
		final ImageView historyImageView = (ImageView) layout
				.findViewById(R.id.personalcenter_history_imageview);
		final ImageView tagImageView = (ImageView) layout
				.findViewById(R.id.personalcenter_tags_imageview);
		final ImageView favouriteImageView = (ImageView) layout
				.findViewById(R.id.personalcenter_favourite_imageview);
		
		logOutButton = (Button) layout
				.findViewById(R.id.personal_center_exitbutton);
		// Logging out also refreshes the user name in the left menu and then returns to the index
		// page.
		logOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserUtil.getInstance(mi).logOut();
				mi.leftMenuList.setUserName();
				mi.getToIndexPage();
			}
		});

		// Three buttons share the width, with four gaps of buttonPadding. Example: width 720 gives
		// (720 - 32) / 3 = 229 wide and 229 * 103 / 143 = 164 high, a 143:103 shape.
		android.widget.FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
				(screenWidth - buttonPadding * 4) / 3,
				(screenWidth - buttonPadding * 4) / 3 * 103 / 143);
		historyImageView.setLayoutParams(buttonLayoutParams);
		tagImageView.setLayoutParams(buttonLayoutParams);
		favouriteImageView.setLayoutParams(buttonLayoutParams);

		// 播放记录点击事件
		View.OnTouchListener historyListener = new View.OnTouchListener() {

			// Touch down shows the pressed picture, lift restores it and opens play history, and
			// cancel restores it only.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					historyImageView
							.setImageResource(R.drawable.personal_center_history2);
					break;
				case MotionEvent.ACTION_UP:
					historyImageView
							.setImageResource(R.drawable.personal_center_history1);
					Bundle bd = new Bundle();
					Fragment fragment = new PlayHistory(screenWidth, mi,
							thisFragmentInfo);
					fragment.setArguments(bd);
					mi.pushNeedRefresh(fragment);
					break;
				case MotionEvent.ACTION_CANCEL:
					historyImageView
							.setImageResource(R.drawable.personal_center_history1);
					break;
				}
				// Returning true consumes the down event, so Android keeps sending this view the
				// later UP and CANCEL events of the gesture.
				return true;
			}
		};
		historyImageView.setOnTouchListener(historyListener);

		// 我的话题点击事件
		View.OnTouchListener tagListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tagImageView
							.setImageResource(R.drawable.personal_center_tag2);
					break;
				case MotionEvent.ACTION_UP:
					tagImageView
							.setImageResource(R.drawable.personal_center_tag1);
					Bundle bd = new Bundle();
					Fragment fragment = new MyTopic(screenWidth, mi,
							thisFragmentInfo);
					fragment.setArguments(bd);
					mi.pushNeedRefresh(fragment);
					break;
				case MotionEvent.ACTION_CANCEL:
					tagImageView
							.setImageResource(R.drawable.personal_center_tag1);
					break;
				}
				return true;
			}
		};
		tagImageView.setOnTouchListener(tagListener);

		// 我的收藏点击事件
		View.OnTouchListener favouriteListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					favouriteImageView
							.setImageResource(R.drawable.personal_center_favourite2);
					break;
				case MotionEvent.ACTION_UP:
					favouriteImageView
							.setImageResource(R.drawable.personal_center_favourite1);

					// Unlike the other two buttons, the favourites page is built without a
					// FragmentInfo or an arguments bundle.
					Fragment fragment = new MyFavourite(screenWidth, mi);
					mi.pushNeedRefresh(fragment);
					break;
				case MotionEvent.ACTION_CANCEL:
					favouriteImageView
							.setImageResource(R.drawable.personal_center_favourite1);
					break;
				}
				return true;
			}
		};
		favouriteImageView.setOnTouchListener(favouriteListener);
		
		imageView = (ImageView) layout.findViewById(R.id.personal_centet_userimage);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				imageWidth, imageHeight));
		imageView.setBackgroundColor(Color.GRAY);
		userName = (TextView) layout.findViewById(R.id.personal_center_username);
		historyAmount = (TextView) layout.findViewById(R.id.personal_center_history_number);
		myTopicAmount = (TextView) layout.findViewById(R.id.personal_center_tags_number);
		favouriteAmount = (TextView) layout.findViewById(R.id.personal_center_favourite_number);
		// Sends the user info request; its result fills the labels later, not before this method
		// returns.
		initUserInfo();
		// The history count is read from local storage right away.
		historyAmount.setText(String.valueOf(getHistoryAmount()));
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		mi.setActionBarTitle(mi.getSupportActionBar(), "个人中心");
		// Registers this page as "个人中心" with number 7 each time it comes back to the foreground.
		thisFragmentInfo = new FragmentInfo("个人中心", 7);
	}
	
	private int getHistoryAmount() {
		return PlayHistoryUtil.getInstance(mi).getPlayHistoryAmount();
	}
	
	private void initUserInfo() {
		OnJsonSuccessReturnListener initUserListener = new OnJsonSuccessReturnListener() {
			
			@Override
			public void onSuccess(Object objDeserialized) {
				userInfo = (UserInfo) objDeserialized;
				// Labels are filled only for a non-null reply with result code 0; otherwise they
				// keep their layout text.
				if(userInfo != null && userInfo.result_code == 0) {
					userName.setText(userInfo.nickname);
					myTopicAmount.setText(String.valueOf(userInfo.topic_amount));
					favouriteAmount.setText(String.valueOf(userInfo.favourite_amount));
				}
			}
		};
		UserInterfaces.getUserInfo(initUserListener, mi);
	}
}
