/*
 * Opens an action dialog for the tapped comment in PhotoCommentActivity, first dismissing any
 * previous one so only one is kept in activity.alertDialog.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

final class PhotoCommentItemClickListener implements AdapterView.OnItemClickListener {

    private PhotoCommentActivity activity;

    PhotoCommentItemClickListener(PhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One is subtracted from the list position before asking the adapter, so position 1 maps
        // to the first comment. A null entity means no dialog is opened.
        PhotoCommentEntity entity = activity.adapter.getItem(position - 1);
        if (entity != null) {
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
                activity.alertDialog = null;
            }
            activity.alertDialog = activity.createCommentActionDialog(entity);
            activity.alertDialog.show();
        }
    }
}
