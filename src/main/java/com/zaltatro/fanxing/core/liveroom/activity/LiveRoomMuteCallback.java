/*
 * Callback for a mute request. Success and failure each show a short text toast in the activity's
 * context, and the returned object is stored in activity.muteTip, replacing the earlier one.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.manage.MuteCallback;

final class LiveRoomMuteCallback implements MuteCallback {
	private LiveRoomActivity activity;

	LiveRoomMuteCallback(LiveRoomActivity activity) {
		this.activity = activity;
	}

	public final void onSuccess() {
		this.activity.muteTip = CommonUtils.showShortTextToast(this.activity.activityContext, "禁言成功");
	}
	
	public final void onFailure(){
		this.activity.muteTip = CommonUtils.showShortTextToast(this.activity.activityContext, "禁言失败了~");
	}
}
