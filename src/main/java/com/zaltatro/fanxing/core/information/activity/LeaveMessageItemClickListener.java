/*
 * Row-tap handler of the message board. For a row holding a message, it replaces the activity's
 * single shared alertDialog with a new action dialog built for that message, and shows it.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.protocol.message.entity.MessageEntity;

/**
 * Opens the reply / delete / copy dialog of the tapped message, closing any earlier one.
 */
final class LeaveMessageItemClickListener implements AdapterView.OnItemClickListener {
    private InformationLeaveMessageActivity activity;

    LeaveMessageItemClickListener(InformationLeaveMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MessageEntity) {
            // The field holds only the latest dialog, so dismissing the old one first keeps at
            // most one action dialog open at a time.
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
            activity.alertDialog = InformationLeaveMessageActivity.createActionDialog(activity, (MessageEntity) item);
            activity.alertDialog.show();
        }
    }
}
