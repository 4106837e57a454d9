/*
 * Adds pull-to-refresh to a child view that the subclass creates. onInterceptTouchEvent watches
 * moves and takes the gesture once the finger has passed the touch slop towards a side that the
 * mode allows and the subclass reports as ready. onTouchEvent then updates that side's label while
 * the finger moves. On release it either starts a refresh and tells the listener, or hides the
 * label. While a refresh runs no new pull is taken, until onRefreshComplete clears the flag and
 * both labels.
 */
package com.zaltatro.fanxing.core.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A view that refreshes when pulled down at its start or up at its end (as its Mode allows). A
 * pull longer than the threshold starts the refresh; the listener is told, and the owner calls
 * onRefreshComplete when the load is done. The subclass shows the pull's label.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;

    private Mode mode = Mode.PULL_FROM_START;

    private OnRefreshListener2<T> listener;

    /**
     * Set when a pull is released past the threshold; until onRefreshComplete clears it, moves are
     * not tested for a new pull.
     */
    private boolean refreshing = false;

    /**
     * The Y of the last ACTION_DOWN; both the slop test and the threshold test measure from here.
     */
    private float downY;

    /** 1 while pulling from the start, -1 from the end, 0 otherwise. */
    private int pull = 0;

    private final int touchSlop;

    /**
     * 60dp in pixels; for example, density 3 gives 180 px.
     */
    private final int threshold;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Runs inside this constructor, before the subclass's field initialisers. A subclass field
        // set in the factory must therefore not have an initialiser of its own, or the initialiser
        // would overwrite it.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows text at the start or the end; null hides it. */
    protected abstract void showLabel(boolean start, CharSequence text);

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showLabel(true, null);
        showLabel(false, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Each gesture starts with no pull decided.
            pull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = ev.getY() - downY;
            // A pull down needs a mode that allows the start and a child that reports it is at its
            // start. A pull up mirrors this for the end.
            if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                pull = 1;
            } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                pull = -1;
            }
        }
        // Once pull is set, the rest of the gesture goes to onTouchEvent instead of the child.
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pull == 0) {
            return super.onTouchEvent(ev);
        }
        boolean start = pull > 0;
        // Measured from the down point in either direction, so the same threshold holds for both
        // sides.
        boolean far = Math.abs(ev.getY() - downY) > threshold;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The first string is shown once the pull is past the threshold; before that, the
            // start or end pull text is shown.
            showLabel(start, far ? "松开刷新" : start ? "下拉刷新" : "上拉加载更多");
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cleared on both release and cancel. A cancel, a release short of the threshold or a
            // missing listener only hides the label and starts no refresh.
            pull = 0;
            if (far && ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
                refreshing = true;
                showLabel(start, "正在加载...");
                if (start) {
                    listener.onPullDownToRefresh(this);
                } else {
                    listener.onPullUpToRefresh(this);
                }
            } else {
                showLabel(start, null);
            }
        }
        return true;
    }
}
