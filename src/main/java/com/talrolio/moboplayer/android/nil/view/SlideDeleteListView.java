/*
 * ListView where a horizontal swipe on a row slides in a hidden delete button, and a later swipe
 * slides it out again; tapping the button passes the row position to a RemoveListener.
 * dispatchTouchEvent records the down point and the target row, and flags a gesture as a swipe.
 * onTouchEvent then starts the show or hide animation. The animation listeners clear isResponse
 * and isObstruct, so a gesture starts at most one animation; ACTION_UP sets isObstruct again.
 * setDeleteButtonId must be called before touches arrive, because every row lookup uses that id.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideDeleteListView extends ListView {

	private int downX;
	private int downY;
	/**
	 * Adapter position of the touched row, or of the row whose delete button is still open; the
	 * button's click handler reports it.
	 */
	public int slidePosition;
	/**
	 * preSlidePosition and preItemView remember the last row that became the target, so an open
	 * button stays the target of the next gesture.
	 */
	public int preSlidePosition;
	private Scroller scroller;
	/**
	 * Compared with the horizontal velocity in pixels per second, because getScrollVelocity
	 * computes over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private VelocityTracker velocityTracker;
	/**
	 * This flag is static, so every instance of the list reads and writes the same value.
	 */
	public static boolean isSlide = false;
	/**
	 * False from the start to the end of a show or hide animation, so moves during an animation
	 * start nothing new.
	 */
	private boolean isResponse = true;
	/**
	 * Cleared when an animation starts and set again only on ACTION_UP, which limits each gesture
	 * to one animation.
	 */
	private boolean isObstruct = true;
	private int mTouchSlop;
	private View preItemView;
	private int deleteButtonId = 0;
	public interface RemoveListener {
		public void removeItem(int position);

	}

	RemoveListener mRemoveListener = null;
	private View itemView;

	public void setRemoveListener(RemoveListener mRemoveListener) {
		this.mRemoveListener = mRemoveListener;
	}

	public SlideDeleteListView(Context context) {
		this(context, null);
	}

	public SlideDeleteListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		initAnimation();
	}
	/**
	 * Each list builds its own animations in its constructor. Their listeners therefore act on
	 * that list.
	 */
	private Animation scaleHideAnimation ;
	private Animation scaleShowAnimation ;
	private void initAnimation() {
		// Moves the button from its own position to one full width to the right over 250 ms, out
		// of view.
		scaleHideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scaleHideAnimation.setDuration(250);
		scaleHideAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				SlideDeleteListView.this.isResponse=false;
				SlideDeleteListView.this.isObstruct=false;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				SlideDeleteListView.isSlide=false;
				SlideDeleteListView.this.isResponse=true;
				// The button is hidden and made unclickable only after the slide finishes, so it
				// stays drawn during the animation.
				itemView.findViewById(deleteButtonId).setVisibility(
						View.GONE);
				itemView.findViewById(deleteButtonId).setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Mirror of the hide animation: the button enters from one width to the right and ends in
		// place.
		scaleShowAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scaleShowAnimation.setDuration(250);

		scaleShowAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				SlideDeleteListView.this.isResponse=false;
				SlideDeleteListView.this.isObstruct=false;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				SlideDeleteListView.this.isResponse=true;
				itemView.findViewById(deleteButtonId).setVisibility(
						View.VISIBLE);
				itemView.findViewById(deleteButtonId).setClickable(true);
				// The click listener is attached again each time the button appears. It reports
				// slidePosition as it is at tap time, and it needs setRemoveListener to have been
				// called.
				itemView.findViewById(deleteButtonId).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						mRemoveListener.removeItem(slidePosition);
					}
					
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
	}
	
	/**
	 * how to use
	 * in your item layout add a hidden delete button, for example
	 * <LinearLayout
	 * id=@+id/delete_item
	 * visibility=gone>
	 * then in your activity code call:
	 * setRemoveListener
	 * setDeleteButtonId(R.id.delete_item)
	 */
	public void setDeleteButtonId(int id) {
		this.deleteButtonId = id;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			addVelocityTracker(ev);
			downX = (int) ev.getX();
			downY = (int) ev.getY();

			// pointToPosition returns INVALID_POSITION when the touch is not on a row; the event
			// then goes straight to the list and itemView keeps its old value.
			slidePosition = pointToPosition(downX, downY);
			if (slidePosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}else{
				//命名一个pre变量 用来追踪上一个
				//每次ACTION_DOWN中取view之前检测其delete_item的visible属性
				if(preItemView!=null&&preItemView.findViewById(deleteButtonId).getVisibility()==View.VISIBLE){
					itemView = preItemView;
					slidePosition = preSlidePosition;
				}else{
					
					// 获取到当前触摸的view
					itemView = getChildAt(slidePosition
							- getFirstVisiblePosition());
					preItemView = itemView;
					preSlidePosition = slidePosition;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A swipe is either a horizontal speed above 600 px/s, or more than the touch slop in
			// x while staying under it in y; with a slop of 16, dx 20 and dy 5 count as a swipe.
			if (Math.abs(getScrollVelocity()) > SNAP_VELOCITY

					|| (Math.abs(ev.getX() - downX) > mTouchSlop && Math
							.abs(ev.getY() - downY) < mTouchSlop)) {
				isSlide = true;
				// Horizontal distance from the down point; onTouchEvent needs more than 30 before
				// it will hide an open button.
				distanceX = Math.abs((int)ev.getX()-downX);
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			isObstruct = true;
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:
			// When the framework calls this for a move, it runs after dispatchTouchEvent's check
			// on the same event, and the target button's visibility decides: visible clears
			// isSlide, hidden sets it.
			if(itemView.findViewById(deleteButtonId).getVisibility()==View.VISIBLE){
				isSlide = false;
			}else{
				isSlide = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}
	int distanceX = 0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Unless a swipe has been flagged on a real row, the list handles the event normally.
		if (!isSlide || slidePosition == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		addVelocityTracker(ev);
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			isObstruct = true;
			recycleVelocityTracker();
			isSlide = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(isObstruct){//滑动屏蔽在这里
				if(itemView.findViewById(deleteButtonId).getVisibility()==View.VISIBLE && isResponse){
					// Closing needs more than 30 px of horizontal travel, so a 20 px drift leaves
					// an open button in place.
					if(distanceX>30){
						itemView.findViewById(deleteButtonId).startAnimation(scaleHideAnimation);
					}
				}else if(itemView.findViewById(deleteButtonId).getVisibility()==View.GONE && isResponse){
					// The button is made visible before its animation starts so that the slide-in
					// is drawn.
					itemView.findViewById(deleteButtonId).setVisibility(
							View.VISIBLE);
					itemView.findViewById(deleteButtonId).startAnimation(scaleShowAnimation);
				}
			}
			break;
		}
		// Consuming every event of a swipe keeps the list from scrolling vertically while a row is
		// being handled.
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			postInvalidate();
			
			if (scroller.isFinished()) {
				if (mRemoveListener == null)
					throw new NullPointerException("RemoveListener is null, we should called setRemoveListener()");
				itemView.scrollTo(0, 0);
			}
		}

	}

	/**
	 * The tracker is obtained lazily, fed on DOWN and on each swipe event, and released on UP.
	 */
	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * The result is in pixels per second and positive for rightward motion; it relies on a tracker
	 * already holding this gesture's movements.
	 */
	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) velocityTracker.getXVelocity();
		return velocity;
	}
	
}
