/*
 * Binds the gift activity feed, where each row shows the sender's name, the send time and the gift
 * image over alternating row colours. Rows are recycled through a holder stored in the view's tag.
 * The time arrives as a seconds string and is shown as a time of day only.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.gift.entity.LiveGiftItemEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * “礼物 - 动态”页的适配器
 */
public final class GiftDynamicAdapter extends BaseListAdapter<LiveGiftItemEntity> {
	private LayoutInflater inflater = null;
	private FadeInImageLoader imageLoader = null;

	/**
	 * Even positions are white and odd positions light grey. The colour is set on every bind, so a
	 * recycled row takes the stripe of its new position.
	 */
	private int evenRowColor = Color.WHITE;
	private int oddRowColor = Color.parseColor("#eeeeee");

	/**
	 * 构造函数
	 * @param context
	 * @param imageLoader
	 */
	public GiftDynamicAdapter(Context context, FadeInImageLoader imageLoader) {
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		GiftItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fanxing_liveroom_gift_dynamic_item, null);
			holder = new GiftItemHolder(this);
			holder.root = convertView.findViewById(R.id.dynamic_root);
			holder.giftImage = (ImageView) convertView.findViewById(R.id.sended_gift);
			holder.senderName = (TextView) convertView
					.findViewById(R.id.gift_sender_name);
			holder.sendTime = (TextView) convertView.findViewById(R.id.gift_send_timer);
			convertView.setTag(holder);
		} else
			holder = (GiftItemHolder) convertView.getTag();

		LiveGiftItemEntity item = getItem(position);
		holder.root.setBackgroundColor(((position % 2 == 0) ? evenRowColor
				: oddRowColor));
		holder.senderName.setText(item.senderName);

		// 将字符串转换为毫秒数
		long timer = CommonUtils.parseLongSafe(item.time) * 1000L;
		// 将毫秒数转换为需要的时间的字符串
		Date parsedDate = new Date(timer);
		// Only hour:minute:second is kept, in the device's default time zone, so gifts sent on
		// different days show no date.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		String timeText = sdf.format(parsedDate);
		holder.sendTime.setText(timeText);
		// The gift image is cleared to a transparent drawable first, so a recycled row never shows
		// the previous row's gift.
		holder.giftImage.setImageDrawable(new ColorDrawable(0));
		if (imageLoader != null) {
			imageLoader.displayImage(holder.giftImage, item.image, 0);
		}
		return convertView;
	}

}
