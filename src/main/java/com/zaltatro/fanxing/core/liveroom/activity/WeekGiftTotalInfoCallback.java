/*
 * Fills the week gift chart text from the user's total info. A non-empty weekGiftChartStringCur is
 * parsed as HTML and shown, while a null entity or an empty string hides the view. Failures are
 * ignored and leave the view as it was.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.user.UserTotalInfoCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

final class WeekGiftTotalInfoCallback implements UserTotalInfoCallback {
	private LiveRoomWeekGiftDynamicFragment fragment;

	WeekGiftTotalInfoCallback(LiveRoomWeekGiftDynamicFragment fragment) {
		this.fragment = fragment;
	}

	public final void onSuccess(UserTotalInfoEntity entity) {
		if ((entity != null) && (!TextUtils.isEmpty(entity.weekGiftChartStringCur))) {
			this.fragment.chartTextView.setVisibility(View.VISIBLE);
			// Each "</br>" is rewritten as a "<br></br>" pair before parsing, so each break is a
			// complete br element.
			this.fragment.chartTextView.setText(Html
					.fromHtml(entity.weekGiftChartStringCur.replaceAll("</br>", "<br></br>")));
		} else {
			this.fragment.chartTextView.setVisibility(View.GONE);
		}
	}

	public final void onFail(String message) {
	}
}
