/*
 * Row-tap handler of the subscription list. For a row holding a star notice, it opens that star's
 * profile screen with the star's userId in the "user_id" extra, the same key the follow list uses.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

/**
 * Opens the profile of the tapped star.
 */
final class SubscribeItemClickListener implements AdapterView.OnItemClickListener {
    private InformationSubscribeActivity activity;

    SubscribeItemClickListener(InformationSubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Other items are skipped, and the check also keeps the cast from failing on a null item.
        if (item instanceof UserStarNoticeEntity) {
            Intent intent = new Intent(activity, InformationTaInfoActivity.class);
            intent.putExtra("user_id", ((UserStarNoticeEntity) item).userId);
            activity.startActivity(intent);
        }
    }
}
