/*
 * Applies a profile response to InformationMyInfoActivity by writing straight into its
 * package-visible views. On success it does nothing once the activity is finishing. Otherwise it
 * closes the waiting dialog and fills the text, avatar, level icons and progress bars, up to three
 * photo thumbnails and the star card button. On failure it closes the dialog and toasts the
 * message.
 */
package com.zaltatro.fanxing.information.activity;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.protocol.user.UserTotalInfoCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserTotalInfoEntity;

final class MyInfoUserCallback implements UserTotalInfoCallback {
    private InformationMyInfoActivity activity;

    MyInfoUserCallback(InformationMyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UserTotalInfoEntity entity) {
        // Keeps a late response from touching a closing screen. In that case the dialog is left
        // for onDestroy to cancel.
        if (activity.isFinishing()) {
            return;
        }
        activity.dialog.cancel();

        activity.nicknameText.setText(entity.nickName);
        activity.usernameText.setText(entity.userId);
        VolleyImageLoader.getInstance(activity.activity).displayImage(activity.headImage, entity.userLogo, R.drawable.fanxing_user_defaultimg_big, 0, 0, 0);

        // The current rich level comes from coinSpend and the current star level from coinTotal.
        // These icons are set even when the string is empty, while the progress bars and
        // next-level icons below are set only for a non-empty string.
        int coinLevel = CoinLevelUtils.getRichLevel(CommonUtils.parseIntSafe(entity.coinSpend));
        int resId = CoinLevelUtils.getRichLevelIcon(activity.activity, coinLevel);
        activity.curRichLevelLogo.setImageResource(resId);

        coinLevel = CoinLevelUtils.getStarLevel(CommonUtils.parseIntSafe(entity.coinTotal));
        resId = CoinLevelUtils.getStarLevelIcon(activity.activity, coinLevel);
        activity.curStarLevelLogo.setImageResource(resId);

        // The counts are shown as the raw strings from the response, without parsing.
        activity.moneyCountText.setText(entity.coin);
        activity.followerCountText.setText(entity.fansCount);
        activity.followingCountText.setText(entity.followCount);
        activity.msgCountText.setText(entity.messageCount);
        activity.subscribeCountText.setText(entity.subscribeNum);
        // Each photo view is filled only if the list has that many entries. With two photos,
        // photo1View and photo2View load, and photo3View keeps whatever it showed before.
        if (entity.photoList.list.size() > 0) {
            activity.imageLoader.displayImage(activity.photo1View, entity.photoList.list.get(0).urlThumb,
                    R.drawable.fanxing_info_item_default);
        }

        if (entity.photoList.list.size() > 1) {
            activity.imageLoader.displayImage(activity.photo2View, entity.photoList.list.get(1).urlThumb,
                    R.drawable.fanxing_info_item_default);
        }

        if (entity.photoList.list.size() > 2) {
            activity.imageLoader.displayImage(activity.photo3View, entity.photoList.list.get(2).urlThumb,
                    R.drawable.fanxing_info_item_default);
        }

        if (!TextUtils.isEmpty(entity.coinTotal)) {
            int coinTotal = CommonUtils.parseIntSafe(entity.coinTotal);
            int percent = CoinLevelUtils.getStarLevelProgress(coinTotal);
            // Progress below 5 is raised to 5, so 2 shows as 5 and 40 stays 40.
            activity.starLevelProgress.setProgress(percent < 5 ? 5 : percent);
            coinLevel = CoinLevelUtils.getNextStarLevel(coinTotal);
            resId = CoinLevelUtils.getStarLevelIcon(activity.activity, coinLevel);
            activity.nextStarLevelLogo.setImageResource(resId);
        }

        if (!TextUtils.isEmpty(entity.coinSpend)) {
            int coinSpend = CommonUtils.parseIntSafe(entity.coinSpend);
            int percent = CoinLevelUtils.getRichLevelProgress(coinSpend);
            activity.richLevelProgress.setProgress(percent < 5 ? 5 : percent);
            coinLevel = CoinLevelUtils.getNextRichLevel(coinSpend);
            resId = CoinLevelUtils.getRichLevelIcon(activity.activity, coinLevel);
            activity.nextRichLevelLogo.setImageResource(resId);
        }

        // Star card holders see the button. It is enabled with the claim label if the gift is not
        // yet taken, and disabled with the claimed label if it is. Everyone else has the button
        // removed from the layout. Writing "1".equals(...) also handles a null flag, which falls
        // through to GONE.
        if ("1".equals(entity.isStarCard) && !entity.hadGetStarCardGift) {
            activity.drawStarCardGiftButton.setVisibility(View.VISIBLE);
            activity.drawStarCardGiftButton.setEnabled(true);
            activity.drawStarCardGiftButton.setText("领取星卡礼物");
        } else if ("1".equals(entity.isStarCard) && entity.hadGetStarCardGift) {
            activity.drawStarCardGiftButton.setVisibility(View.VISIBLE);
            activity.drawStarCardGiftButton.setEnabled(false);
            activity.drawStarCardGiftButton.setText("已领取星卡礼物");
        } else {
            activity.drawStarCardGiftButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFail(String message) {
        // Closes the waiting dialog and keeps the toast so onDestroy can cancel it. The views keep
        // whatever values they already had.
        activity.dialog.cancel();
        activity.toast = CommonUtils.showShortTextToast(activity.activity, message);

    }
}
