/*
 * Shows a paged list of leave messages for the user whose id comes in the "uid" intent extra, and
 * lets the viewer post, reply to, delete or copy messages through dialogs. onCreate sets up the
 * title bar, the pull-to-refresh list and its listeners, then calls reload. reload resets
 * loadState to NORMAL and requests page 1 through MessageListProtocol. The static helpers take the
 * activity as a parameter, so the callback and listener classes in this package can switch between
 * the loading, error, empty and list views and start send or delete requests. Those requests store
 * their waiting dialog in waitingDialog, which onDestroy cancels along with any open dialogs.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.LoadState;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshBase;
import com.zaltatro.fanxing.core.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaltatro.fanxing.core.information.adapter.LeaveMessageAdapter;
import com.zaltatro.fanxing.core.information.adapter.ReplyListener;
import com.zaltatro.fanxing.core.protocol.message.DeleteMessageProtocol;
import com.zaltatro.fanxing.core.protocol.message.MessageListProtocol;
import com.zaltatro.fanxing.core.protocol.message.SendMessageProtocol;
import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

public class InformationLeaveMessageActivity extends BaseTitleActivity implements ReplyListener {


    /**
     * Log tag used when building the reply dialog throws.
     */
    private final static String TAG = InformationLeaveMessageActivity.class.getSimpleName();
    /**
     * 用户编号
     */
    private String userId;
    /**
     * 显示点击回复留言dialog
     * userId回复给用户id，rickName:回复给用户name.
     */
    final void showReplyDialog(String userId,String rickName){
        // Only one reply dialog is tracked at a time: the previous one is dismissed and dropped
        // before a new one is built for the given target.
        if(replyDialog != null){
            replyDialog.dismiss();
            replyDialog = null;
        }
        replyDialog = createReplyDialog(userId,rickName);
        replyDialog.show();
    }
    /**
     * 显示点击回复留言dialog
     */
    private Dialog replyDialog;

    @Override
    public final void onReply(String userId, String rickName) {
        // LeaveMessageAdapter calls this when a row's reply is tapped, because onCreate registers
        // the activity with setReplyListener(this).
        showReplyDialog(userId, rickName);
    }

    /**
     * Cancelled in onDestroy if it is still set.
     */
    Dialog alertDialog;
    /**
     * Number of messages asked for per request; it is passed with page to MessageListProtocol.
     */
    private int pageSize = 20;
    /**
     * 视图类型
     * 1:自己的留言板
     * 2:他人的留言板
     */
    private int viewType = 1;
    /**
     * 留言操作对话框（回复、删除、复制）
     */
    static Dialog createActionDialog(InformationLeaveMessageActivity activity, MessageEntity entity) {
        // Each of the three options gets its own listener holding the activity, the message and
        // this dialog. The caller must show the returned dialog.
        Dialog dialog = new Dialog(activity.context, R.style.Fanxing_Dialog);
        dialog.setContentView(R.layout.fanxing_information_leavemessage_alertdialog);
        // Besides sizing the dialog, this makes it closable with back or by touching outside it.
        activity.setDialogSize(dialog);
        TextView replyView = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_reply);
        TextView deleteView = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_delete);
        TextView copyView = (TextView) dialog.findViewById(R.id.leavemessage_alertdialog_copy);
        replyView.setOnClickListener(new LeaveMessageAlertReplyListener(activity, entity, dialog));
        deleteView.setOnClickListener(new LeaveMessageAlertDeleteListener(activity, entity, dialog));
        copyView.setOnClickListener(new LeaveMessageAlertCopyListener(activity, entity, dialog));
        return dialog;
    }
    /**
     * 设置dialog大小
     * @param alertDialog 的dialog
     */
    private void setDialogSize(Dialog alertDialog) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        // Four fifths of the screen width, using integer math: shifting left by 2 multiplies by 4
        // before dividing by 5. For example, 1080 px becomes 4320 / 5 = 864.
        p.width = (width << 2) / 5;
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }
    /**
     * 删除留言
     */
    static void deleteMessage(InformationLeaveMessageActivity activity, String messageId) {
        // The waiting dialog is kept on the activity so the delete callback or onDestroy can
        // cancel it.
        activity.waitingDialog = DialogUtil.showWaitingDialog(activity.context, R.string.fanxing_waiting);
        new DeleteMessageProtocol(activity.context).delete(messageId, new LeaveMessageDeleteCallback(activity));
    }
    /**
     * 发送留言，用户编号为空或以"-"开头时不发送
     */
    static void sendMessage(InformationLeaveMessageActivity activity, String userId, String content, String code) {
        // A null or empty id, or one starting with "-", means nothing is sent and no waiting
        // dialog or message is shown.
        if (!TextUtils.isEmpty(userId) && !userId.startsWith("-")) {
            activity.waitingDialog = DialogUtil.showWaitingDialog(activity.context, R.string.fanxing_waiting);
            // content and code are passed to the protocol as given; the result goes to
            // LeaveMessageSendCallback.
            new SendMessageProtocol(activity.context).send(userId, content, code, new LeaveMessageSendCallback(activity));
        }
    }
    /**
     * 加载对话框
     * @param userId 回复给用户编号
     * @param rickName 回复给用户名称
     */
    private Dialog createReplyDialog(final String userId,String rickName) {
        // On any exception during setup, the error is logged and null is returned instead of a
        // dialog.
        Dialog dlg = null;
        try{
            dlg = new Dialog(context, R.style.Fanxing_Dialog);
            dlg.setContentView(R.layout.fanxing_information_leavemessage_send);
            setDialogSize(dlg);
            final EditText etMsg = (EditText)dlg.findViewById(R.id.leavemessage_message_edit);
            final EditText etCode = (EditText)dlg.findViewById(R.id.leavemessage_code_edit);
            final ImageView ivCode = (ImageView)dlg.findViewById(R.id.leavemessage_code_image);
            final Button btnOK = (Button)dlg.findViewById(R.id.leavemessage_send_btn);
            final Button btnCancle = (Button)dlg.findViewById(R.id.leavemessage_cancle_btn);
            // With a name, the field is prefilled with "回复<name>:" and the cursor is placed at its
            // end so typed text follows the prefix. An empty name, as from onTitleReady, leaves
            // the field blank.
            if(!TextUtils.isEmpty(rickName)){
                String name = "回复"+rickName+":";
                etMsg.setText(name);
                etMsg.setSelection(name.length());
            }
            // Loads the verification image under the key "message"; tapping the image reloads it
            // through LeaveMessageReplyCodeListener.
            CommonUtils.loadImage(context,ivCode,"message");
            // 确定
            btnOK.setOnClickListener(new LeaveMessageReplySendListener(this,etMsg,etCode,dlg,userId));
            // 取消
            btnCancle.setOnClickListener(new LeaveMessageReplyCancelListener(this,dlg));
            // 点击刷新验证码
            ivCode.setOnClickListener(new LeaveMessageReplyCodeListener(this,ivCode));
        } catch (Exception e) {
            AppLogger.e(TAG, e.getMessage());
            dlg = null;
        }
        return dlg;
    }

    /**
     * 当前页
     */
    int page = 1;
    /**
     * 加载状态
     */
    LoadState loadState = LoadState.NORMAL;
    /**
     * 图片加载工具
     */
    FadeInImageLoader imageLoader;
    /**
     * 留言列表适配器
     */
    LeaveMessageAdapter messageAdapter;
    /**
     * 正在加载界面
     */
    View loadingView;
    /**
     * 错误提示界面
     */
    View refreshView;
    /**
     * 空数据提示界面
     */
    View noDataView;
    /**
     * 留言列表控件
     */
    PullToRefreshListView listView;
    /**
     * toast
     */
    Toast toast;
    /**
     * 请稍候对话框
     */
    Dialog waitingDialog;
    /**
     * 加载留言列表数据
     */
    final void loadMessages(){
        // Only a NORMAL load, as started by reload, hides everything behind the loading view.
        // REFRESH and LOADMORE keep the current screen while the request runs.
        if (loadState == LoadState.NORMAL) {
            loadingView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // NORMAL and REFRESH always restart at page 1. LOADMORE reuses the current page value,
        // which this method does not change.
        if (loadState == LoadState.NORMAL || loadState == LoadState.REFRESH) {
            page = 1;
        }
        // The result goes to LeaveMessageListCallback, which holds this activity and can call the
        // static state helpers.
        new MessageListProtocol(context).load(userId, page,pageSize, new LeaveMessageListCallback(this));
    }
    /**
     * 重新加载
     */
    final void reload() {
        // Forcing NORMAL makes loadMessages show the loading view and request page 1.
        loadState = LoadState.NORMAL;
        loadMessages();
    }
    /**
     * 显示空数据界面
     */
    static void showEmptyState(InformationLeaveMessageActivity activity) {
        // Each state helper, like the NORMAL branch of loadMessages, leaves exactly one of the
        // four views visible.
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }
    /**
     * 显示留言列表
     */
    static void showContentState(InformationLeaveMessageActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.GONE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }
    /**
     * 显示错误提示界面
     */
    static void showErrorState(InformationLeaveMessageActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshView.setVisibility(View.VISIBLE);
        activity.noDataView.setVisibility(View.GONE);
        activity.listView.setVisibility(View.GONE);
    }
    /**
     * 显示给当前留言板用户留言的对话框
     */
    @Override
    protected final void onTitleReady() {
        // Opens the reply dialog addressed to the board owner's userId, with an empty name so no
        // reply prefix is added.
        showReplyDialog(userId,"");
    }
    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fanxing_common_listview_activity);
        // The "uid" extra must be present, since it is dereferenced on the next line. It is
        // compared case-insensitively with the logged-in user: a match gives viewType 1 (own
        // board), otherwise 2.
        userId = getIntent().getStringExtra("uid");
        viewType = userId.equalsIgnoreCase(UserConfig.getInstance().getUserId())?1:2;
        imageLoader = new FadeInImageLoader(context);
        messageAdapter = new LeaveMessageAdapter(context, imageLoader);
        messageAdapter.setReplyListener(this);
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        // viewType only chooses the title text here.
        if(viewType == 1){
            titleEntity.title = getString(R.string.fanxing_my_information_leavemessage_title);
        }else if(viewType == 2){
            titleEntity.title = getString(R.string.fanxing_ta_information_table_msg);
        }
        titleEntity.rightType = 5;
        titleEntity.rightImageRid = R.drawable.fanxing_my_leavemessage_send;
        applyTitleEntity(titleEntity);
        loadingView = findViewById(R.id.loading_view);
        refreshView = findViewById(R.id.refresh_view);
        noDataView = findViewById(R.id.nodata_view);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Mode.BOTH allows pulling at both ends of the list; the pulls are handled by
        // LeaveMessageRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(new LeaveMessageScrollListener(this));
        listView.setOnItemClickListener(new LeaveMessageItemClickListener(this));
        listView.setOnRefreshListener(new LeaveMessageRefreshListener(this));
        ((TextView) refreshView.findViewById(R.id.refresh_text)).setOnClickListener(new LeaveMessageRefreshClickListener(this));
        // reload runs last because loadMessages uses the views found just above.
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the toast and every tracked dialog so none is left showing after the activity is
        // destroyed.
        if (toast != null) {
            toast.cancel();
        }

        if (waitingDialog != null) {
            waitingDialog.cancel();
        }

        if (alertDialog != null) {
            alertDialog.cancel();
        }

        if (replyDialog != null) {
            replyDialog.cancel();
        }
    }

}
