/*
 * Handles a tap on a row of the follow list by opening that user's profile screen, with the user's
 * id in the "user_id" extra. Rows whose item is not a follow entry do nothing.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.protocol.user.entity.FollowUserEntity;

/**
 * Opens the profile of the tapped user (the list's header row gives no item).
 */
final class FollowItemClickListener implements AdapterView.OnItemClickListener {
    private InformationFollowActivity activity;

    FollowItemClickListener(InformationFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The type check also keeps the cast below from failing on a null item, since instanceof
        // is false for null.
        if (item instanceof FollowUserEntity) {
            Intent intent = new Intent(activity, InformationTaInfoActivity.class);
            intent.putExtra("user_id", ((FollowUserEntity) item).userId);
            activity.startActivity(intent);
        }
    }
}
