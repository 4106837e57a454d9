/*
 * Pages through a photo list passed in the intent, showing "n/total" in the title and the like and
 * comment counts for the photo at position. Like, unlike and delete send requests for the current
 * photo's id, and open login instead when the user is logged out. Delete and its divider are
 * hidden when the intent's user id differs from the logged-in user's. A "change" event replaces
 * the list, rebuilds the pager only when needed and then redraws the title and counts.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.information.adapter.PhotoPagerAdapter;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.CancelPraiseProtocol;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PraisePhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoInfoEntity;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;

import java.util.List;

/**
 * 图片详情界面
 */
public class PhotoGalleryActivity extends BaseTitleActivity {
    private static final String TAG = PhotoGalleryActivity.class.getSimpleName();

    /**
     * Viewpager
     */
    ViewPager viewPager;

    /**
     * 赞
     */
    TextView zanText;

    /**
     * ViewPager的适配器
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * 图片列表
     */
    List<PhotoInfoEntity> photos;
    /**
     * PopupWindow
     */
    PopupWindow popupWindow;
    /**
     * 图片加载器
     */
    FadeInImageLoader imageLoader;
    /**
     * Toast
     */
    Toast toast;
    /**
     * 当前位置
     */
    int position = 0;
    /**
     * 角色：1表示自己，2表示他人
     */
    private int viewerRole = 1;
    /**
     * 上次点击时间
     */
    long lastClickTime = 0;
    /**
     * 数据改变
     */
    boolean dataChanged = false;
    /**
     * 图片所属用户ID
     */
    private String userId;
    /**
     * 分割线
     */
    private View bottomDividerLine;
    /**
     * 赞
     */
    private LinearLayout zanLayout;
    /**
     * 评论
     */
    private LinearLayout commentLayout;
    /**
     * 评论数
     */
    private TextView commentText;
    /**
     * 保存
     */
    private LinearLayout saveLayout;
    /**
     * 删除
     */
    private LinearLayout deleteLayout;

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = this.buildPageTitle();
        titleEntity.rightType = 5;
        titleEntity.rightImageRid = R.drawable.fanxing_photo_more_bg;
        this.applyTitleEntity(titleEntity);
    }

    /**
     * 构建标题
     *
     * @return 标题
     */
    final String buildPageTitle() {
        // Position is zero-based, so position 2 in a list of 10 gives "3/10".
        return (this.position + 1) + "/" + this.photos.size();
    }

    /**
     * 更新操作按钮信息
     */
    final void updateActions() {
        // The like button is selected when hasParise equals "1", in any case. A count of 0 shows
        // the like label, and 7 shows "7".
        this.zanText.setSelected("1".equalsIgnoreCase(this.photos.get(this.position).hasParise));
        int count = this.photos.get(this.position).praiseCount;
        CharSequence countStr = count > 0 ? String.valueOf(count) : this.getResources().getText(R.string.fanxing_photo_zan);
        this.zanText.setText(countStr);
        count = this.photos.get(this.position).discussCount;
        // The comment label appears only for a count of exactly zero. Any other value, negative
        // ones included, is shown as a number.
        CharSequence discountStr = count == 0 ? this.getResources().getText(R.string.fanxing_photo_pinglun) : String.valueOf(count);
        this.commentText.setText(discountStr);
    }

    /**
     * 修正图片的位置
     *
     * @return 位置
     */
    final int clampPosition() {
        // A negative position becomes 0.
        if (this.position < 0) {
            this.position = 0;
        }

        // A position past the end also goes to 0, not to the last page. Being on index 4 when the
        // list shrinks to 3 items lands on index 0. With a null list only the negative check
        // applies.
        if (this.photos != null && this.position >= this.photos.size()) {
            this.position = 0;
        }

        return this.position;
    }

    /**
     * 赞当前图片，未登录时跳转登录
     */
    final void praisePhoto() {
        // Like, unlike and delete all check login first. A logged-out user is sent to login and no
        // request is made.
        if (!LoginManager.isLoggedIn()) {
            LoginManager.login(this.activity);
        } else {
            new PraisePhotoProtocol(context)
                    .request(this.photos.get(this.position).photoId, new PraiseCallback(this));
        }
    }

    /**
     * 取消赞当前图片，未登录时跳转登录
     */
    final void cancelPraise() {
        if (!LoginManager.isLoggedIn()) {
            LoginManager.login(this.activity);
        } else {
            new CancelPraiseProtocol(context)
                    .request(this.photos.get(this.position).photoId, new CancelPraiseCallback(this));
        }
    }

    /**
     * 删除当前图片，未登录时跳转登录
     */
    final void deletePhoto() {
        if (!LoginManager.isLoggedIn()) {
            LoginManager.login(this.activity);
        } else {
            new DeletePhotoProtocol(context)
                    .request(this.photos.get(this.position).photoId, new DeletePhotoCallback(this));
        }
    }

    /**
     * 点击标题栏右侧按钮，显示更多弹层
     */
    @Override
    protected final void onTitleReady() {
        // Nothing happens when the title has no right image, because the popup needs it as its
        // anchor.
        if (this.rightImage != null) {
            View anchor = this.rightImage;
            int[] popupPosition = new int[2];
            int popWidth = this.getResources()
                    .getDimensionPixelOffset(R.dimen.fanxing_popupWindow_width);
            anchor.getLocationOnScreen(popupPosition);
            View layout = View.inflate(context, R.layout.fanxing_feedback_pop_layout, null);
            TextView feedbackText = (TextView) layout.findViewById(R.id.feedback_text);
            feedbackText.setOnClickListener(new FeedbackClickListener(this));
            //set view to popupwindow
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                // A popup still showing is dismissed before a new one replaces the field, so a
                // repeated tap leaves no earlier popup open with no reference to it.
                this.popupWindow.dismiss();
            }
            this.popupWindow = new PopupWindow(layout, popWidth, LayoutParams.WRAP_CONTENT);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            // An empty background is set with outside touch so the popup can be dismissed by
            // touching outside it.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The popup drops below the title's right image, shifted 10 px to the left.
            this.popupWindow.showAsDropDown(anchor, -10, 0);
        }
    }

    /**
     * 创建
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fanxing_photo_gallery_activity);

        this.userId = this.getIntent().getStringExtra("user_id");
        // Role 1 is used when the photos' owner id matches the logged-in user id, ignoring case.
        // Otherwise role 2 is used.
        this.viewerRole = this.userId.equalsIgnoreCase(UserConfig.getInstance().getUserId()) ? 1 : 2;
        // The extra key is read exactly as "photo_postion", so the sender must use that spelling.
        this.position = this.getIntent().getIntExtra("photo_postion", 0);
        this.photos = (List<PhotoInfoEntity>) this.getIntent().getSerializableExtra("photo_list");
        this.imageLoader = new FadeInImageLoader(context);
        this.pagerAdapter = new PhotoPagerAdapter(this.fragmentManager, this.imageLoader);
        this.pagerAdapter.setPhotos(this.photos);

        this.bottomDividerLine = this.findViewById(R.id.photo_bottom_dividerline3);

        this.zanLayout = (LinearLayout) this.findViewById(R.id.photo_zan_layout);
        this.zanText = (TextView) this.findViewById(R.id.photo_zan_text);

        this.commentLayout = (LinearLayout) this.findViewById(R.id.photo_pinglun_layout);
        this.commentText = (TextView) this.findViewById(R.id.photo_pinglun_text);

        this.saveLayout = (LinearLayout) this.findViewById(R.id.photo_save_layout);

        this.deleteLayout = (LinearLayout) this.findViewById(R.id.photo_delete_layout);

        this.viewPager = (ViewPager) this.findViewById(R.id.pager);
        // Up to three pages on each side of the current one are kept alive.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The starting page is set before the change listener is attached, so this first jump does
        // not reach the listener. The position field already holds the same value.
        this.viewPager.setCurrentItem(this.position);
        this.viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
        this.zanLayout.setOnClickListener(new ZanClickListener(this));
        this.commentLayout.setOnClickListener(new CommentClickListener(this));
        this.saveLayout.setOnClickListener(new SaveClickListener(this));
        this.deleteLayout.setOnClickListener(new DeletePhotoClickListener(this));
        // 角色控制
        if (this.viewerRole == 2) {
            // Viewers who do not own the photos lose the delete action and the divider beside it.
            this.deleteLayout.setVisibility(View.GONE);
            this.bottomDividerLine.setVisibility(View.GONE);
        }
        // 刷新标题
        this.refreshTitle();
        // 更新赞、评论
        this.updateActions();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.toast != null) {
            // The toast and any open popup are closed so neither outlives the activity.
            this.toast.cancel();
        }
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * 事件
     *
     * @param event 事件
     */
    public void onEventMainThread(PhotoGalleyEvent event) {
        if (event != null && !TextUtils.isEmpty(event.method)) {
            if ("change".equals(event.method)) {
                if (event != null && event.param != null
                        && event.param instanceof PhotoListInfoEntity) {
                    PhotoListInfoEntity result = (PhotoListInfoEntity) event.param;
                    // The new list replaces the old one even when dataChanged is false. Title and
                    // counts are then read from it, so the pages follow it when its length differs.
                    this.photos = result.list;
                    if (this.photos != null) {
                        // The adapter is given the new list only when dataChanged is set or the
                        // number of photos differs from the pager's count. A list of the same
                        // length with dataChanged false keeps the current pages.
                        if (this.dataChanged || this.photos.size() != this.pagerAdapter.getCount()) {
                            this.pagerAdapter.setPhotos(this.photos);
                            // The position is clamped before the jump so it is valid for the new
                            // list. The title and counts below read the same clamped index.
                            this.viewPager.setCurrentItem(this.clampPosition());
                        }
                        this.refreshTitle();
                        this.updateActions();
                    }

                }
            }
        }
    }

}
