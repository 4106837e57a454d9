/*
 * Puts a ListView inside PullToRefreshBase and uses two hidden, centred TextViews as the pull
 * labels, added as non-selectable header and footer rows. The readiness checks compare the list's
 * first and last visible rows with its padding. showLabel sets a label's text and shows it, or
 * hides it when the text is null. setAdapter and the listener setters forward to the inner list.
 */
package com.zaltatro.fanxing.core.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-refresh ListView. The pull labels are the list's own header and footer rows, so item
 * positions in click callbacks count the header row first.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerLabel;

    private TextView footerLabel;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        headerLabel = label(context);
        footerLabel = label(context);
        // Each label sits in its own FrameLayout row. The false argument makes the header and
        // footer rows not selectable, and both are added here, before setAdapter can run.
        list.addHeaderView(wrap(context, headerLabel), null, false);
        list.addFooterView(wrap(context, footerLabel), null, false);
        return list;
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        // Starts hidden, so an idle list shows no label.
        label.setVisibility(View.GONE);
        return label;
    }

    private static View wrap(Context context, View child) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(child);
        return frame;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        // Ready at the top when the first row, the header, is visible and its top has not scrolled
        // above the top padding. An empty list counts as ready.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        int count = list.getChildCount();
        // getCount includes the header and footer rows, so this needs the footer row visible with
        // its bottom inside the bottom padding.
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && (count == 0 || list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showLabel(boolean start, CharSequence text) {
        TextView label = start ? headerLabel : footerLabel;
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }
}
