/*
 * Lazily created singleton holding the first Context it is given, with layout helpers for channel
 * filter tags. filterNumPreLine measures each tag with a TextView's paint, stores the width on the
 * tag, and finds where one row of tags ends. Two counters tally digits and CJK ideographs in a
 * string. The no-argument getInstance returns null until getInstance(Context) has run.
 */
package com.talrolio.moboplayer.android.nil.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.Log;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.channel.Channel;

import java.util.ArrayList;

public class ChannelUtil {

	private Context mContext;
	/**
	 * Created by the first getInstance(Context) call; later calls keep that first context and
	 * ignore their argument.
	 */
	private static ChannelUtil mInstance;

	private ChannelUtil(Context pContext) {
		this.mContext = pContext;
	}

	public static  ChannelUtil getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new ChannelUtil(pContext);
		}
		return mInstance;
	}

	public static ChannelUtil getInstance() {
		return mInstance;
	}

	/*
	 * 在filter有多行的情况下，求任意一行之中最多能填入多少个分类（tag）
	 * 
	 */
	public int filterNumPreLine(ArrayList<Channel.Tag> list, int startItemNum, int parentWidth, TextView itemtextview) {

		int ret = startItemNum;

		int channel_filter_outer_margin_leftRight = mContext.getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_outer_margin_leftRight); // 右边距
		int channel_filter_itemline_padding_leftRight = mContext.getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemline_padding_leftRight); // item左右边距之和
		int channel_filter_item_padding = mContext.getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_padding);
		int channel_filter_item_margin = mContext.getResources().getDimensionPixelSize(R.dimen.mobo_channel_filter_itemText_margin);

		// Usable row width: parent width less both outer margins and both item-line paddings. If
		// this is negative the loop never runs and startItemNum is returned.
		int remiander = parentWidth - (channel_filter_outer_margin_leftRight * 2) - (channel_filter_itemline_padding_leftRight * 2);

		TextPaint tp = itemtextview.getPaint();

		int w = 0;
		for (Channel.Tag t : list) {
			w = (int) tp.measureText(t.name);
			// Full width a tag takes in the row: text width plus padding and margin on both sides.
			// It is written back onto every tag in the list, not only those scanned below.
			t.tagWidth = w + 2 * channel_filter_item_padding + channel_filter_item_margin * 2;
			Log.e(t.name, t.tagWidth + "|");
		}

		// Yields the index of the last tag that fits, since a tag fits only if room above zero
		// remains. Example: room 600 and widths 200, 200, 250 from index 0 leave 400, then 200;
		// 250 fails, so the result is 1. Running past the end gives list.size() - 1, and a first
		// tag that doesn't fit gives startItemNum - 1.
		while (remiander >= 0) {
			if (ret > list.size() - 1) {
				ret--;
				break;
			} else {
				if (remiander - list.get(ret).tagWidth > 0) {
					remiander -= list.get(ret).tagWidth;
					ret++;
				} else {
					ret--;
					break;
				}
			}
		}

		return ret;

	}

	/**
	 * num
	 */
	public int numbersCount(String text) {
		// Counts ASCII digits 0 to 9 only; an empty string gives 0.
		int k = 0;
		int i = 0;
		while (true) {

			if (i >= text.length()) {
				return k;
			}
			String ch = new StringBuilder(String.valueOf(text.charAt(i))).toString();
			if (ch.matches("[0-9]")) {
				k++;
			}
			i++;
		}

	}

	/**
	 * chinese
	 */
	public int ChineseCount(String text) {
		// Counts characters in the range U+4E00 to U+9FA5, testing each char on its own.
		int k = 0;
		int i = 0;
		while (i < text.length()) {
			String ch = new StringBuilder(String.valueOf(text.charAt(i))).toString();
			if (ch.matches("[\u4E00-\u9FA5]")) {
				++k;
			}
			i += 1;
		}
		return k;
	}

}
