/*
 * Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.PullToRefreshBase:
 * a list or grid (the refreshable view) with a label above and below it. A pull down at the top
 * (or, in PULL_UP_TO_REFRESH mode, up at the bottom) past a threshold and a release start a
 * refresh: the listener is called and the label shows until onRefreshComplete. When a scroll
 * stops with the last item in view, the OnLastItemVisibleListener is called.
 * Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Only two modes exist in this stub; the library's Mode also has others, such as BOTH and
	 * DISABLED, and the two here are its older names for pulling from the start and from the end.
	 */
	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The label above (start) or below (end) the refreshable view. */
	private static class LoadingLayout implements ILoadingLayout {
		final TextView view;
		CharSequence pull = "Pull to refresh...", release = "Release to refresh...",
				refreshing = "Loading...";

		LoadingLayout(Context context) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			view.setVisibility(View.GONE);
		}

		public void setPullLabel(CharSequence label) {
			pull = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshing = label;
		}

		public void setReleaseLabel(CharSequence label) {
			release = label;
		}

		void show(CharSequence label) {
			view.setText(label);
			view.setVisibility(label == null ? View.GONE : View.VISIBLE);
		}
	}

	private final T mRefreshableView;
	private final LoadingLayout start, end;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible, pulling, refreshing;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		start = new LoadingLayout(context);
		end = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the same attributes; it gets its own id.
		mRefreshableView.setId(android.R.id.list);
		addView(start.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(end.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				lastItemVisible = totalCount > 0 && first + visibleCount >= totalCount - 1;
			}

			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/**
	 * Both kinds of listener are kept here, and a set OnRefreshListener wins over an
	 * OnRefreshListener2 when a refresh starts; the library instead clears the other kind whenever
	 * one is set.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The library's pull-direction arrow; this stand-in draws none. */
	public void setShowIndicator(boolean showIndicator) {
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) start.setPullLabel(label);
				if (includeEnd) end.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) start.setRefreshingLabel(label);
				if (includeEnd) end.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) start.setReleaseLabel(label);
				if (includeEnd) end.setReleaseLabel(label);
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		loading().show(null);
	}

	private LoadingLayout loading() {
		return mode == Mode.PULL_DOWN_TO_REFRESH ? start : end;
	}

	/** How far the pointer moved in the pull direction. */
	private float pullDistance(MotionEvent ev) {
		float dy = ev.getY() - downY;
		return mode == Mode.PULL_DOWN_TO_REFRESH ? dy : -dy;
	}

	private boolean isReadyForPull() {
		T v = mRefreshableView;
		if (v.getCount() == 0) {
			return true;
		}
		if (mode == Mode.PULL_DOWN_TO_REFRESH) {
			View first = v.getChildAt(0);
			return v.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= v.getPaddingTop());
		}
		View last = v.getChildAt(v.getChildCount() - 1);
		return v.getLastVisiblePosition() == v.getCount() - 1
				&& (last == null || last.getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !refreshing) {
			float d = pullDistance(ev);
			pulling = d > touchSlop && d > Math.abs(ev.getX() - downX) && isReadyForPull();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		float d = pullDistance(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			loading().show(d > threshold ? loading().release : loading().pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (d > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				loading().show(loading().refreshing);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				} else if (onRefreshListener2 != null && mode == Mode.PULL_DOWN_TO_REFRESH) {
					onRefreshListener2.onPullDownToRefresh(this);
				} else if (onRefreshListener2 != null) {
					onRefreshListener2.onPullUpToRefresh(this);
				}
			} else {
				loading().show(null);
			}
			break;
		}
		return true;
	}
}
