/*
 * Fragment base that wires the shared title bar inside a given view: bindTitle finds the title
 * views, routes their clicks to onBackClick and onRightClick through LeftClickListener and
 * RightClickListener, and shows parts according to a CommonTitleEntity. When the host activity is
 * a CropHost, those listeners forward nothing. A change of user info redraws the title through
 * refreshTitleBar, and checkClickInterval lets subclasses ignore taps that come too close
 * together.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.crop.CropHost;

public class BaseTitleFragment extends BaseFragment {
	
	private TextView titleText = null;
	
	protected ImageView leftImage = null;
	
	private Button backButton = null;
	
	private Button rightButton = null;
	
	private TextView rightText = null;
	
	protected ImageView rightImage = null;
	
	private CommonTitleEntity titleEntity = new CommonTitleEntity();
	
	private View.OnClickListener leftClickListener = new LeftClickListener(this);
	
	private View.OnClickListener rightClickListener = new RightClickListener(this);
	
	/**
	 * Unlike the activity version, the entity is not stored in titleEntity, and a null entity only
	 * binds the listeners.
	 */
	protected final void bindTitle(View titleView, CommonTitleEntity entity) {
		titleText = (TextView) titleView.findViewById(R.id.common_title_text);
		leftImage = (ImageView) titleView.findViewById(R.id.common_title_left_image);
		backButton = (Button) titleView.findViewById(R.id.common_title_back_button);
		rightButton = (Button) titleView.findViewById(R.id.common_title_right_button);
		rightText = (TextView) titleView.findViewById(R.id.common_title_right_text);
		rightImage = (ImageView) titleView.findViewById(R.id.common_title_right_image);
		titleView.findViewById(R.id.common_title_right_image_tag);
		leftImage.setOnClickListener(leftClickListener);
		backButton.setOnClickListener(leftClickListener);
		rightButton.setOnClickListener(rightClickListener);
		rightText.setOnClickListener(rightClickListener);
		rightImage.setOnClickListener(rightClickListener);
		
		if(entity != null) {
			titleText.setText(entity.title);
			
			leftImage.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			// leftType 1 swaps in the selector drawable; other values keep the layout's image.
			if(entity.leftType == 1) {
				leftImage.setImageResource(R.drawable.fanxing_common_title_left_selector);
			}
			
			rightButton.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			// rightType 3 shows the button and 4 the text; other values leave all three right-side
			// views hidden.
			if(entity.rightType == 3) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(entity.rightTxt);
			} else if(entity.rightType == 4) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(entity.rightTxt);
				if(entity.rightTextDrawableRid != 0) {
					// activity comes from BaseFragment and is set in onAttach, so this needs an
					// attached fragment.
					rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(entity.rightTextDrawableRid), null);
				}
			} else if(entity.rightType == 5 && entity.rightImageRid != 0) {
				// The image is set but its visibility is left to the subclass.
				rightImage.setImageResource(entity.rightImageRid);
			}
		}
	}
	
	private long lastClickTime = 0;
	
	/**
	 * True when at least ms have passed since the last call that returned true (or on the first
	 * call); such a call becomes the last one.
	 */
	protected final boolean checkClickInterval(int ms) {
		long now = SystemClock.elapsedRealtime();
		// Example with ms 500: a true call at 1000 ms sets the mark to 1000; a call at 1300 gives
		// false and keeps the mark; a call at 1600 gives true. A mark of 0 means no call has
		// returned true yet.
		if(lastClickTime != 0 && now - lastClickTime < ms) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
	
	protected void onBackClick() {
		
	}
	
	protected void onRightClick() {
		
	}
	
	/**
	 * Redraws what the title shows of the user; runs whenever the user info changes.
	 */
	protected void refreshTitleBar() {
		
	}
	
	@Override
	protected void onUserInfoChanged() {
		refreshTitleBar();
	}
	/**
	 * Non-null only when the host activity implements CropHost; both title click listeners check
	 * it.
	 */
	CropHost cropHost2 = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity!=null){
			try{
				// A host that is not a CropHost throws ClassCastException here, which is caught,
				// leaving cropHost2 null.
				cropHost2 = (CropHost)activity;
			}catch(Exception e){
				
			}
		}
	}
}
