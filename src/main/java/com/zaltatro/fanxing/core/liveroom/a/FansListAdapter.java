/*
 * Renders the fans ranking list. updateFans swaps in a new list and triggers a redraw. getView
 * binds each entity to a recycled row through a holder kept in the view's tag. The row position
 * picks the rank badge and a two-digit rank number, the coin total is shortened into Chinese unit
 * text, the rich level maps to an icon, and the avatar is loaded over a default image.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

/**
 * 粉丝榜页面的 ListView 的适配器
 */
public final class FansListAdapter extends BaseListAdapter<FansEntity> {
	private LayoutInflater inflater = null;
	private FadeInImageLoader imageLoader;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param imageLoader
	 */
	public FansListAdapter(Context context, FadeInImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 将数字按一定有效位数汉化或者美化
	 * 
	 * @param total
	 *            累计金币数
	 * @return 结果字符串
	 */
	private static String formatCount(String total) {
		// Anything Integer.parseInt rejects, such as null, decimals or values beyond int range, is
		// returned unchanged.
		int totalNum;
		try {
			totalNum = Integer.parseInt(total);
		} catch (Exception e) {
			return total;
		}

		// Worked values: 9999 stays "9999"; 123456 gives wan 12 and "12万+"; 25000000 gives wan
		// 2500, qian 2 and "2千万+"; 350000000 gives wan 35000, qian 35, yi 3 and "3亿+". A negative
		// total leaves wan at zero or below and is printed as-is.
		int wan = totalNum / 10000;
		if (wan > 0) {
			if (wan < 1000) {// 个万+
				return wan + "万+";
			} else {
				int qian = wan / 1000;
				if (qian < 10) {// 个千万+
					return qian + "千万+";
				} else {// 个亿+
					int yi = qian / 10;
					return yi + "亿+";
				}
			}
		} else {
			return String.valueOf(totalNum);
		}
	}

	public final void updateFans(List<FansEntity> fansList) {

		setItems(fansList);
		notifyDataSetChanged();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		// The holder caches the row's child views in the tag, so recycled rows skip the
		// findViewById lookups.
		FansItemHolder holder = null;
		if (convertView == null) {
			holder = new FansItemHolder(this);
			convertView = inflater.inflate(
					R.layout.fanxing_liveroom_fans_list_item, null);
			holder.index = (TextView) convertView
					.findViewById(R.id.liveroom_fans_item_index);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.liveroom_fans_item_icon);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.liveroom_fans_item_nickname);
			holder.level = (ImageView) convertView
					.findViewById(R.id.liveroom_fans_item_level);
			holder.coin = (TextView) convertView
					.findViewById(R.id.liveroom_fans_item_coin);
			convertView.setTag(holder);
		} else
			holder = (FansItemHolder) convertView.getTag();

		FansEntity item = getItem(position);
		// 设置索引
		switch (position) {
		// The position is used directly as the rank, so the list must already be in rank order.
		// Only the first three rows get distinct badges.
		case 0:// 第一名
			holder.index.setBackgroundResource(R.drawable.fanxing_liveroom_fan_top1);
			break;
		case 1:// 第二名
			holder.index.setBackgroundResource(R.drawable.fanxing_liveroom_fan_top2);
			break;
		case 2:// 第三名
			holder.index.setBackgroundResource(R.drawable.fanxing_liveroom_fan_top3);
			break;
		default:// 其它名次
			holder.index.setBackgroundResource(R.drawable.fanxing_liveroom_fan_top4);
			break;
		}
		// Position 0 shows "01" and position 11 shows "12"; ranks of 100 or more print without
		// padding.
		String text = String.format("%02d", (position + 1));
		holder.index.setText(text);

		// 设置用户昵称
		holder.nickname.setText(item.nickName);

		// 设置累计支出的金币
		holder.coin.setText(formatCount(item.total));

		// 设置用户等级
		int lvNo = CommonUtils.parseIntSafe(item.richLevel);
		holder.level.setImageResource(CoinLevelUtils.getRichLevelIcon(context, lvNo));

		// 加载用户头像
		holder.icon.setImageResource(R.drawable.fanxing_user_head_default);
		if (imageLoader != null) {
			imageLoader.displayImage(holder.icon, item.userLogo);
		}
		return convertView;
	}
}
