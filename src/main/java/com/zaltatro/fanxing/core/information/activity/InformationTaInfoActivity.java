/*
 * Shows another user's profile, with the id taken from the "user_id" intent extra. onCreate finds
 * the views, shows a waiting dialog and requests the profile through UserInfoProtocol, passing the
 * logged-in user's id as well. The result goes to TaInfoLoadCallback, and showUserInfo fills in
 * the views. onClick routes taps to the message board, the live room, follow or unfollow, and the
 * photo list. showUserInfo sets userInfo and isFollowing, which onClick reads to decide whether a
 * room can be opened and which follow request to send.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.protocol.follow.FollowProtocol;
import com.zaltatro.fanxing.core.protocol.follow.UnFollowProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

public class InformationTaInfoActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * 当前用户编号
	 */
	private String userId;
	/**
	 * 是否关注
	 */
	boolean isFollowing = false;
	/**
	 * 头部信息
	 */
	ImageView headView;
	/**
	 * 昵称
	 */
	TextView nicknameView;
	/**
	 * 用户名
	 */
	TextView usernameView;
	/**
	 * 等级
	 */
	ImageView starLevelView;
	/**
	 * 财富等级
	 */
	ImageView richLevelView;
	
	/**
	 * Tapping this container opens PhotoListActivity for the same user.
	 */
	private View photosContainer;
	
	/**
	 * Slots for the first three photo thumbnails.
	 */
	ImageView photoView1, photoView2, photoView3;
	/**
	 * 看她直播
	 */
	View roomView;
	/**
	 * 给她留言
	 */
	private View msgView;
	/**
	 * 是否在直播
	 */
	TextView liveStateView;
	/**
	 * 粉丝数量
	 */
	TextView followerCountView;
	/**
	 * 关注数
	 */
	TextView followingCountView;
	/**
	 * 留言数
	 */
	TextView msgCountView;

	/**
	 * Its text and icon show isFollowing; it is disabled while a follow or unfollow request runs.
	 */
	TextView followButton;

	/**
	 * Null until a profile is shown; onClick checks it before opening the room.
	 */
	UserTotalInfoEntity userInfo;
	
	FadeInImageLoader imageLoader;

	Toast toast;
	/**
	 * 正在进行对话框
	 */
	Dialog waitingDialog;

	/**
	 * 显示用户信息，为空时隐藏直播间入口
	 */
	static void showUserInfo(InformationTaInfoActivity activity, UserTotalInfoEntity info) {
		// A null profile only hides the room entry; the other views and userInfo keep their
		// values.
		if (info == null) {
			activity.roomView.setVisibility(View.GONE);
		} else {
			activity.userInfo = info;
			// The room entry is shown only for a roomId that is non-empty and not "0".
			if (!TextUtils.isEmpty(info.roomId) && !info.roomId.equals("0")) {
				activity.roomView.setVisibility(View.VISIBLE);
			} else {
				activity.roomView.setVisibility(View.GONE);
			}
			activity.imageLoader.displayImage(activity.headView, info.userLogo, R.drawable.fanxing_user_defaultimg_big);
			activity.nicknameView.setText(info.nickName);
			activity.usernameView.setText(info.userId);
			// Only the exact string "1" counts as following; null, empty or any other value means
			// not following.
			activity.isFollowing = !TextUtils.isEmpty(info.isFollow) && "1".equals(info.isFollow);
			if (activity.isFollowing) {
				activity.followButton.setText(R.string.fanxing_liveroom_followed);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.fanxing_liveroom_followed_ic);
				activity.followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				activity.followButton.setText(R.string.fanxing_liveroom_follow);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.fanxing_liveroom_follow_ic);
				activity.followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			// "1" means live; any other value, including null, shows the not-live text.
			if ("1".equals(info.isLiving)) {
				activity.liveStateView.setText(R.string.fanxing_ta_information_state_live);
			} else {
				activity.liveStateView.setText(R.string.fanxing_ta_information_state_notlive);
			}
			activity.followerCountView.setText(info.fansCount);
			activity.followingCountView.setText(info.followCount);
			activity.msgCountView.setText(info.messageCount);
			// Levels are computed from the spent and total coin strings after a safe parse, and
			// each level picks its icon.
			int richLevel = CoinLevelUtils.getRichLevel(CommonUtils.parseLongSafe(info.coinSpend));
			activity.richLevelView.setImageResource(CoinLevelUtils.getRichLevelIcon(activity.context, richLevel));
			int starLevel = CoinLevelUtils.getStarLevel(CommonUtils.parseLongSafe(info.coinTotal));
			activity.starLevelView.setImageResource(CoinLevelUtils.getStarLevelIcon(activity.context, starLevel));
			// Fills up to three thumbnails from the start of the photo list. Slots past the list
			// size keep whatever image they already had.
			if (info.photoList.list.size() > 0) {
				activity.imageLoader.displayImage(activity.photoView1, info.photoList.list.get(0).urlThumb,
						R.drawable.fanxing_info_item_default);
			}
			if (info.photoList.list.size() > 1) {
				activity.imageLoader.displayImage(activity.photoView2, info.photoList.list.get(1).urlThumb,
						R.drawable.fanxing_info_item_default);
			}
			if (info.photoList.list.size() > 2) {
				activity.imageLoader.displayImage(activity.photoView3, info.photoList.list.get(2).urlThumb,
						R.drawable.fanxing_info_item_default);
			}
		}
	}

	/**
	 * 恢复关注按钮为可点击状态
	 */
	static void setFollowButtonEnabled(InformationTaInfoActivity activity, boolean status) {
		// Passes false to the instance method, which makes the button clickable and enabled.
		activity.setFollowButtonEnabled(false);
	}

	/**
	 * status 为 true 时禁用关注按钮，为 false 时启用
	 */
	private void setFollowButtonEnabled(boolean status) {
		// true disables the button and false re-enables it. onClick disables it before sending a
		// request so repeated taps cannot start another one.
		if (status) {
			followButton.setClickable(false);
			followButton.setEnabled(false);
		} else {
			followButton.setClickable(true);
			followButton.setEnabled(true);
		}
	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		followButton = (TextView) findViewById(R.id.info_follow);
		nicknameView = (TextView) findViewById(R.id.nickname);
		usernameView = (TextView) findViewById(R.id.username);
		headView = (ImageView) findViewById(R.id.head);
		richLevelView = (ImageView) findViewById(R.id.cur_rich_level_logo);
		starLevelView = (ImageView) findViewById(R.id.cur_star_level_logo);


		photosContainer = findViewById(R.id.common_information_photos_container);
		photoView1 = (ImageView) findViewById(R.id.photo_1);
		photoView2 = (ImageView) findViewById(R.id.photo_2);
		photoView3 = (ImageView) findViewById(R.id.photo_3);

		roomView = findViewById(R.id.ta_room);
		msgView = findViewById(R.id.ta_msg);

		liveStateView = (TextView) findViewById(R.id.live_state);
		followerCountView = (TextView) findViewById(R.id.follower_count);
		followingCountView = (TextView) findViewById(R.id.following_count);
		msgCountView = (TextView) findViewById(R.id.msg_count);

		followButton.setOnClickListener(this);
		photosContainer.setOnClickListener(this);
		roomView.setOnClickListener(this);
		msgView.setOnClickListener(this);
		findViewById(R.id.btn_open_fanxing).setOnClickListener(new TaOpenFanxingClickListener(this));

	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
          // Opens the message board, passing this user's id under "uid".
          if(id == R.id.ta_msg){
            Intent intent = new Intent(activity, InformationLeaveMessageActivity.class);
            intent.putExtra("uid", userId);
            startActivity(intent);
        } else if (id == R.id.ta_room) { // 看直播间
            // The room opens only when a profile is loaded, isLiving is "1" and roomId is
            // non-empty and not "0"; otherwise the tap does nothing.
            if (userInfo != null && "1".equals(userInfo.isLiving) && !TextUtils.isEmpty(userInfo.roomId)
                    && !"0".equals(userInfo.roomId)) {
                LiveRoomCallbackList.openRoom(context, userInfo.roomId);
            }
        } else if (id == R.id.info_follow) {// 关注按钮
			// Without a login, the tap starts the login flow and sends no follow request.
			if (!LoginManager.isLoggedIn()) {
				LoginManager.login(activity);
			} else {
				if (isFollowing) {
					// Sends the viewed user's id and the logged-in user's id. The callback
					// receives the activity so it can update the button.
					setFollowButtonEnabled(true);
					new UnFollowProtocol(context).unFollow(userId, UserConfig.getInstance().getUserId(),
							new TaUnfollowCallback(this));
				} else {
					setFollowButtonEnabled(true);
					new FollowProtocol(context).follow(userId, UserConfig.getInstance().getUserId(),
							new TaFollowCallback(this));
				}
			}
		} else if (id == R.id.common_information_photos_container) { // 相册
			// Opens the photo list with this user's id under "uid".
			Intent intent = new Intent(activity, PhotoListActivity.class);
			intent.putExtra("uid", userId);
			startActivity(intent);
		}
	}
	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fanxing_information_ta_activity);
		// This screen reads "user_id", while it passes "uid" to the screens it starts.
		userId = getIntent().getStringExtra("user_id");
		imageLoader = new FadeInImageLoader(context);
		CommonTitleEntity titleEntity = new CommonTitleEntity();
		titleEntity.title = getString(R.string.fanxing_ta_information_title);
		applyTitleEntity(titleEntity);
		initViews();
		initViews();
		// Stored so the load callback or onDestroy can cancel it.
		waitingDialog = DialogUtil.showWaitingDialog(context, R.string.fanxing_waiting);
		new UserInfoProtocol(activity).request(userId, UserConfig.getInstance().getUserId(), new TaInfoLoadCallback(
				this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the toast and waiting dialog if they were created.
		if (toast != null) {
			toast.cancel();
		}
		if (waitingDialog != null) {
			waitingDialog.cancel();
		}
	}
}
