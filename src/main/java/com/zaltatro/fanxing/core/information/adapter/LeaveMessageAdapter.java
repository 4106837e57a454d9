/*
 * Fills each message row from a MessageEntity and passes reply taps to the ReplyListener last
 * given to setReplyListener. The listener field is read when the button is tapped, not when the
 * row is bound. A listener set after the list is already showing still takes effect, and with none
 * set a tap does nothing. Rows recycle the inflated message item layout.
 */
package com.zaltatro.fanxing.core.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

/**
 * 留言列表的适配器: writer, time, text, and a reply button (through the ReplyListener).
 */
public final class LeaveMessageAdapter extends BaseListAdapter<MessageEntity> {
    private FadeInImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Optional and may stay null, which the click handler checks before each call.
     */
    private ReplyListener replyListener;

    public LeaveMessageAdapter(Context context, FadeInImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fanxing_information_message_item, null);
        }
        final MessageEntity item = getItem(position);
        imageLoader.displayImage((ImageView) convertView.findViewById(R.id.info_item_logo), item.userLogo,
                R.drawable.fanxing_user_head_default);
        ((TextView) convertView.findViewById(R.id.info_item_name)).setText(item.nickName);
        ((TextView) convertView.findViewById(R.id.info_item_time)).setText(item.addTime);
        ((TextView) convertView.findViewById(R.id.info_item_content)).setText(item.content);
        // A new listener is attached on every bind, so a recycled row replies to the item it now
        // shows and not to the item it was first bound to. The final item is captured for that
        // purpose.
        convertView.findViewById(R.id.info_item_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // Passes the writer's user id and nickname, so the reply goes to a person and
                    // not to the message.
                    replyListener.onReply(item.userId, item.nickName);
                }
            }
        });
        return convertView;
    }
}
