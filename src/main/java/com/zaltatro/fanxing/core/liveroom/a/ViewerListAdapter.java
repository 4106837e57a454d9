/*
 * Binds audience list rows and decides, row by row, which actions appear and respond.
 * updateViewers stores the controller list and, when the audience list is non-null, resets the
 * per-row expansion flags and replaces the items. getView fills in the avatar and name, a level
 * icon (star level for the room's star, rich level for everyone else), the admin badge and the
 * expandable action panel. Kick and mute stay visible only when the row is not the star and the
 * current user's id is in the controller list. Rows for the current user or for ids starting with
 * "-" have every listener cleared.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomData;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity.ViewerInfo;

import java.util.List;

/**
 * 以“观众（或场控）身份观看，查看“观众列表”时所需的 ListView 的适配器
 */
public final class ViewerListAdapter extends
		BaseListAdapter<ViewerListInfoEntity.ViewerInfo> {

	private Context context = null;
	private LayoutInflater inflater = null;
	private FadeInImageLoader imageLoader = null;
	// 场控列表
	private List<ViewerListInfoEntity.ViewerInfo> viewers = null;
	// 选中列表项的位置
	int selectedPosition = -1;
	// “观众列表”中，哪些行的展开的
	boolean[] expandedStates = null;

	/**
	 * 是否允许列表项可点击
	 */
	private boolean clickable;

	/**
	 * 是否隐藏展开 / 收起图标
	 */
	private boolean hideStateIcon = false;

	/**
	 * 构造函数
	 * @param context
	 * @param imageLoader
	 */
	public ViewerListAdapter(Context context, FadeInImageLoader imageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	/**
	 * 判断指定的用户 id 是否为主播用户 id
	 * 
	 * @param userId
	 *            指定的用户 id
	 * @return 若是 主播用户 id，返回 true，否则返回 false
	 */
	private static boolean isStarUser(String userId) {
		 // An empty star id, a null userId or any exception while reading the star data all give
		 // false.
		 boolean result = false;
		 try {
			 String starId =LiveRoomData.starData.userId;
			 if (TextUtils.isEmpty(starId)) {
				return false;
				
			 } else {
				 result = starId.equals(userId);
			 }
		 } catch (Exception e) {
			 return false;
		 }
		 
		 return result;
	}

	/**
	 * 刷新适配器中的数据
	 * 
	 * @param audiences
	 *            观众列表
	 * @param viewers
	 *            场控列表
	 */
	public final void updateViewers(
			List<ViewerListInfoEntity.ViewerInfo> audiences,
			List<ViewerListInfoEntity.ViewerInfo> viewers) {
		// The controller list is stored even when audiences is null; the items and flags are then
		// left as they were, so expandedStates stays matched to the items.
		this.viewers = viewers;
		if (audiences != null) {
			// A fresh array collapses every row whenever the list is refreshed.
			expandedStates = new boolean[audiences.size()];
			setItems(audiences);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置是否允许列表项可以点击
	 * 
	 * @param clickable
	 *            是否允许列表项可点击
	 */
	public final void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	/**
	 * 设置是否隐藏展开 / 收起图标
	 * 
	 * @param hidden
	 *            是否隐藏展开 / 收起图标
	 */
	public final void setHideStateIcon(boolean hidden) {
		hideStateIcon = hidden;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		ViewerItemHolder holder = null;
		if (convertView == null) {
			holder = new ViewerItemHolder(this);
			convertView = inflater.inflate(
					R.layout.fanxing_liveroom_audience_list_item, null);
			holder.item = convertView.findViewById(R.id.audience_item);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.audience_user_icon);
			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.audience_state);
			holder.userName = (TextView) convertView
					.findViewById(R.id.audience_username);
			holder.userLevel = (ImageView) convertView
					.findViewById(R.id.audience_userlevel);
			holder.managerIcon = convertView.findViewById(R.id.audience_mamaner_icon);
			holder.popWindow = convertView.findViewById(R.id.audience_popwindow);
			holder.archivesButton = convertView.findViewById(R.id.audience_archives_btn);
			holder.giftButton = convertView.findViewById(R.id.audience_gift_btn);
			holder.chatButton = convertView.findViewById(R.id.audience_chat_btn);
			holder.kickButton = convertView.findViewById(R.id.audience_kicking_btn);
			holder.gagButton = convertView.findViewById(R.id.audience_gag_btn);
			convertView.setTag(holder);
		} else
			holder = (ViewerItemHolder) convertView.getTag();

		// 设置用户头像
		ViewerInfo item = getItem(position);
		
		holder.userIcon.setImageResource(R.drawable.fanxing_user_head_default);
		imageLoader.displayImage(holder.userIcon, item.userlogo);
		// 设置用户昵称
		holder.userName.setText(item.nickname);
		
		// 如果是主播，则设置特殊的用户等级图标
		int resId;
		if (isStarUser(item.userid)) {
			String slv = null;
			try {
				slv =LiveRoomData.starData.starLevel;
			} catch (Exception e) {
				
			}
			int lv = CommonUtils.parseIntSafe(slv);
			resId = CoinLevelUtils.getStarLevelIcon(context, lv);
		} else {
			int lv = CommonUtils.parseIntSafe(item.richlevel);
			resId = CoinLevelUtils.getRichLevelIcon(context, lv);
		}
		// For the star, the level comes from the room's star data rather than the row, and a
		// failed read leaves slv null before parsing.
		holder.userLevel.setImageResource(resId);
		// 是否显示管理员标识
		if ("1".equals(item.admin)) {
			holder.managerIcon.setVisibility(View.VISIBLE);
		} else {
			holder.managerIcon.setVisibility(View.GONE);
		}
		// 控制列表项是否展开
		if (expandedStates[position] && position == selectedPosition) {
			// A row opens only when its own flag is set and it is also selectedPosition, so at
			// most one row shows its panel. The default of -1 matches no row.
			holder.stateIcon.setImageResource(R.drawable.fanxing_liveroom_audience_item_up);
			holder.popWindow.setVisibility(View.VISIBLE);
		} else {
			holder.stateIcon.setImageResource(R.drawable.fanxing_liveroom_audience_item_down);
			holder.popWindow.setVisibility(View.GONE);
		}
		
		// 先设置是否显示展开 / 收起图标，然后再根据身份以及是否是主播进行微调
		holder.stateIcon.setVisibility(hideStateIcon ? View.GONE : View.VISIBLE);

		// All five buttons are reset to visible before the role checks hide some, so a recycled
		// row does not keep buttons hidden for an earlier user.
		holder.archivesButton.setVisibility(View.VISIBLE);
		holder.giftButton.setVisibility(View.VISIBLE);
		holder.chatButton.setVisibility(View.VISIBLE);
		holder.kickButton.setVisibility(View.VISIBLE);
		holder.gagButton.setVisibility(View.VISIBLE);

		// 主播用户的“踢出房间”与“禁言”两项功能是不可用的
		if (isStarUser(item.userid)) {
			
			// INVISIBLE keeps the hidden buttons' space, so the remaining buttons hold their
			// positions.
			holder.kickButton.setVisibility(View.INVISIBLE);
			holder.gagButton.setVisibility(View.INVISIBLE);
			
		} else {// 非主播用户时的按钮显示逻辑
			// 若以“观众”身份访问“观众列表”，则不显示“踢出房间”与“禁言”
			boolean isViewer = false;
			if (viewers != null) {// 看看当前用户身份是否是场控
				// The current user counts as a controller only if their id equals a non-empty
				// userid in the list. A null list means no one is a controller, so kick and mute
				// are hidden.
				String myId = UserConfig.getInstance().getUserId();
				for (ViewerInfo e : viewers) {
					if (!TextUtils.isEmpty(e.userid) && e.userid.equals(myId)) {
						isViewer = true;
						break;
					}
				}
			}
			if (!isViewer) {
				holder.kickButton.setVisibility(View.INVISIBLE);
				holder.gagButton.setVisibility(View.INVISIBLE);
			}

		}

		// 当列表项对应的用户为自己或者是游客时，所有功能不可用；反之功能可用
		boolean hasPermission = false;
		// 判断用户是否是自己
		String userId = item.userid;
		// For example, with myId "123", a row with userid "123" or "-5" gets every listener
		// cleared. Here item.userid must be non-null, because startsWith is called on it.
		String myId = UserConfig.getInstance().getUserId();
		// 用户id以负号为前缀则说明其为游客
		hasPermission = !TextUtils.isEmpty(myId) && myId.equals(userId);
		hasPermission = hasPermission || item.userid.startsWith("-");
		if (!hasPermission) {
			// 只有当前 ListView 允许点击时才设置点击监听器。
			if (clickable) {
				// New listeners are built with this bind's position, so a recycled row acts on its
				// current item rather than an earlier one.
				holder.item.setOnClickListener(new ViewerItemClickListener(this, position));
				holder.archivesButton.setOnClickListener(new ViewerArchivesClickListener(this, position));
				holder.giftButton.setOnClickListener(new ViewerGiftClickListener(this, position));
				holder.chatButton.setOnClickListener(new ViewerChatClickListener(this, position));
				holder.kickButton.setOnClickListener(new ViewerKickClickListener(this, position));
				holder.gagButton.setOnClickListener(new ViewerGagClickListener(this, position));
			}
		} else {// 查看自己或游客时，屏蔽按钮响应
			// Clearing each listener stops a recycled row from still reacting with listeners set
			// for another position.
			holder.item.setOnClickListener(null);
			holder.archivesButton.setOnClickListener(null);
			holder.giftButton.setOnClickListener(null);
			holder.chatButton.setOnClickListener(null);
			holder.kickButton.setOnClickListener(null);
			holder.gagButton.setOnClickListener(null);
		}

		return convertView;
	}
}
