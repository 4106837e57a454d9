/*
 * Shows a paged, pull-to-refresh list of comments for the photo id taken from the "photo_id"
 * intent extra. It fetches pages through PhotoCommentListProtocol, and PhotoCommentLoadListener
 * gets the result and then calls one of the show methods to pick which of the four views is
 * visible. Replies and new comments go through a send dialog with a verification code image, and
 * each comment gets a reply, delete and copy dialog. The waiting dialog and toast fields are
 * shared with the request callbacks, which cancel or set them, and onDestroy closes whatever is
 * left.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.information.adapter.OnCommentReplyListener;
import com.zaltatro.fanxing.core.information.adapter.PhotoCommentAdapter;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoCommentProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.SendPhotoCommentProtocol;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

/**
 * 图片评论
 *
 */
public class PhotoCommentActivity extends BaseTitleActivity implements OnCommentReplyListener {
    private static final String TAG = PhotoCommentActivity.class.getSimpleName();

    /**
     * 加载中
     */
    View loadingView;

    /**
     * 刷新失败
     */
    View refreshView;

    /**
     * 暂无数据
     */
    View noDataView;

    /**
     * 评论列表
     */
    PullToRefreshListView listView;

    /**
     * 适配器
     */
    PhotoCommentAdapter adapter;

    /**
     * 图片加载器
     */
    FadeInImageLoader dataHelper;

    /**
     * Toast
     */
    Toast toast;

    /**
     * 弹层
     */
    Dialog loadingDialog;

    /**
     * 弹层
     */
    Dialog alertDialog;

    /**
     * 页码
     */
    int pageNo = 1;

    /**
     * 每页
     */
    private int pageSize = 20;

    /**
     * 加载状态
     */
    LoadState loadState = LoadState.NORMAL;

    /**
     * 图片ID
     */
    private String photoId = "";
    /**
     * 发送评论Dialog
     */
    private Dialog sendDialog;

    /**
     * 评论操作弹窗（回复、删除、复制）
     *
     * @param entity 评论
     * @return 弹窗
     */
    final Dialog createCommentActionDialog(PhotoCommentEntity entity) {
        // Each of the three listeners gets both the comment and this dialog, so an action can act
        // on that comment and close the dialog itself.
        Dialog dialog = new Dialog(context, R.style.Fanxing_Dialog);
        dialog.setContentView(R.layout.fanxing_information_leavemessage_alertdialog);
        configureDialog(dialog);
        TextView replyText = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_reply);
        TextView deleteText = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_delete);
        TextView copyText = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_copy);
        replyText.setOnClickListener(new ReplyClickListener(this, entity, dialog));
        deleteText.setOnClickListener(new DeleteCommentClickListener(this, entity, dialog));
        copyText.setOnClickListener(new CopyCommentClickListener(this, entity, dialog));
        return dialog;
    }

    /**
     * dialog控制
     *
     * @param dialog dialog
     */
    private void configureDialog(Dialog dialog) {
        // Both dialogs are sized from the current display width rather than from the layout.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LayoutParams params = dialog.getWindow().getAttributes();
        // Four fifths of the display width, computed in integers: a 1080 px display gives (1080 *
        // 4) / 5 = 864.
        params.width = (width << 2) / 5;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 删除评论
     *
     * @param commentId 评论ID
     */
    final void deleteComment(String commentId) {
        // The waiting dialog is stored in the shared field because CommentActionCallback cancels
        // it on both success and failure.
        this.loadingDialog = DialogUtil.showWaitingDialog(context, R.string.fanxing_waiting);
        new DeletePhotoCommentProtocol(context).request(commentId, new CommentActionCallback(this));
    }

    /**
     * 发送评论，ID为空或为负数时不发送
     *
     * @param id      ID
     * @param content 内容
     * @param code    验证码
     */
    final void sendComment(String id, String content, String code) {
        // An empty id or one beginning with "-" is dropped without a waiting dialog or request:
        // "-1" is skipped, "123" is sent.
        if (!TextUtils.isEmpty(id) && !id.startsWith("-")) {
            this.loadingDialog = DialogUtil.showWaitingDialog(context, R.string.fanxing_waiting);
            // Unlike deleteComment, the result goes to PhotoActionCallback rather than
            // CommentActionCallback.
            new SendPhotoCommentProtocol(context).request(id, content, code, new PhotoActionCallback(this));
        }
    }

    /**
     * 留言dialog
     *
     * @return 弹窗
     */
    private Dialog createSendDialog(String messageId, String user) {
        Dialog result;
        try {
            result = new Dialog(context, R.style.Fanxing_Dialog);
            result.setContentView(R.layout.fanxing_information_leavemessage_send);
            configureDialog(result);
            EditText editText = (EditText) result.findViewById(R.id.leavemessage_message_edit);
            EditText editCode = (EditText) result.findViewById(R.id.leavemessage_code_edit);
            ImageView codeImage = (ImageView) result.findViewById(R.id.leavemessage_code_image);
            Button buttonSend = (Button) result.findViewById(R.id.leavemessage_send_btn);
            Button buttonCancel = (Button) result.findViewById(R.id.leavemessage_cancle_btn);
            // For a reply the edit box is prefilled with a prefix and the cursor placed after it.
            // User "Tom" gives "回复Tom:", length 6, so the selection is at 6 and typing continues
            // after the colon.
            if (!TextUtils.isEmpty(user)) {
                String text = "回复" + user + ":";
                editText.setText(text);
                editText.setSelection(text.length());
            }

            // The verification code image is loaded under the "photodiscuss" key, and the user
            // types the code into editCode.
            CommonUtils.loadImage(context, codeImage, "photodiscuss");
            // The send listener gets both edit boxes, the dialog and the target id, so it can read
            // the text and code when tapped.
            buttonSend.setOnClickListener(new LeaveMessageClickListener(this, editText, editCode, result, messageId));
            buttonCancel.setOnClickListener(new SendCancelClickListener(this, result));
            codeImage.setOnClickListener(new PhotoDiscussClickListener(this, codeImage));
        } catch (Exception e) {
            // Any failure while building the dialog is logged, and null is returned instead of a
            // partly wired dialog.
            AppLogger.e(TAG, e.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * 显示发送评论对话框
     *
     * @param messageId 图片ID
     * @param user      用户名
     */
    final void showSendDialog(String messageId, String user) {
        // An earlier send dialog is dismissed first, so the field only ever refers to the latest
        // one, which onDestroy cancels.
        if (this.sendDialog != null) {
            this.sendDialog.dismiss();
            this.sendDialog = null;
        }

        this.sendDialog = this.createSendDialog(messageId, user);
        this.sendDialog.show();
    }

    /**
     * 加载
     */
    final void loadComments() {
        // Only a plain load swaps the screen to the loading view. A pull refresh or load-more
        // keeps the list visible while the request runs.
        if (this.loadState == LoadState.NORMAL) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.refreshView.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        }

        // NORMAL and REFRESH both restart at page one. Any other state requests the current pageNo
        // unchanged, for example page 3 when pageNo is 3, with pageSize 20.
        if (this.loadState == LoadState.NORMAL || this.loadState == LoadState.REFRESH) {
            this.pageNo = 1;
        }

        new PhotoCommentListProtocol(context).request(this.photoId, this.pageNo, this.pageSize, new PhotoCommentLoadListener(this));
    }

    /**
     * 刷新
     */
    final void refresh() {
        // Forcing NORMAL means refresh always shows the loading view and asks for page one,
        // whatever state the list was in.
        this.loadState = LoadState.NORMAL;
        this.loadComments();
    }

    /**
     * 显示暂无数据
     */
    final void showNoDataView() {
        // Each show method sets all four views, so exactly one of loading, retry, empty and list
        // is visible afterwards.
        this.loadingView.setVisibility(View.GONE);
        this.refreshView.setVisibility(View.GONE);
        this.noDataView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    final void showListView() {
        this.loadingView.setVisibility(View.GONE);
        this.refreshView.setVisibility(View.GONE);
        this.noDataView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示刷新失败
     */
    final void showRefreshView() {
        this.loadingView.setVisibility(View.GONE);
        this.refreshView.setVisibility(View.VISIBLE);
        this.noDataView.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
    }

    /**
     * @param photoId 图片ID
     * @param user    用户名
     */
    @Override
    public final void onReply(String photoId, String user) {
        // Called by the adapter. The id it passes becomes the send dialog's target and the user
        // name becomes the reply prefix.
        this.showSendDialog(photoId, user);
    }

    /**
     * 点击标题栏右侧按钮
     */
    @Override
    protected final void onTitleReady() {
        // The title bar's right button opens the send dialog on this photo with an empty user, so
        // no reply prefix is added.
        this.showSendDialog(this.photoId, "");
    }

    /**
     * 创建
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_common_listview_activity);
        // The photo id comes only from the intent, and every list request and send from the title
        // button uses it.
        this.photoId = getIntent().getStringExtra("photo_id");
        this.dataHelper = new FadeInImageLoader(context);
        // The adapter is built and given this activity as reply listener before it is attached to
        // the list below.
        this.adapter = new PhotoCommentAdapter(context, this.dataHelper);
        this.adapter.setOnReplyListener(this);
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = getString(R.string.fanxing_photo_comment_title);
        titleEntity.rightType = 5;
        titleEntity.rightImageRid = R.drawable.fanxing_my_leavemessage_send;
        this.applyTitleEntity(titleEntity);
        this.loadingView = findViewById(R.id.loading_view);
        this.refreshView = findViewById(R.id.refresh_view);
        this.noDataView = findViewById(R.id.nodata_view);
        this.listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // BOTH lets the list be pulled from the top and from the bottom, and both go to
        // CommentRefreshListener.
        this.listView.setMode(Mode.BOTH);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new CommentScrollListener(this));
        this.listView.setOnItemClickListener(new PhotoCommentItemClickListener(this));
        this.listView.setOnRefreshListener(new CommentRefreshListener(this));
        TextView refreshText = (TextView) this.refreshView.findViewById(R.id.refresh_text);
        // The retry text on the failure view restarts loading through RetryClickListener.
        refreshText.setOnClickListener(new RetryClickListener(this));
        // The first load runs last because loadComments changes the visibility of the views found
        // above.
        this.refresh();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each pending toast and dialog is cancelled here so none is left showing after the
        // activity window is gone.
        if (this.toast != null) {
            this.toast.cancel();
        }

        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
        }

        if (this.alertDialog != null) {
            this.alertDialog.cancel();
        }

        if (this.sendDialog != null) {
            this.sendDialog.cancel();
        }

    }
}
