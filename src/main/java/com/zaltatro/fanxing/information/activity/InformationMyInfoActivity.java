/*
 * Shows the signed-in user's profile screen. onCreate inflates the layout, caches the views in
 * package-visible fields and makes this activity the click listener for the tappable areas. Each
 * onResume, onReload, or PhotoEvent whose method is "upload" calls loadUserInfo, which shows a
 * waiting dialog and requests the profile for the stored user id. MyInfoUserCallback then closes
 * that dialog and fills the cached views. The fields are package-visible because that callback and
 * StarCardGiftCallback write to them directly, including dialog and toast, which onDestroy
 * cancels. Taps open child screens keyed by the same user id, request the star card gift, or log
 * out.
 */
package com.zaltatro.fanxing.information.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.analytics.sdk.AnalyticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.information.activity.InformationFansActivity;
import com.zaltatro.fanxing.core.information.activity.InformationFollowActivity;
import com.zaltatro.fanxing.core.information.activity.InformationLeaveMessageActivity;
import com.zaltatro.fanxing.core.information.activity.InformationSubscribeActivity;
import com.zaltatro.fanxing.core.information.activity.PhotoListActivity;
import com.zaltatro.fanxing.core.information.event.PhotoEvent;
import com.zaltatro.fanxing.core.protocol.starcard.StarCardGiftProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;

/**
 * 用户信息首页
 */
public class InformationMyInfoActivity extends BaseTitleActivity implements View.OnClickListener {


    /**
     * Waiting dialog from loadUserInfo. It is replaced on each load and cancelled by the user-info
     * callback or by onDestroy.
     */
    Dialog dialog;
    /**
     * Latest toast shown by either callback, kept so onDestroy can cancel it.
     */
    Toast toast;
    /**
     * Used by MyInfoUserCallback for the three photo thumbnails, so it must exist before any
     * user-info response arrives.
     */
    FadeInImageLoader imageLoader;

    ImageView headImage;
    TextView nicknameText;
    TextView usernameText;
    /**
     * Rich-level row: the current icon, progress toward the next level and the next level's icon,
     * all set from the coin-spend figure.
     */
    ImageView curRichLevelLogo;
    ProgressBar richLevelProgress;
    ImageView nextRichLevelLogo;
    /**
     * Star-level row, set the same way from the coin-total figure.
     */
    ImageView curStarLevelLogo;
    ProgressBar starLevelProgress;
    ImageView nextStarLevelLogo;

    private View photosContainer;
    /**
     * Thumbnails for the first three entries of the user's photo list. If there are fewer photos,
     * the extra views are left untouched.
     */
    ImageView photo1View;
    ImageView photo2View;
    ImageView photo3View;

    TextView moneyCountText;
    private View rechargeButton;

    private View followerButton;
    TextView followerCountText;

    private View followedButton;
    TextView followingCountText;
    private View msgButton;
    TextView msgCountText;

    private View subscribeButton;
    TextView subscribeCountText;
    /**
     * The callbacks show, hide or disable this button depending on star card status. Tapping it
     * requests the gift.
     */
    TextView drawStarCardGiftButton;

    @Override
    protected final void onReload() {
        // A reload from the base title activity fetches the profile again by the same path as
        // onResume.
        loadUserInfo();
    }

    /** Opens the recharge screen (recharge/**, by class name). */
    void startRecharge() {
        startActivity(new Intent().setClassName(activity, "com.zaltatro.fanxing.recharge.activity.RechargeActivity"));
    }

    @Override
    public void onClick(View view) {
        // The branches compare against layout ids, and an id with no branch does nothing. Each
        // child screen gets the current user id in the "uid" extra.
        int id = view.getId();

        if (id == R.id.common_information_photos_container) {
            AnalyticsAgent.onEvent(activity, "photo_self_click");
            Intent intent = new Intent(activity, PhotoListActivity.class);
            UserConfig userConfig = UserConfig.getInstance();
            intent.putExtra("uid", userConfig.getUserId());
            startActivity(intent);
        } else if (id == R.id.btn_recharge) {
            startRecharge();
        } else if (id == R.id.my_follower) {
            Intent intent = new Intent(activity, InformationFansActivity.class);
            intent.putExtra("uid", UserConfig.getInstance().getUserId());
            startActivity(intent);
        } else if (id == R.id.my_followed) {
            Intent intent = new Intent(activity, InformationFollowActivity.class);
            intent.putExtra("uid", UserConfig.getInstance().getUserId());
            startActivity(intent);
        } else if (id == R.id.my_msg) {
            Intent intent = new Intent(activity, InformationLeaveMessageActivity.class);
            intent.putExtra("uid", UserConfig.getInstance().getUserId());
            startActivity(intent);

        } else if (id == R.id.my_subscribe) {
            Intent intent = new Intent(activity, InformationSubscribeActivity.class);
            intent.putExtra("uid", UserConfig.getInstance().getUserId());
            startActivity(intent);
        } else if (id == R.id.draw_star_card_gift) {
            // The callback holds this activity and, on success, disables this button, so the gift
            // cannot be requested again from this screen until a reload re-evaluates it.
            new StarCardGiftProtocol(activity).request(new StarCardGiftCallback(this));
        } else if (id == R.id.btn_logout) {
            // Logs out, confirms with a short toast, then finishes so the logged-out user's
            // profile is no longer shown.
            LoginManager.logout((Context) activity);
            CommonUtils.showShortTextToast(activity, "已退出登录");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_information_my_activity);
        // Created here, before loadUserInfo can run from onResume, because the user-info callback
        // reads it.
        imageLoader = new FadeInImageLoader(activity);

        final CommonTitleEntity commonTitleEntity = new CommonTitleEntity();
        commonTitleEntity.title = getString(R.string.fanxing_my_information_title);
        applyTitleEntity(commonTitleEntity);

        headImage = (ImageView) findViewById(R.id.head);
        nicknameText = (TextView) findViewById(R.id.nickname);
        usernameText = (TextView) findViewById(R.id.username);
        curRichLevelLogo = (ImageView) findViewById(R.id.cur_rich_level_logo);
        richLevelProgress = (ProgressBar) findViewById(R.id.rich_level_progress);
        nextRichLevelLogo = (ImageView) findViewById(R.id.next_rich_level_logo);
        curStarLevelLogo = (ImageView) findViewById(R.id.cur_star_level_logo);
        starLevelProgress = (ProgressBar) findViewById(R.id.star_level_progress);
        nextStarLevelLogo = (ImageView) findViewById(R.id.next_star_level_logo);

        photosContainer = findViewById(R.id.common_information_photos_container);
        photo1View = (ImageView) findViewById(R.id.photo_1);
        photo2View = (ImageView) findViewById(R.id.photo_2);
        photo3View = (ImageView) findViewById(R.id.photo_3);

        moneyCountText = (TextView) findViewById(R.id.money_count);
        rechargeButton = findViewById(R.id.btn_recharge);

        followerButton = findViewById(R.id.my_follower);
        followerCountText = (TextView) findViewById(R.id.follower_count);
        followedButton = findViewById(R.id.my_followed);
        followingCountText = (TextView) findViewById(R.id.following_count);
        msgButton = findViewById(R.id.my_msg);
        msgCountText = (TextView) findViewById(R.id.msg_count);

        subscribeButton = findViewById(R.id.my_subscribe);
        subscribeCountText = (TextView) findViewById(R.id.subscribe_count);
        drawStarCardGiftButton = (TextView) findViewById(R.id.draw_star_card_gift);

        // Only these views and the logout button route to onClick. The other cached views are
        // display-only.
        photosContainer.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        followerButton.setOnClickListener(this);
        followedButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        drawStarCardGiftButton.setOnClickListener(this);

        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either may still be showing if the activity is destroyed mid-request. A null field means
        // that object was never created.
        if (toast != null) {
            toast.cancel();
        }

        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void loadUserInfo() {
        // Cancels any dialog left from an earlier load, so repeated resumes or uploads don't stack
        // dialogs and the field points at the one now showing.
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = DialogUtil.showWaitingDialog(activity, R.string.fanxing_waiting);
        UserConfig userConfig = UserConfig.getInstance();
        String uid = userConfig.getUserId();
        // The stored user id is passed for both arguments. The response arrives in
        // MyInfoUserCallback.
        new UserInfoProtocol(activity).request(uid, uid,
                new MyInfoUserCallback(this));
    }

    /**
     * Only a PhotoEvent with method "upload" triggers a reload. Null events and empty or other
     * methods are ignored.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (event != null && !TextUtils.isEmpty(event.method)) {
            if (event.method.equals("upload")) {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made on child screens show up here.
        loadUserInfo();
    }
}
