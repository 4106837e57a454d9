/*
 * Shows the weekly gift ranking as two cells per list row. getCount halves the item count,
 * rounding up, and getView puts item 2p on the left and item 2p+1 on the right. The right cell is
 * hidden when the final row has only one item. Views are recycled through a holder kept in the
 * tag.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

/**
 * “礼物 - 周榜” 页面的适配器
 */
public final class GiftRankAdapter extends BaseListAdapter<UserGiftRankEntity> {

	private Context context = null;
	private LayoutInflater inflater = null;
	private FadeInImageLoader imageLoader = null;

	/**
	 * 构造函数
	 * @param context
	 * @param imageLoader
	 */
	public GiftRankAdapter(Context context, FadeInImageLoader imageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	@Override
	public final int getCount() {
		if (items == null || items.size() == 0) {
			return 0;
		}
		// Rounds up: 5 items give (5+1)/2 = 3 rows, with the last row holding item 4 alone; 4
		// items give exactly 2 rows.
		return (items.size() + 1) / 2;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		GiftRankHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fanxing_liveroom_week_dynamic_item, null);
			holder = new GiftRankHolder(this);
			holder.leftGift = (ImageView) convertView.findViewById(R.id.gift_left);
			holder.leftRank = (TextView) convertView.findViewById(R.id.rank_left);
			holder.rightGift = (ImageView) convertView.findViewById(R.id.gift_right);
			holder.rightRank = (TextView) convertView.findViewById(R.id.rank_right);
			holder.rightLayout = convertView.findViewById(R.id.gift_right_layout);
			convertView.setTag(holder);

		} else {
			holder = (GiftRankHolder) convertView.getTag();
		}

		// 每行显示两项：item 为数据集中第 2 * position 项，
		// item2 为第 2 * position + 1 项（可能不存在）
		UserGiftRankEntity item = null;
		// Shifting left by one doubles the position, so row 2 reads items 4 and 5.
		if ((position << 1) < items.size()) {
			item = getItem(position << 1);
		}
		UserGiftRankEntity item2 = null;
		if (((position << 1) + 1) < items.size()) {
			item2 = getItem((position << 1) + 1);
		}

		// For any position below getCount the left index 2p is under the size, so this only guards
		// out-of-range positions.
		if (item != null) {// 第一个
			holder.leftGift.setImageDrawable(new ColorDrawable(0));
			if (imageLoader != null) {
				imageLoader.displayImage(holder.leftGift, item.giftImg, 0);
			}
			holder.leftRank.setText(context.getString(
					R.string.fanxing_liveroom_week_dynamic_rank, item.rank));
		}
		if (item2 != null) {// 第二个（可能不存在）
			// The right cell is made visible again because a recycled row may have hidden it while
			// showing an odd final row.
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightGift.setImageDrawable(new ColorDrawable(0));
			if (imageLoader != null) {
				imageLoader.displayImage(holder.rightGift, item2.giftImg, 0);
			}
			holder.rightRank.setText(context.getString(
					R.string.fanxing_liveroom_week_dynamic_rank, item2.rank));
		} else {
			// INVISIBLE rather than GONE keeps the right half's space reserved in the row.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
