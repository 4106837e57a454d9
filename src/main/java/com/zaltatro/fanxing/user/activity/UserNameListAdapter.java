/*
 * Supplies the rows of the remembered-username popup. It reads LoginActivity.userNames on every
 * call rather than keeping its own list, so it reflects whatever list the popup was opened with; a
 * null list counts as zero rows.
 */
package com.zaltatro.fanxing.user.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class UserNameListAdapter extends BaseAdapter {
    private LoginActivity loginActivity;

    UserNameListAdapter(LoginActivity activity) {
        loginActivity = activity;
    }

    private String getUserNameAt(int position) {
        if (loginActivity.userNames != null) {
            return loginActivity.userNames.get(position);
        }
        return null;
    }

    @Override
    public final int getCount() {
        if (loginActivity.userNames != null) {
            return loginActivity.userNames.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return getUserNameAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a new row is inflated; the item layout's
        // root must be a TextView for this cast. New rows get a fixed 40dp height, the same figure
        // LoginUserListClickListener multiplies by to size the popup.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(loginActivity.context).inflate(
                    R.layout.fanxing_login_user_name_list_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(
                    loginActivity.context, 40.0F)));
        }
        String userName = getUserNameAt(position);
        view.setText(userName);
        return view;
    }
}
